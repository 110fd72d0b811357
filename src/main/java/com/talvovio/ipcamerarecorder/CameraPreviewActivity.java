package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvovio.cameracloud.R;

public class CameraPreviewActivity extends k2.h_2 {
  public CustomViewPager viewPager;
  public BottomNavigationView bottomNavigation;
  public EmptyFragment[] tabFragments = new EmptyFragment[] { null, null };

  public class TabPagerAdapter extends androidx.fragment.app.j0_2 {
    public TabPagerAdapter(androidx.fragment.app.e0_2 fm) {
      super(fm, 1);
    }

    @Override
    public int c() {
      return tabFragments.length;
    }

    @Override
    public Fragment f(int position) {
      return tabFragments[position];
    }
  }

  @Override
  public boolean K() {
    onBackPressed();
    return true;
  }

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
    if ((getIntent().getIntExtra("FRAGMENT", 0) == 2) || (viewPager.getCurrentItem() == 0)) {
      // Default back handling of the base activity
      l.b();
    } else {
      selectTab(0);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IpCameraRecorderApp.applyLanguage(this);

    Intent passedIntent = getIntent();
    int cameraId = passedIntent.getIntExtra("CAMERA_ID", -1);
    IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
    if (camera == null) {
      finish();
      return;
    }
    long archivePosition = getIntent().getLongExtra("POSITION_MS", -1);
    int oldFragment = getIntent().getIntExtra("FRAGMENT", 0);
    setContentView(R.layout.activity_camera_preview);
    Toolbar toolbar = findViewById(R.id.toolbar);
    L(toolbar);
    J().n(true);
    J().o(true);
    setTitle(camera.getCameraName(this));

    tabFragments[0] = ArchiveHolder.newInstance(cameraId, false, -1,
            false);
    tabFragments[1] = RecordingsFragment.newInstance(cameraId, archivePosition,
            oldFragment == 2, true);

    viewPager = findViewById(R.id.viewPager);
    TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(F());
    viewPager.setAdapter(tabPagerAdapter);
    viewPager.swipeEnabled = false;
    viewPager.b(new ViewPager.i_2() {
      public boolean pendingFirstScroll = true;

      @Override
      public void a(int position, float positionOffset, int positionOffsetPixels) {
        // Treat the first settled scroll as selection of the first page
        if (pendingFirstScroll && (positionOffset == 0) && (positionOffsetPixels == 0)) {
          c(0);
          pendingFirstScroll = false;
        }
      }

      @Override
      public void c(int position) {
        tabFragments[position].startFadeIn();
      }

      @Override
      public void b(int state) {

      }
    });
    viewPager.y(false, new ViewPager.j_2() {

    });
    bottomNavigation = findViewById(R.id.bottom_navigation);
    bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.b_2() {
      @Override
      public boolean a(MenuItem item) {
        switch(item.getItemId()) {
          case R.id.bottom_action_live:
            viewPager.setCurrentItem(0);
            return true;
          case R.id.bottom_action_recordings:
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
    IpCameraRecorderApp.backgroundProgressBar = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    IpCameraRecorderApp.backgroundProgressBar = findViewById(R.id.backgroundProgressBar);
  }
}
