/*
 * Shows a two-page intro in a ViewPager: a splash page built from the TUTORIAL_TYPE extra, then a
 * QR code page. onCreate fills tutorialFragments before it creates the adapter, because the
 * adapter serves pages straight from that array. A page-change listener then calls onRefresh on
 * each page as it is selected. Resume and pause report GUI state 1 and 0 to the app, and resume
 * also hides the system bars and the action bar.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvovio.cameracloud.R;
import base.AppBaseActivity;

public class IntroActivity extends AppBaseActivity {

	public ViewPager pager;
	public IntroPagerAdapter pagerAdapter;

	/**
	 * One slot per page, and getCount returns this length, so adding a page means adding a slot
	 * here and filling it in onCreate.
	 */
	public RefreshableFragment[] tutorialFragments = new RefreshableFragment[] {
		null,
		null,
	};

	public class IntroPagerAdapter extends FragmentPagerAdapter {

		public IntroPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return tutorialFragments[i];
		}

		@Override
		public int getCount() {
			return tutorialFragments.length;
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Makes the pager re-query its adapter after a configuration change that the activity
		// handles itself.
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IpCameraRecorderApp.applyLanguage(this);
		setContentView(R.layout.activity_intro);
		final Intent intent = getIntent();
		// Defaults to 1 when the extra is absent.
		int tutorialType = intent.getIntExtra("TUTORIAL_TYPE", 1);
		tutorialFragments[0] = new SplashFragment(tutorialType);
		tutorialFragments[1] = new QrCodeFragment();
		pager = (ViewPager)findViewById(R.id.pager);
		pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);


		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Read and cleared only in onPageScrolled, so page 0 is refreshed by that path at most
			// once.
			public boolean started = true;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// the first page is not reported as selected, so do it on the first settled scroll
				if (started && positionOffset == 0.0f && positionOffsetPixels == 0) {
					onPageSelected(0);
					started = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// The position indexes tutorialFragments directly, so every slot must be filled by
				// the time the pager reports a selection.
				tutorialFragments[position].onRefresh();
			}


		});



		pager.setCurrentItem(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		IpCameraRecorderApp.setGuiState(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IpCameraRecorderApp.setGuiState(1);
		ConstraintLayout rootLayout = (ConstraintLayout) findViewById(R.id.finalConstraintLayout);
		rootLayout.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		getSupportActionBar().hide();
	}
	
	@Override
	public void onBackPressed() {
		// Back steps one page to the left, for example from page 1 to page 0. On page 0 it does
		// nothing, because super is not called, so back never closes the intro.
		if (pager.getCurrentItem() > 0) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

}
