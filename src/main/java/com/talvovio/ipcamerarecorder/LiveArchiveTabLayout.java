/*
 * Inflates a tab bar layout into a FrameLayout with narrow tab indicators, and exposes tab
 * selection and a single selection listener.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;
import com.talvovio.cameracloud.R;

public class LiveArchiveTabLayout extends FrameLayout {
  public TabLayout tabLayout;

  public LiveArchiveTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView();
  }

  public final void setupView() {
    ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.tab_layout_live_archive, this, true);
    tabLayout = findViewById(R.id.tabLayout);
    tabLayout.setTabIndicatorFullWidth(false);
  }

  public void selectTab(int position) {
    // getTabAt returns null when no tab has this position, so position must name an existing tab.
    tabLayout.getTabAt(position).select();
  }

  public void setOnTabSelectedListener (TabLayout.OnTabSelectedListener listener){
    // Clearing first leaves only the given listener active.
    tabLayout.clearOnTabSelectedListeners();
    tabLayout.addOnTabSelectedListener(listener);
  }
}
