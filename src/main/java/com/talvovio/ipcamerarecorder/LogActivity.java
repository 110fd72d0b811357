/*
 * Shows the app log in a text field under a toolbar with an up button, and scrolls the view to the
 * end of the log.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.talvovio.cameracloud.R;
import base.AppBaseActivity;

public class LogActivity extends AppBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_log);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		EditText mEdit = (EditText)findViewById(R.id.logEditText);
		mEdit.setText(IpCameraRecorderApp.getLog());

		final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollView));
		// Posting defers the scroll until after layout. Scrolling at once would run before the
		// text is measured and leave the view at the top.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_DOWN);
			}
		});
		
	}
	

	@Override
	public boolean onSupportNavigateUp() {
		// Up acts like back and closes the screen.
		onBackPressed();
		return true;
	}
	
}
