/*
 * Shows an about screen: onCreate loads the activity_about_single_cn layout, then init replaces
 * the action bar contents with an AppTitleLayout titled with the about string and fills the
 * version text with the app_version label plus App.getAppVersion(). The title bar's back image
 * button reports its clicks to this activity, which routes them to onBackPressed, so both that
 * button and the system back key just finish the screen.
 */
package com.galmetix.tpmscn.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmetix.tpmscn.R;
import com.galmetix.tpmscn.global.App;

public class AboutActivitySingleCN extends Activity implements View.OnClickListener {

    private static final String LOGTAG = AboutActivitySingleCN.class
		    .getSimpleName();

    private TextView mTextView_appVersion;
    private AppTitleLayout mAppTitleLayout;
    private TextView mTextView_app_title;
    private ImageButton mImgBtn_app_title_back;

    private void init() {
	setUpActionBar();

	this.mTextView_appVersion = (TextView) findViewById(R.id.textView_about_version);
	this.mTextView_appVersion.setText(this.getResources().getString(
		R.string.app_version)
		+ " " + App.getAppVersion());
    }

    private void setUpActionBar() {
	this.mAppTitleLayout = new AppTitleLayout(this, null);
	// 取得AcitonBar
	ActionBar actionBar = getActionBar();
	// Home, title and icon are turned off so only the custom view shows; setDisplayOptions with
	// DISPLAY_SHOW_CUSTOM alone also clears any other display flag.
	actionBar.setHomeButtonEnabled(false);
	actionBar.setDisplayShowTitleEnabled(false);
	actionBar.setDisplayShowHomeEnabled(false);
	actionBar.setDisplayShowCustomEnabled(true);
	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	actionBar.setCustomView(this.mAppTitleLayout);

	// Title and back button are found inside the inflated title layout, not in the activity's
	// content view.
	this.mTextView_app_title = (TextView) mAppTitleLayout
		.findViewById(R.id.textView_app_title);
	this.mTextView_app_title.setText(R.string.action_about);

	this.mImgBtn_app_title_back = (ImageButton) mAppTitleLayout
		.findViewById(R.id.imgBtn_app_back);

	this.mImgBtn_app_title_back.setImageDrawable(getResources()
		.getDrawable(R.drawable.app_back));
	this.mImgBtn_app_title_back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_about_single_cn);

	init();
    }

    @Override
    public void onBackPressed() {
	finish();
    }

    @Override
    public void onClick(View v) {

	switch (v.getId()) {
	case R.id.imgBtn_app_back:
	    onBackPressed();
	    break;
	}
    }

}
