/*
 * Shows one camera in a two-tab pager, live preview at index 0 and recordings at index 1, switched
 * by the bottom navigation since swiping is turned off. Intent extras choose the camera
 * (CAMERA_ID), the recordings start time (POSITION_MS) and the starting tab (FRAGMENT), and
 * leaving hands back a POSITION_MS result. While resumed the activity publishes its progress bar
 * in shared app state and clears it on pause.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvovio.cameracloud.R;

public class CameraPreviewActivity extends androidx.appcompat.app.AppCompatActivity {
  public CustomViewPager viewPager;
  public BottomNavigationView bottomNavigation;
  /**
   * Index is the tab number; onCreate fills both slots before the adapter is attached.
   */
  public EmptyFragment[] tabFragments = new EmptyFragment[] { null, null };

  public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
      // Only the fragment on screen is moved to the resumed state; the other stays started.
      super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
      return tabFragments.length;
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the prebuilt instances, so the adapter depends on onCreate having filled the
      // array.
      return tabFragments[position];
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The Up button goes through onBackPressed so it returns the same result as Back.
    onBackPressed();
    return true;
  }

  /**
   * Keeps pager and bottom navigation in step; numbers other than 0 and 1 only move the pager.
   */
  public final void selectTab(int tabNumber) {
    viewPager.setCurrentItem(tabNumber);
    switch (tabNumber) {
      case 0:
        bottomNavigation.setSelectedItemId(R.id.bottom_action_live);
        break;
      case 1:
        bottomNavigation.setSelectedItemId(R.id.bottom_action_recordings);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // The activity finishes when launched with FRAGMENT 2 or when on the live tab; from the
    // recordings tab otherwise, Back first switches to the live tab.
    if ((getIntent().getIntExtra("FRAGMENT", 0) == 2) || (viewPager.getCurrentItem() == 0)) {
      // Back to the grid: the recordings position, or -1 for live
      NotificationViewModel.NotificationEvent event = new ViewModelProvider(this).get(NotificationViewModel.class).notificationLiveData.getValue();
      Intent result = new Intent();
      // Live tab returns -1; the recordings tab returns the timestamp of the current notification
      // event in the view model, or else the POSITION_MS it was started with, or -1.
      result.putExtra("POSITION_MS", viewPager.getCurrentItem() == 0 ? -1L : (event != null ? event.timestamp : getIntent().getLongExtra("POSITION_MS", -1)));
      setResult(RESULT_OK, result);
      super.onBackPressed();
    } else {
      selectTab(0);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IpCameraRecorderApp.applyLanguage(this);

    Intent passedIntent = getIntent();
    // Without a matching camera the activity finishes before any layout is set.
    int cameraId = passedIntent.getIntExtra("CAMERA_ID", -1);
    IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
    if (camera == null) {
      finish();
      return;
    }
    long archivePosition = getIntent().getLongExtra("POSITION_MS", -1);
    // FRAGMENT 0 opens the live tab and any other value the recordings tab; the value 2 is also
    // passed to RecordingsFragment as a flag.
    int oldFragment = getIntent().getIntExtra("FRAGMENT", 0);
    setContentView(R.layout.activity_camera_preview);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    setTitle(camera.getCameraName(this));

    tabFragments[0] = CameraPreviewFragment.newInstance(cameraId, false, -1,
            false);
    tabFragments[1] = RecordingsFragment.newInstance(cameraId, archivePosition,
            oldFragment == 2, true);

    viewPager = findViewById(R.id.viewPager);
    TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(tabPagerAdapter);
    // With swiping off, tabs change only through the bottom navigation or selectTab.
    viewPager.swipeEnabled = false;
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public boolean pendingFirstScroll = true;

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Treat the first settled scroll as selection of the page shown
        if (pendingFirstScroll && (positionOffset == 0) && (positionOffsetPixels == 0)) {
          onPageSelected(position);
          pendingFirstScroll = false;
        }
      }

      @Override
      public void onPageSelected(int position) {
        tabFragments[position].startFadeIn();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
      @Override
      public void transformPage(View page, float position) {
      }
    });
    bottomNavigation = findViewById(R.id.bottom_navigation);
    bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped item as selected.
        if (item.getItemId() == R.id.bottom_action_live) {
            viewPager.setCurrentItem(0);
            return true;
        } else if (item.getItemId() == R.id.bottom_action_recordings) {
            viewPager.setCurrentItem(1);
            return true;
        }
        return false;
      }
    });
    selectTab((oldFragment == 0) ? 0 : 1);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cleared on pause so shared state never holds this activity's progress bar while it is not in
    // the foreground.
    IpCameraRecorderApp.backgroundProgressBar = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Looked up again on every resume, paired with the clearing in onPause.
    IpCameraRecorderApp.backgroundProgressBar = findViewById(R.id.backgroundProgressBar);
  }
}
