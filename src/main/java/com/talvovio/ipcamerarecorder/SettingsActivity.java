/*
 * Hosts a preference screen whose handlers write each change into the shared GlobalConfig object
 * from IpCameraRecorderApp and save it through setGlobalConfig. Whole sections are kept or removed
 * while the screen is built: the service section depends on the session's serviceUser flag, the
 * developer throughput section on FeatureFlags.enabled, and the archive section on the
 * localRecording status. A language change restarts this activity with the languageWasChanged
 * extra. Backing out afterwards relaunches MainActivity in a fresh task, so the whole UI is
 * rebuilt.
 */
package com.talvovio.ipcamerarecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import base.AppBaseActivity;
import com.talvovio.cameracloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.title_activity_settings);
        // The fragment is created before setContentView, then put into the R.id.settings container
        // by replace.
        settingsFragment = new SettingsFragment();
        setContentView(R.layout.settings_activity);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.settings, settingsFragment, null);
        ft.commit();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Finishes first, then checks the extra that only the language listener sets. NEW_TASK
     * together with CLEAR_TASK discards the existing task, so every activity is recreated under
     * the new language.
     */
    @Override
    public void onBackPressed() {
        finish();
        boolean reloadAppAfterClose = getIntent().getBooleanExtra("languageWasChanged", false);
        if(reloadAppAfterClose) {
            Intent i = new Intent(SettingsActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SettingsActivity.this.startActivity(i);
        }
    }

    public SettingsFragment settingsFragment;

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Assigned only in the localRecording branch. Otherwise they stay null.
         */
        public EditTextPreference archiveDayCountPref, archiveFreeMbPref;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // All listeners capture this one object, change it in place and hand it back to
            // setGlobalConfig.
            final GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;

            if(IpCameraRecorderApp.getWebApiSession().serviceUser) {
                ListPreference apiServerPreference = (ListPreference)findPreference("apiServer");
                apiServerPreference.setValue(Integer.toString(globalConfig.apiServer));
                apiServerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // List entry values are strings, so the chosen value is parsed to an int.
                        // The dialog's OK then ends the task and calls System.exit(0), which stops
                        // the whole process.
                        globalConfig.apiServer = Integer.parseInt((String)newValue);
                        IpCameraRecorderApp.setGlobalConfig(globalConfig);
                        IpCameraRecorderApp.log(Log.DEBUG, "SettingsFragment", "API server changed to: " + globalConfig.apiServer);
                        IpCameraRecorderApp.showOptionsDialog(getActivity(), "Change API server requires restart app", new IpCameraRecorderApp.PermissionCallback() {
                            @Override
                            public void onClick(int choice) {
                                // finishAndRemoveTask needs API 21 (Lollipop). Older versions only
                                // finish the activity.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getActivity().finishAndRemoveTask(); else getActivity().finish();
                                System.exit(0);
                            }
                        }, R.string.ok);
                        return true;
                    }
                });
            } else {
                PreferenceScreen prefScreen = (PreferenceScreen)findPreference("preference_screen");
                // Without a service session the whole service section is removed from the screen.
                prefScreen.removePreference(findPreference("preference_service"));
            }

            if(FeatureFlags.enabled) {
                final Preference throughputPref = findPreference("throughput");
                final EditTextPreference throughputIntervalPref = (EditTextPreference)findPreference("throughputInterval");
                final Preference throughputSharePref = findPreference("throughputShare");

                // The interval field starts from the core's current value and accepts decimal
                // numbers.
                throughputIntervalPref.setText(Integer.toString(TalvoVioCore.rdThroughputGetInterval()));
                throughputIntervalPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                });

                // The title shows the running state when the screen is built. The click handler
                // flips it on each start or stop.
                if(TalvoVioCore.rdThroughputIsRunning())
                    throughputPref.setTitle("Stop throughput measure");
                else
                    throughputPref.setTitle("Start throughput measure");

                throughputPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if(TalvoVioCore.rdThroughputIsRunning()) {
                            TalvoVioCore.rdThroughputStop();
                            throughputPref.setTitle("Start throughput measure");
                        } else {
                            try {
                                // The decimal text is truncated to an int: "2.7" starts with an
                                // interval of 2. Text that fails to parse throws
                                // NumberFormatException, which is caught; nothing starts and the
                                // title stays unchanged.
                                TalvoVioCore.rdThroughputStart((int) Double.parseDouble(throughputIntervalPref.getText()));
                                throughputPref.setTitle("Stop throughput measure");
                            } catch(NumberFormatException e) {
                            }
                        }
                        return true;
                    }
                });

                throughputSharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String path = TalvoVioCore.rdThroughputGetFilePath();
                        File file = new File(path);
                        Uri uri = null;

                        try {
                            // FileProvider throws IllegalArgumentException for a file outside the
                            // provider's configured roots. In that case the error is logged, uri
                            // stays null and nothing is shared.
                            uri = FileProvider.getUriForFile(getContext(), "com.talvovio.cameracloud.provider", file);
                        } catch(IllegalArgumentException ex) {
                            IpCameraRecorderApp.log(Log.ERROR, "SettingsFragment", "The selected file can't be shared: " + file.toString());
                        }

                        if(uri != null) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_STREAM, uri);
                            // The read grant lets the receiving app open the content URI.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.setType("text/csv");
                            startActivity(i);
                        }
                        return true;
                    }
                });
            } else {
                PreferenceScreen prefScreen = (PreferenceScreen)findPreference("preference_screen");
                prefScreen.removePreference(findPreference("preference_dev"));
            }

            ListPreference languagePreference = (ListPreference)findPreference("language");
            // An empty language is replaced with the device's default language code, such as "en".
            // This happens only in memory; it is saved when a later setGlobalConfig call writes
            // the shared object.
            if(globalConfig.language.isEmpty())
                globalConfig.language = Locale.getDefault().getLanguage();
            languagePreference.setValue(globalConfig.language);
            languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    globalConfig.language = (String)newValue;
                    IpCameraRecorderApp.setGlobalConfig(globalConfig);
                    IpCameraRecorderApp.log(Log.DEBUG, "SettingsFragment", "Language changed to: " + globalConfig.language);
                    // The language is applied to the application context, then this activity is
                    // restarted with its own intent carrying the extra that onBackPressed checks.
                    IpCameraRecorderApp.applyLanguage(IpCameraRecorderApp.getAppContext());
                    getActivity().finish();
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("languageWasChanged", true);
                    startActivity(intent);
                    return true;
                }
            });

            SwitchPreference runInBackgroundPreference = (SwitchPreference)(findPreference("runInBackground"));
            runInBackgroundPreference.setChecked(globalConfig.runInBackground);
            runInBackgroundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Besides saving the setting, the boot receiver is enabled or disabled and the
                    // service started or stopped, so the new state takes effect at once.
                    globalConfig.runInBackground = (Boolean)newValue;
                    IpCameraRecorderApp.setGlobalConfig(globalConfig);
                    BootCompletedReceiver.setReceiverEnabled(getContext(), globalConfig.runInBackground);
                    if(globalConfig.runInBackground)
                        MainService.startService(getContext(), "");
                    else
                        MainService.stopService(getContext());
                    return true;
                }
            });

            if(IpCameraRecorderApp.getWebApiStatusOrNew().localRecording) {
                ListPreference archiveLocationPreference = (ListPreference)findPreference("archiveLocation");
                List<AppDataPathScanner.AppDataPathInfo> paths = AppDataPathScanner.scan(getContext());
                List<CharSequence> entries = new ArrayList<>();
                List<CharSequence> entriesValues = new ArrayList<>();
                // Excluded or unavailable paths are skipped. Free space is measured on
                // overridePath when set, else on path, but the stored entry value is always path.
                for(int i = 0; i < paths.size(); i++) {
                    AppDataPathScanner.AppDataPathInfo pathInfo = paths.get(i);
                    IpCameraRecorderApp.log(Log.DEBUG, "SettingsFragment", pathInfo.getLabel(getContext()) + ": " + pathInfo.path);
                    if(pathInfo.excluded || pathInfo.unavailable)
                        continue;
                    String spaceLeftText;
                    File f = new File(pathInfo.overridePath == null ? pathInfo.path : pathInfo.overridePath);
                    int spaceLeftMb = 0;
                    if(f.exists()) {
                        StatFs stat = new StatFs(pathInfo.overridePath == null ? pathInfo.path : pathInfo.overridePath);
                        // Block size and count are widened to long before multiplying, so large
                        // volumes do not overflow. For example, 4096 × 1,000,000 = 4,096,000,000
                        // bytes, which is 3906 MB and is shown as "3.9 GB". A missing directory
                        // shows "0 MB".
                        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                        spaceLeftMb = (int) (bytesAvailable / (1024 * 1024));
                    }
                    // MB is counted in units of 1024 × 1024 bytes, but GB divides MB by 1000.
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma.
                    if(spaceLeftMb < 1000)
                        spaceLeftText = spaceLeftMb + " MB";
                    else
                        spaceLeftText = String.format("%.1f GB", (double) spaceLeftMb / 1000.0);
                    entries.add(pathInfo.getLabel(getContext()) + " (" + spaceLeftText + " " + getResources().getString(R.string.free_space) + ")");
                    entriesValues.add(pathInfo.path);
                }
                // With no usable location the preference is disabled instead of left with an empty
                // list.
                if(entries.size() > 0) {
                    archiveLocationPreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
                    archiveLocationPreference.setEntryValues(entriesValues.toArray(new CharSequence[entriesValues.size()]));
                    archiveLocationPreference.setValue(globalConfig.archivePath);
                } else {
                    archiveLocationPreference.setEnabled(false);
                }
                archiveLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String selectedPath = newValue.toString();
                        // The config is saved only when the chosen path differs from the current
                        // one.
                        if(!selectedPath.equals(globalConfig.archivePath)) {
                            globalConfig.archivePath = selectedPath;
                            IpCameraRecorderApp.setGlobalConfig(globalConfig);
                        }
                        return true;
                    }
                });

                archiveDayCountPref = (EditTextPreference)findPreference("dayCnt");
                archiveFreeMbPref = (EditTextPreference)findPreference("freeMB");
                // Both fields start from the current config values. The numeric input type
                // restricts the keyboard to digits.
                archiveDayCountPref.setText(Integer.toString(globalConfig.archiveDayCnt));
                archiveFreeMbPref.setText(Integer.toString(globalConfig.archiveFreeMB));
                archiveDayCountPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                archiveDayCountPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String v = (String)newValue;
                        // Returning false rejects an empty entry, so the preference keeps its old
                        // text and the config is left unchanged.
                        if(v.isEmpty()) {
                            return false;
                        }
                        globalConfig.archiveDayCnt = Integer.parseInt(v);
                        IpCameraRecorderApp.setGlobalConfig(globalConfig);
                        return true;
                    }
                });
                archiveFreeMbPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                archiveFreeMbPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String v = (String)newValue;
                        // Same empty-text rule as the day count.
                        if(v.isEmpty()) {
                            return false;
                        }
                        globalConfig.archiveFreeMB = Integer.parseInt(v);
                        IpCameraRecorderApp.setGlobalConfig(globalConfig);
                        return true;
                    }
                });

                Preference clearArchivePreference = findPreference("clearArchive");
                clearArchivePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // setCancelable(false) means only Yes or No closes the dialog. Only Yes
                        // calls removeArchive.
                        builder.setTitle(R.string.clear_archive_question).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                IpCameraRecorderApp.removeArchive();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).setCancelable(false);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return true;
                    }
                });
            } else {
                // Without local recording the whole archive section is removed from the screen.
                PreferenceScreen prefScreen = (PreferenceScreen)findPreference("preference_screen");
                prefScreen.removePreference(findPreference("preference_archive"));
            }
        }
    }
}
