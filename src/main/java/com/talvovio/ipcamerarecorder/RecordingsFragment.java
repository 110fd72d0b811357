/*
 * Shows a two-tab pager for recordings. The first tab is an event list given the camera id. The
 * second tab is an archive-mode camera list when no camera is chosen; otherwise it is that
 * camera's preview, opened at a position if the timeline was requested. newInstance stores the
 * options as arguments, onCreate copies them into fields, and onCreateView builds both tab
 * fragments and hands them to a pager adapter that returns them by index. Selecting a page starts
 * that tab's fade-in. Touches on the second tab open the purchase screen when premium features are
 * off.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.util.Log;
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
    /**
     * When true, the fragment leaves the activity title alone.
     */
    public boolean nestedFragment = false;
    /**
     * Start position for the camera preview tab, or -1 for none; it is only passed on when
     * showTimeline is set.
     */
    public long positionMs = -1L;
    /**
     * Also picks the tab shown first: the second one when true.
     */
    public boolean showTimeline;
    /**
     * -1 means no single camera, which makes the second tab an archive-mode camera list.
     */
    public int cameraId = -1;
    /**
     * Two slots, the events tab and then the second tab, filled in onCreateView; the array length
     * is the pager's page count.
     */
    public EmptyFragment[] tabFragments = new EmptyFragment[]{null, null};

    public static RecordingsFragment newInstance(int cameraId, long positionMs, boolean showTimeline, boolean nestedFragment) {
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle args = new Bundle();
        args.putInt("CAMERA_ID", cameraId);
        args.putLong("POSITION_MS", positionMs);
        args.putBoolean("TIMELINE", showTimeline);
        args.putBoolean("NESTED_FRAGMENT", nestedFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!this.nestedFragment) {
            this.requireActivity().setTitle(R.string.bottom_nav_item_recordings);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Without arguments the field defaults above stay; a missing key reads as 0 or false from
        // the Bundle.
        if (args != null) {
            this.cameraId = args.getInt("CAMERA_ID");
            this.positionMs = this.getArguments().getLong("POSITION_MS");
            this.showTimeline = this.getArguments().getBoolean("TIMELINE");
            this.nestedFragment = this.getArguments().getBoolean("NESTED_FRAGMENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordings, container, false);
        IpCameraRecorderApp.log(Log.DEBUG, "EventListFragment", "newInstance");
        // Both tab fragments are created anew on each onCreateView and stored in tabFragments for
        // the adapter.
        EventListFragment eventListFragment = new EventListFragment();
        Bundle eventListArgs = new Bundle();
        eventListArgs.putInt("CAMERA_ID", this.cameraId);
        eventListFragment.setArguments(eventListArgs);
        this.tabFragments[0] = eventListFragment;
        EmptyFragment timelineFragment;
        if (this.cameraId == -1) {
            timelineFragment = new CameraListFragment();
            Bundle archiveArgs = new Bundle();
            archiveArgs.putBoolean("ARCHIVE_MODE", true);
            archiveArgs.putBoolean("NESTED_FRAGMENT", true);
            timelineFragment.setArguments(archiveArgs);
        } else {
            boolean timeline = this.showTimeline;
            long position = -1L;
            if (timeline) {
                position = this.positionMs;
            }

            timelineFragment = CameraPreviewFragment.newInstance(this.cameraId, true, position, false);
        }

        this.tabFragments[1] = timelineFragment;
        CustomViewPager pager = (CustomViewPager) view.findViewById(R.id.pager);
        this.pagerAdapter = new RecordingsFragment.TabPagerAdapter(this.getChildFragmentManager());
        pager.setAdapter(this.pagerAdapter);
        // Pages change only by tapping tabs, not by swiping.
        pager.swipeEnabled = false;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // ViewPager does not call onPageSelected for the page shown at start, so the first
            // scroll callback at rest runs it once for page 0.
            public boolean first = true;

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (this.first && offset == 0.0F && offsetPixels == 0) {
                    this.onPageSelected(0);
                    this.first = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                RecordingsFragment.this.tabFragments[position].startFadeIn();
            }
        });
        int currentItem = 0;
        if (this.showTimeline) {
            currentItem = 1;
        }

        // Set before linking the TabLayout, which then takes its selection from the pager.
        pager.setCurrentItem(currentItem);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
        // Child 0 of the TabLayout is its strip of tab views, and child 1 of that strip is the
        // second tab.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without premium features, lifting a finger on the second tab opens the purchase
                // screen. Returning true swallows the up event so the tab is not selected, while
                // every other event passes through.
                if (!IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures() && event.getAction() == MotionEvent.ACTION_UP) {
                    PurchaseActivity.start(RecordingsFragment.this.requireContext(), 5);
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


    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            // Only the visible tab is moved to RESUMED; the other stays at most STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return RecordingsFragment.this.tabFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return RecordingsFragment.this.getString(position == 0 ? R.string.tab_events : R.string.tab_timeline);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreateView rather than creating one.
            return RecordingsFragment.this.tabFragments[position];
        }

    }
}
