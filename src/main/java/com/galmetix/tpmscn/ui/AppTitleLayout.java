/*
 * A title bar view: the constructor inflates the app_title layout, stretches it to fill this
 * RelativeLayout and adds it as a child, keeping its title text, right image button and right
 * button so callers can change them later. Those references are only looked up when the view is
 * not in edit mode.
 */
package com.galmetix.tpmscn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetix.tpmscn.R;

public class AppTitleLayout extends RelativeLayout {
    private TextView mTextView;
    private ImageButton mImgBtnRight;
    private Button mBtn;

    public AppTitleLayout(Context context, AttributeSet attrs) {
	super(context, attrs);

	View mView = LayoutInflater.from(getContext()).inflate(
		R.layout.app_title, null);

	if (!mView.isInEditMode()) {
	    mView.setLayoutParams(new RelativeLayout.LayoutParams(
		    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    this.mTextView = (TextView) mView
		    .findViewById(R.id.textView_app_title);
	    this.mImgBtnRight = (ImageButton) mView
		    .findViewById(R.id.imageBtn_user_settings);
	    this.mBtn = (Button) mView.findViewById(R.id.btn_app_title_right);
	}
	addView(mView);
    }

    public final Button getRightBtn() {
	return this.mBtn;
    }

    public final void setTitleText(int titleID) {
	this.mTextView.setText(titleID);
    }

    public final void setTitleText(String str) {
	this.mTextView.setText(str);
    }

    /**
     * INVISIBLE keeps the button's space in the layout; setRightImgBtn makes it visible again.
     */
    public final void hideRightImgBtn() {
	this.mImgBtnRight.setVisibility(View.INVISIBLE);
    }

    public final void setRightImgBtn(int ResID) {
	this.mImgBtnRight.setImageResource(ResID);
	this.mImgBtnRight.setVisibility(View.VISIBLE);
    }
}
