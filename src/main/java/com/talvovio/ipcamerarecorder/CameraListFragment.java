/*
 * Shows the camera grid in either a live mode or an archive mode, where an archive browser
 * timeline drives playback for all cameras. onCreate reads the mode flags and the activity-scoped
 * view model; onActivityCreated builds the staggered grid, the hint panels and the archive
 * browser, restores saved state and only then creates the adapter. onResume reloads the camera
 * list, re-enters archive mode at the view model's last timestamp, refreshes and schedules a
 * PeriodicUpdater on the shared handler, which onPause clears again. Archive loading is
 * asynchronous: seekToDate queues one request per camera in archiveRequests, and each
 * refreshCameras call polls and retires them. Every timeline action ends by moving the browser
 * position and calling playGoTo with -1.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talvovio.cameracloud.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CameraListFragment extends EmptyFragment
        implements CameraListAdapter.CameraItemListener, ArchiveListener {

    /**
     * Zero means not chosen yet; onActivityCreated fills it from the current group or the stored
     * count, and forces it to 1 when there are fewer than two cameras or premium features are off.
     */
    public int columnCount = 0;
    public NotificationViewModel viewModel;
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager staggeredLayoutManager;
    public ConstraintLayout addCameraLayout;
    public FrameLayout pairPhoneLayout;
    public ConstraintLayout editGroupLayout;
    public ConstraintLayout noRecordingsLayout;
    public ArchiveBrowserView archiveBrowser;
    public CameraListAdapter adapter;

    /**
     * Selects mode 1 (archive) or 0 (live) for the adapter and for getImageParams, and hides the
     * record, search, edit and delete menu items while set.
     */
    public boolean archiveMode = false;
    /**
     * When true, onActivityCreated leaves the activity title untouched.
     */
    public boolean nestedFragment = false;
    /**
     * Computed by updateRecordingMenu; the record action sends its negation to every camera, so
     * the same menu item toggles between record all and stop all.
     */
    public boolean allRecording = false;

    /**
     * onResume posts a PeriodicUpdater here and onPause removes every pending callback and
     * message, so no update runs while the fragment is paused.
     */
    public final Handler handler = new Handler();
    /**
     * Camera id to the end time of a pending archive query; seekToDate fills it and refreshCameras
     * removes an entry once its archive reports status 0 or 2.
     */
    public Map<Integer, Date> archiveRequests = new HashMap<>();

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onCreate");

        Bundle bundle = getArguments();
        if (bundle != null) {
            archiveMode = bundle.getBoolean("ARCHIVE_MODE", false);
            nestedFragment = bundle.getBoolean("NESTED_FRAGMENT", false);
        }
        // Scoped to the activity, so the same view model instance is reachable from other
        // fragments hosted by that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(NotificationViewModel.class);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_camera_list, container, false);
    }

    /**
     * Works only once onCreateView has returned a view; before that getView() is null and this
     * throws a NullPointerException.
     */
    public final <T extends View> T findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * Builds a fresh adapter over the shared camera list on every call, replacing any earlier one,
     * passes the current mode both to the constructor and to setMode, then re-evaluates which hint
     * panel replaces the grid.
     */
    public void initAdapter() {
        RecyclerView recyclerView = findViewById(R.id.camera_list_view);
        adapter = new CameraListAdapter(IpCameraRecorderApp.cameras, recyclerView, this, imageSizeHandler, archiveMode ? 1 : 0, 1, false, false, false);
        adapter.setMode(archiveMode ? 1 : 0);
        recyclerView.setAdapter(adapter);
        updateHints();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The observer is tied to the view lifecycle, so it is dropped with the view; it only
        // logs, and onResume reads the latest event directly with getValue().
        viewModel.notificationLiveData.observe(getViewLifecycleOwner(), new Observer<NotificationViewModel.NotificationEvent>() {
            @Override
            public void onChanged(NotificationViewModel.NotificationEvent notificationEvent) {
                LogHelper.log("onChanged: " + AppUtils.formatDateTime(notificationEvent.timestamp) + ", page: ", notificationEvent.code, Log.DEBUG, "CameraListFragment");
            }
        });
    }

    /**
     * For each camera, swaps in fresh image parameters when the app has them (null keeps the
     * previous ones), polls its pending archive request in archive mode, and redraws its grid
     * item.
     */
    public void refreshCameras() {
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
            IpCamera camera = IpCameraRecorderApp.cameras.get(i);
            ImageParams imageParams = IpCameraRecorderApp.getImageParams(camera.cameraId, archiveMode ? 1 : 0);
            if (imageParams != null) {
                camera.imageParams = imageParams;
            }
            if (archiveMode) {
                Date date = archiveRequests.get(camera.cameraId);
                if (date != null) {
                    // The query covers the start of the requested date's day up to the requested
                    // time, which is now for today and the day's end otherwise.
                    IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "Requesting archive " + AppUtils.formatDateTime(AppUtils.startOfDay(date).getTime()) + " - " + AppUtils.formatDateTime(date.getTime()));
                    Archive archive = IpCameraRecorderApp.getArchiveSet(camera.cameraId, AppUtils.startOfDay(date).getTime(), date.getTime(), false);
                    // Status 0 hands the recordings to the browser and retires the request; status
                    // 2 retires it without recordings; any other status keeps the entry so the
                    // next refresh polls again.
                    if (archive.status == 0) {
                        archiveBrowser.setRecordings(camera.cameraId, archive.recordings);
                        archiveRequests.remove(camera.cameraId);
                    } else if (archive.status == 2) {
                        archiveRequests.remove(camera.cameraId);
                    }
                }
            }
            if (adapter != null) {
                // Uses the adapter's own archiveMode flag: in that mode index 0 stays at item 0
                // and every later camera moves up one item, so camera 2 redraws item 3.
                adapter.updateItem((!adapter.archiveMode || i < 1) ? i : i + 1);
            }
        }
        // Relies on archiveBrowser having been assigned in onActivityCreated; while playing, the
        // timeline follows the player's position.
        if (archiveBrowser.playing) {
            archiveBrowser.setPosition(IpCameraRecorderApp.playGetPos());
        }
        updateRecordingMenu();
    }

    /**
     * allRecording ends up true only when at least one camera has errorCode 0 and every such
     * camera has a non-zero recordingState; cameras with errors are ignored. Example: three
     * cameras, one failing and two connected and recording, gives true; if one connected camera
     * has recordingState 0, or none are connected, it gives false.
     */
    public final void updateRecordingMenu() {
        allRecording = IpCameraRecorderApp.cameras.size() > 0;
        boolean noneConnected = true;
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
            ImageParams imageParams = IpCameraRecorderApp.cameras.get(i).imageParams;
            if (imageParams.errorCode == 0) {
                if (imageParams.recordingState == 0) {
                    allRecording = false;
                }
                noneConnected = false;
            }
        }
        if (noneConnected) {
            allRecording = false;
        }
        // Updates the toolbar's record item in place, so it needs the hosting activity to have a
        // toolbar with that id; a missing record item is skipped.
        MenuItem recordItem = ((Toolbar) getActivity().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_record);
        if (recordItem != null) {
            recordItem.setIcon(allRecording ? R.drawable.ic_record_stop : R.drawable.ic_record_all);
            recordItem.setTitle(allRecording ? R.string.stop_recording_all : R.string.record_all);
        }
    }

    /**
     * Only a camera with errorCode 0 opens fullscreen. In archive mode the current position and
     * play state go along, and the whole day's archive set around that position is stored in the
     * static CameraPreviewFragment.archive field before the activity starts.
     */
    @Override
    public void onCameraLongClick(int pos) {
        if (getActivity() == null) {
            return;
        }
        IpCamera camera = adapter.getCamera(pos);
        if (camera.imageParams.errorCode == 0) {
            Intent intent = new Intent(getActivity(), FullscreenCameraActivity.class);
            intent.putExtra("CAMERA_ID", camera.cameraId);
            if (this.archiveMode) {
                intent.putExtra("POSITION_MS", this.archiveBrowser.getPosition());
                intent.putExtra("IS_PLAYING", this.archiveBrowser.playing);
                Date day = new Date(this.archiveBrowser.getPosition());
                CameraPreviewFragment.archive = IpCameraRecorderApp.getArchiveSet(camera.cameraId, AppUtils.startOfDay(day).getTime(), AppUtils.endOfDay(day).getTime(), false);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onActivityCreated");

        // A column count saved across recreation wins over the group or stored default.
        if (savedInstanceState != null) {
            columnCount = savedInstanceState.getInt("columnCount");
        }
        Group group = IpCameraRecorderApp.currentGroup;
        // Device role 2 picks the viewer title when no group is selected.
        boolean viewer = IpCameraRecorderApp.getGlobalConfig().deviceRole == 2;
        if (!nestedFragment) {
            getActivity().setTitle(group == null ? getString(viewer ? R.string.viewer_title : R.string.all_cameras_title) : group.name);
        }
        if (columnCount == 0) {
            columnCount = group != null ? group.columnCount : IpCameraRecorderApp.getGroupColumnCount(0);
        }
        // Forced single column is also written back, under group id 0 when no group is selected.
        if (IpCameraRecorderApp.cameras.size() < 2 || !IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures()) {
            columnCount = 1;
            IpCameraRecorderApp.setGroupColumnCount(group != null ? group.groupId : 0, columnCount);
        }
        this.recyclerView = findViewById(R.id.camera_list_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        // The staggered manager replaces the grid manager set just above and is kept in a field so
        // the layout action can later change its span count.
        this.staggeredLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        this.staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        this.recyclerView.setLayoutManager(this.staggeredLayoutManager);
        // With no item animator, the frequent updateItem calls from refreshCameras redraw items
        // without change animations.
        this.recyclerView.setItemAnimator(null);
        // One pixel of padding plus a one pixel offset on every side of each item gives two pixels
        // between neighbours and two at the outer edges; clipping is off so items may draw into
        // that padding.
        this.recyclerView.setPadding(1, 1, 1, 1);
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setClipChildren(false);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(1, 1, 1, 1);
            }
        });
        this.pairPhoneLayout = findViewById(R.id.pairPhoneLayout);
        this.addCameraLayout = findViewById(R.id.add_camera_layout);
        this.addCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;

                Intent intent = new Intent(getActivity(), AddCameraActivity.class);
                startActivity(intent);
            }
        });
        this.editGroupLayout = findViewById(R.id.edit_group_layout);
        this.editGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;

                Intent intent = new Intent(getActivity(), GroupCameraActivity.class);
                // Started through the activity, so the result for request code 5 is delivered to
                // the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 5);
            }
        });
        noRecordingsLayout = findViewById(R.id.no_recordings_layout);
        archiveBrowser = (ArchiveBrowserView) findViewById(R.id.archiveBrowserView);
        archiveBrowser.setVisibility(View.GONE);
        // Timeline callbacks such as onSeek, step and event jumps arrive at this fragment's
        // ArchiveListener methods.
        archiveBrowser.listener = this;
        // Defaults: position falls back to now and the visible range to the start and end of that
        // position's day. setArchiveMode runs first because in archive mode it reloads the day and
        // resets the browser, after which play state and view range are restored.
        if (savedInstanceState != null) {
            boolean archiveMode = savedInstanceState.getBoolean("archiveMode", false);
            boolean isPlaying = savedInstanceState.getBoolean("isPlaying", false);
            long positionMs = savedInstanceState.getLong("positionMs", new Date().getTime());
            long viewBeginMs = savedInstanceState.getLong("viewBeginMs", AppUtils.startOfDay(new Date(positionMs)).getTime());
            long viewEndMs = savedInstanceState.getLong("viewEndMs", AppUtils.endOfDay(new Date(positionMs)).getTime());
            setArchiveMode(archiveMode, new Date(positionMs));
            archiveBrowser.setPlaying(isPlaying);
            ArchiveView archiveView = archiveBrowser.archiveView;
            archiveView.viewBegin = viewBeginMs;
            archiveView.viewEnd = viewEndMs;
            archiveView.invalidate();
            // The first argument is the negation of the playing state, as in onPlayPauseChanged.
            IpCameraRecorderApp.playPause(!isPlaying, 0L);
        }
        updateRecordingMenu();
        // Must follow the findViewById assignments above, because initAdapter calls updateHints,
        // which touches the hint layouts and recyclerView.
        initAdapter();
        Button button = findViewById(R.id.pairPhoneQrCodeButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                intent.putExtra("QR_CODE_CONTExT", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * At most one hint panel can be visible: edit group needs a group, no recordings needs archive
     * mode, and pair phone needs exactly one device with hint type 1, which makes the add camera
     * condition false. With zero devices and hint type 1 neither add camera nor pair phone shows,
     * and the empty grid stays visible.
     */
    public final void updateHints() {
        DeviceSet deviceSet = TalvoVioCore.getDeviceSet(false);
        LogHelper.log("updateBackgroundHints: deviceSet: " + deviceSet.status + ", ", deviceSet.devices.length, Log.DEBUG, "CameraListFragment");
        boolean showAddCamera = IpCameraRecorderApp.currentGroup == null && IpCameraRecorderApp.cameras.size() == 0 && (deviceSet.devices.length > 1 || PrefsStore.getIntPref("USE_CASE_HINT_TYPE", 0) != 1) && !this.archiveMode;
        addCameraLayout.setVisibility(showAddCamera ? View.VISIBLE : View.GONE);
        boolean showEditGroup = IpCameraRecorderApp.currentGroup != null && IpCameraRecorderApp.cameras.size() == 0 && !archiveMode;
        editGroupLayout.setVisibility(showEditGroup ? View.VISIBLE : View.GONE);
        boolean showNoRecordings = (IpCameraRecorderApp.cameras.size() == 0 && archiveMode);
        noRecordingsLayout.setVisibility(showNoRecordings ? View.VISIBLE : View.GONE);
        // The pairing hint is shown when only this device is known and no camera is set up
        boolean showPairPhone = IpCameraRecorderApp.currentGroup == null && IpCameraRecorderApp.cameras.size() == 0 && deviceSet.devices.length == 1 && PrefsStore.getIntPref("USE_CASE_HINT_TYPE", 0) == 1 && !this.archiveMode;
        this.pairPhoneLayout.setVisibility(showPairPhone ? View.VISIBLE : View.GONE);
        this.recyclerView.setVisibility((showAddCamera || showEditGroup || showNoRecordings || showPairPhone) ? View.GONE : View.VISIBLE);
    }

    /**
     * Removing all callbacks stops the pending PeriodicUpdater; in archive mode the current
     * timeline position is posted with code 1 to the shared view model.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.handler.removeCallbacksAndMessages(null);
        if (this.archiveMode) {
            this.viewModel.postNotification(this.archiveBrowser.getPosition(), 1);
        }
    }

    /**
     * Refreshes the camera list before anything reads it. In archive mode the timeline restarts at
     * the live data's event timestamp when it is positive, otherwise at now; an empty list
     * rebuilds the adapter so the hint panels update; periodic updates resume 200 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onResume");
        IpCameraRecorderApp.refreshCameraList();
        if (this.archiveMode && this.archiveBrowser != null) {
            NotificationViewModel.NotificationEvent notificationEvent = this.viewModel.notificationLiveData.getValue();
            if (notificationEvent != null && notificationEvent.timestamp > 0) {
                setArchiveMode(true, new Date(notificationEvent.timestamp));
            } else {
                setArchiveMode(true, new Date());
            }
        }
        if (IpCameraRecorderApp.cameras.size() == 0) {
            initAdapter();
        }
        refreshCameras();
        this.handler.postDelayed(new PeriodicUpdater(this), 200L);
    }

    /**
     * Request 6 seeks to the returned position when the result is OK with extras; otherwise it
     * reseeks to the current position when positive, reloading that day's archive.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                if (bundle != null) {
                    long positionMs = bundle.getLong("POSITION_MS");
                    seekToDate(new Date(positionMs));
                }
            } else {
                long position = archiveBrowser.getPosition();
                if (position > 0) {
                    seekToDate(new Date(position));
                }
            }
        } else if (requestCode == 7 && bundle != null) {
            long currentPosition = archiveBrowser.getPosition();
            long positionMs = bundle.getLong("POSITION_MS", -1L);
            boolean isPlaying = bundle.getBoolean("IS_PLAYING", false);
            if (positionMs == -1) {
                if (archiveMode) {
                    setArchiveMode(false, new Date());
                }
            } else {
                if (!archiveMode) {
                    setArchiveMode(true, new Date(positionMs));
                    archiveBrowser.setPosition(positionMs);
                    IpCameraRecorderApp.playGoTo(-1, positionMs);
                } else if (AppUtils.isToday(new Date(positionMs)) || !AppUtils.isSameDay(new Date(currentPosition), new Date(positionMs))) {
                    seekToDate(new Date(positionMs));
                } else {
                    archiveBrowser.setPosition(positionMs);
                    IpCameraRecorderApp.playGoTo(-1, positionMs);
                }
                archiveBrowser.setPlaying(isPlaying);
            }
        }
    }

    /**
     * Clearing first keeps repeated calls from duplicating items. The layout item only appears
     * with more than one camera, and edit and delete only for a selected group outside archive
     * mode, matching setArchiveMode's rules.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem layoutItem = menu.findItem(R.id.action_layout);
        boolean deleteVisible = true;
        if (layoutItem != null) {
            layoutItem.setVisible(IpCameraRecorderApp.cameras.size() > 1);
        }
        menu.findItem(R.id.action_edit_group).setVisible(IpCameraRecorderApp.currentGroup != null && !this.archiveMode);
        menu.findItem(R.id.action_search_camera).setVisible(IpCameraRecorderApp.currentGroup == null && !this.archiveMode);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        if (IpCameraRecorderApp.currentGroup == null || this.archiveMode) {
            deleteVisible = false;
        }
        deleteItem.setVisible(deleteVisible);
        updateRecordingMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        int id = menuItem.getItemId();
        {
            if (id == R.id.action_search_camera) {
                Intent intent = new Intent(activity, AddCameraActivity.class);
                startActivity(intent);
                return true;
            }
            if (id == R.id.action_layout) {
                // Without premium features the purchase screen opens with source 7 and the layout
                // is left alone.
                if (!IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures()) {
                    PurchaseActivity.open(getContext(), 7);
                    return true;
                }
                int columnCount = this.columnCount;
                // The maximum is the camera count clamped to 2 to 4. With three cameras: 1, 2, 3,
                // then back to 1; with six: 1 to 4, then 1. A stale count above the maximum, such
                // as 4 with two cameras, becomes min(4, 2) + 1 = 3, which exceeds 2 and so wraps
                // to 1.
                int columnMax = Math.min(4, Math.max(2, IpCameraRecorderApp.cameras.size()));
                // Cycle to the next column count, wrapping back to a single column
                this.columnCount = Math.min(columnCount, columnMax) + 1;
                if (this.columnCount > columnMax) {
                    this.columnCount = 1;
                }
                staggeredLayoutManager.setSpanCount(this.columnCount);
                Group group = IpCameraRecorderApp.currentGroup;
                if (group != null) {
                    group.columnCount = this.columnCount;
                }
                // The new count is saved per group, with id 0 for the all cameras view, so
                // onActivityCreated picks it up next time.
                IpCameraRecorderApp.setGroupColumnCount(group != null ? group.groupId : 0, this.columnCount);
                return true;
            }
            if (id == R.id.action_record) {
                // Sends the same command to every camera, including disconnected ones, then
                // refreshes so the record item reflects the new state.
                for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
                    IpCamera cam = IpCameraRecorderApp.cameras.get(i);
                    IpCameraRecorderApp.record(cam.cameraId, !allRecording);
                }
                refreshCameras();
                return true;
            }
            if (id == R.id.action_edit_group) {
                Intent intent = new Intent(activity, GroupCameraActivity.class);
                activity.startActivityForResult(intent, 5);
                return true;
            }
            if (id == R.id.action_delete) {
                // The dialog can only close through a button; No does nothing, and Yes clears the
                // current group even when removal fails, showing the toast only on success.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete_group_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Group group = IpCameraRecorderApp.currentGroup;
                                if (group != null && IpCameraRecorderApp.removeGroup(group.groupId) && getActivity() != null) {
                                    ToastUtils.show(getActivity(), getString(R.string.group_has_been_removed), Toast.LENGTH_SHORT);
                                }
                                IpCameraRecorderApp.currentGroup = null;
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }
            {
                return false;
            }
        }
    }

    /**
     * Passed to the adapter in initAdapter. A message with what 1 carries cameraId, width and
     * height, which are written into that camera's image parameters; unknown ids and other message
     * codes are ignored. Being created with the no-argument constructor, it runs on the looper of
     * the thread that builds the fragment.
     */
    public Handler imageSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                int cameraId = bundle.getInt("cameraId");
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
                if (camera != null) {
                    camera.imageParams.width = width;
                    camera.imageParams.height = height;
                }
            }
        }
    };

    public final void setArchiveMode(boolean archiveMode, Date date) {
        // The mode is stored before the activity check, so it holds even when no activity is
        // attached and the menu and animation are skipped.
        this.archiveMode = archiveMode;
        if (getActivity() == null) {
            return;
        }
        Menu menu = ((Toolbar) getActivity().findViewById(R.id.toolbar)).getMenu();
        MenuItem recordItem = menu.findItem(R.id.action_record);
        if (recordItem != null) {
            recordItem.setVisible(!archiveMode);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search_camera);
        if (searchItem != null) {
            searchItem.setVisible(IpCameraRecorderApp.currentGroup == null && !archiveMode);
        }
        MenuItem editGroupItem = menu.findItem(R.id.action_edit_group);
        if (editGroupItem != null) {
            editGroupItem.setVisible(IpCameraRecorderApp.currentGroup != null && !archiveMode);
        }
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        if (deleteItem != null) {
            deleteItem.setVisible(IpCameraRecorderApp.currentGroup != null && !archiveMode);
        }
        // Entering archive mode with no cameras skips the browser animation, leaving it hidden
        // while updateHints shows the no recordings panel. The animation slides the browser in
        // from one height below its place over 300 ms, or out the same way; before layout the
        // height is 0 and nothing moves.
        if (!archiveMode || IpCameraRecorderApp.cameras.size() > 0) {
            if (archiveMode) {
                TranslateAnimation showAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, archiveBrowser.getHeight(), Animation.ABSOLUTE, 0.0f);
                showAnimation.setDuration(300);
                this.archiveBrowser.startAnimation(showAnimation);
                this.archiveBrowser.setVisibility(View.VISIBLE);
            } else {
                TranslateAnimation hideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, archiveBrowser.getHeight());
                hideAnimation.setDuration(300);
                this.archiveBrowser.startAnimation(hideAnimation);
                this.archiveBrowser.setVisibility(View.GONE);
            }
        }
        // Entering archive mode loads the given day; leaving it while playing pauses playback and
        // the browser.
        if (archiveMode) {
            seekToDate(date);
        } else if (this.archiveBrowser.playing) {
            IpCameraRecorderApp.playPause(true, 0L);
            this.archiveBrowser.setPlaying(false);
        }
        if (adapter != null) {
            adapter.setMode(this.archiveMode ? 1 : 0);
        }
        updateHints();
    }

    @Override
    public void onSeek(long timeInMillis) {
        // Every timeline move in this class passes -1 as the first argument to playGoTo.
        IpCameraRecorderApp.playGoTo(-1, timeInMillis);
    }

    @Override
    public void onPlayPauseChanged(boolean playing) {
        IpCameraRecorderApp.playPause(!playing, 0L);
    }

    /**
     * Asks each camera for an event relative to the position, treats 0 as none and keeps the
     * largest result. The position moves only when that event is on the same calendar day;
     * otherwise nothing happens. Example: at 12:00 with results 11:30, 11:50 and 0, it jumps to
     * 11:50.
     */
    @Override
    public void jumpToPreviousEvent() {
        long position = this.archiveBrowser.getPosition();
        long eventTime = 0;
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
            long eventPos = IpCameraRecorderApp.getEventPos(IpCameraRecorderApp.cameras.get(i).cameraId, position, -1, 1);
            if (eventPos != 0 && (eventPos > eventTime || eventTime == 0)) {
                eventTime = eventPos;
            }
        }
        if (eventTime != 0) {
            if (AppUtils.startOfDay(new Date(position)).getTime() == AppUtils.startOfDay(new Date(eventTime)).getTime()) {
                this.archiveBrowser.setPosition(eventTime);
                IpCameraRecorderApp.playGoTo(-1, eventTime);
            }
        }
    }

    /**
     * Like jumpToPreviousEvent but with type 2; when no result lands on the same day, it falls
     * back to one second back, so 12:00:00 becomes 11:59:59, without clamping to the day.
     */
    @Override
    public void stepBackward() {
        long position = this.archiveBrowser.getPosition();
        long eventTime = 0;
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
            long eventPos = IpCameraRecorderApp.getEventPos(IpCameraRecorderApp.cameras.get(i).cameraId, position, 2, 1);
            if (eventPos != 0 && (eventPos > eventTime || eventTime == 0)) {
                eventTime = eventPos;
            }
        }
        if (eventTime != 0 && AppUtils.startOfDay(new Date(position)).getTime() == AppUtils.startOfDay(new Date(eventTime)).getTime()) {
            this.archiveBrowser.setPosition(eventTime);
            IpCameraRecorderApp.playGoTo(-1, eventTime);
            return;
        }
        long newPosition = position - 1000;
        this.archiveBrowser.setPosition(newPosition);
        IpCameraRecorderApp.playGoTo(-1, newPosition);
    }

    /**
     * Mirror of jumpToPreviousEvent with direction 0, keeping the smallest non-zero result instead
     * of the largest.
     */
    @Override
    public void jumpToNextEvent() {
        long position = this.archiveBrowser.getPosition();
        long eventTime = 0;
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
            long eventPos = IpCameraRecorderApp.getEventPos(IpCameraRecorderApp.cameras.get(i).cameraId, position, -1, 0);
            if (eventPos != 0 && (eventPos < eventTime || eventTime == 0)) {
                eventTime = eventPos;
            }
        }
        if (eventTime != 0) {
            if (AppUtils.startOfDay(new Date(position)).getTime() == AppUtils.startOfDay(new Date(eventTime)).getTime()) {
                this.archiveBrowser.setPosition(eventTime);
                IpCameraRecorderApp.playGoTo(-1, eventTime);
            }
        }
    }

    /**
     * Mirror of stepBackward: a same-day result wins, otherwise the position moves one second
     * forward.
     */
    @Override
    public void stepForward() {
        long position = this.archiveBrowser.getPosition();
        long eventTime = 0;
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
            long eventPos = IpCameraRecorderApp.getEventPos(IpCameraRecorderApp.cameras.get(i).cameraId, position, 2, 0);
            if (eventPos != 0 && (eventPos < eventTime || eventTime == 0)) {
                eventTime = eventPos;
            }
        }
        if (eventTime != 0 && AppUtils.startOfDay(new Date(position)).getTime() == AppUtils.startOfDay(new Date(eventTime)).getTime()) {
            this.archiveBrowser.setPosition(eventTime);
            IpCameraRecorderApp.playGoTo(-1, eventTime);
            return;
        }
        long newPosition = position + 1000;
        this.archiveBrowser.setPosition(newPosition);
        IpCameraRecorderApp.playGoTo(-1, newPosition);
    }

    /**
     * Resets the browser, then queues one request per camera ending at now for today or at the
     * day's end otherwise; yesterday at 15:00 queries all of yesterday, while today queries
     * midnight to now. refreshCameras polls at once, so archives that are already available appear
     * before the day and position are set.
     */
    @Override
    public void seekToDate(Date date) {
        this.archiveBrowser.reset();
        for (int i = 0; i < IpCameraRecorderApp.cameras.size(); i++) {
            IpCamera camera = IpCameraRecorderApp.cameras.get(i);
            this.archiveRequests.put(camera.cameraId, AppUtils.isToday(date) ? new Date() : AppUtils.endOfDay(date));
            this.archiveBrowser.addRequest(camera.cameraId);
        }
        refreshCameras();
        this.archiveBrowser.setDay(date);
        this.archiveBrowser.setPosition(date.getTime());
        IpCameraRecorderApp.playGoTo(-1, date.getTime());
    }

    /**
     * Started for request code 7 so the returned position and play state reach onActivityResult;
     * the archive extras, including FRAGMENT 2, are added only in archive mode.
     */
    @Override
    public void onItemClick(int position) {
        if (getActivity() == null) {
            return;
        }
        IpCameraRecorderApp.log(Log.DEBUG, "CameraListFragment", "onItemClick: " + position);
        Intent intent = new Intent(getActivity(), CameraPreviewActivity.class);
        intent.putExtra("CAMERA_ID", adapter.getCamera(position).cameraId);
        if (this.archiveMode) {
            intent.putExtra("POSITION_MS", this.archiveBrowser.getPosition());
            intent.putExtra("IS_PLAYING", this.archiveBrowser.playing);
            intent.putExtra("FRAGMENT", 2);
        }
        startActivityForResult(intent, 7);
    }

    @Override
    public void onCameraCredentialsRequested(int position) {
    }

    @Override
    public void onPurchaseClick() {
        Intent intent = new Intent(getContext(), PurchaseActivity.class);
        // SOURCE 6 marks this entry point to the purchase screen.
        intent.putExtra("SOURCE", 6);
        startActivity(intent);
    }

    @Override
    public void onItemChecked(int position) {
        // Opens the purchase screen with source 3 regardless of which item was checked.
        PurchaseActivity.open(getActivity(), 3);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("columnCount", columnCount);
        outState.putBoolean("archiveMode", archiveMode);
        outState.putBoolean("isPlaying", archiveBrowser.playing);
        outState.putLong("positionMs", archiveBrowser.getPosition());
        outState.putLong("viewBeginMs", archiveBrowser.getViewBegin());
        outState.putLong("viewEndMs", archiveBrowser.getViewEnd());
    }
}
