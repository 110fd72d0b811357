package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvovio.cameracloud.R;

public class RecordingsFragment extends EmptyFragment {

    public RecordingsFragment.TabPagerAdapter pagerAdapter;
    public boolean nestedFragment = false;
    public long positionMs = -1L;
    public boolean showTimeline;
    public int cameraId = -1;
    public EmptyFragment[] tabFragments = new EmptyFragment[]{null, null};

    public static RecordingsFragment newInstance(int cameraId, long startTime, boolean selectTab, boolean nestedFragment) {
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle args = new Bundle();
        args.putInt("CAMERA_ID", cameraId);
        args.putLong("POSITION_MS", startTime);
        args.putBoolean("TIMELINE", selectTab);
        args.putBoolean("NESTED_FRAGMENT", nestedFragment);
        fragment.L0(args);
        return fragment;
    }

    @Override
    public void g0(Bundle savedInstanceState) {
        this.J = true;
        if (!this.nestedFragment) {
            this.F().setTitle(R.string.bottom_nav_item_recordings);
        }
    }

    @Override
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);
        Bundle args = this.k;
        if (args != null) {
            this.cameraId = args.getInt("CAMERA_ID");
            this.positionMs = this.k.getLong("POSITION_MS");
            this.showTimeline = this.k.getBoolean("TIMELINE");
            this.nestedFragment = this.k.getBoolean("NESTED_FRAGMENT");
        }
    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordings, container, false);
        EmptyFragment[] fragments = this.tabFragments;
        int eventsCameraId = this.cameraId;
        EventListFragmentCompanion companion = EventListFragment.companion;
        IpCameraRecorderApp.log(3, "EventListFragment", "newInstance");
        EventListFragment eventListFragment = new EventListFragment();
        Bundle eventListArgs = new Bundle();
        eventListArgs.putInt("CAMERA_ID", eventsCameraId);
        eventListFragment.L0(eventListArgs);
        fragments[0] = eventListFragment;
        EmptyFragment[] timelineFragments = this.tabFragments;
        int timelineCameraId = this.cameraId;
        EmptyFragment timelineFragment;
        if (timelineCameraId == -1) {
            timelineFragment = new CameraListFragment();
            Bundle archiveArgs = new Bundle();
            archiveArgs.putBoolean("ARCHIVE_MODE", true);
            archiveArgs.putBoolean("NESTED_FRAGMENT", true);
            timelineFragment.L0(archiveArgs);
        } else {
            boolean timeline = this.showTimeline;
            long position = -1L;
            if (timeline) {
                position = this.positionMs;
            }

            timelineFragment = ArchiveHolder.newInstance(timelineCameraId, true, position, false);
        }

        timelineFragments[1] = timelineFragment;
        RecordingsViewPager pager = (RecordingsViewPager) view.findViewById(R.id.pager);
        this.pagerAdapter = new RecordingsFragment.TabPagerAdapter(this.H());
        pager.setAdapter(this.pagerAdapter);
        pager.swipeEnabled = false;
        pager.b(new ViewPager.i_2() {
            public boolean first = true;

            @Override
            public void a(int position, float offset, int offsetPixels) {
                if (this.first && offset == 0.0F && offsetPixels == 0) {
                    this.c(0);
                    this.first = false;
                }

            }

            @Override
            public void b(int state) {
            }

            @Override
            public void c(int position) {
                RecordingsFragment.this.tabFragments[position].startFadeIn();
            }
        });
        int currentItem = 0;
        if (this.showTimeline) {
            currentItem = 1;
        }

        pager.setCurrentItem(currentItem);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures() && event.getAction() == MotionEvent.ACTION_UP) {
                    PurchaseActivity.start(RecordingsFragment.this.I(), 5);
                    return true;
                } else {
                    return false;
                }
            }
        });
        return view;
    }

    @Override
    public void startFadeIn () {}


    public class TabPagerAdapter extends androidx.fragment.app.j0_2 {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public int c() {
            return RecordingsFragment.this.tabFragments.length;
        }

        @Override
        public CharSequence d(int position) {
            return RecordingsFragment.this.Z(position == 0 ? R.string.tab_events : R.string.tab_timeline);
        }

        @Override
        public Fragment f(int position) {
            return RecordingsFragment.this.tabFragments[position];
        }

    }
}
