/*
 * Base activity with a title bar and a body frame. onCreate sets the base_ly_act layout, which
 * also brings in the inherited progress and shadow overlays, then inflates base_title into the
 * title container, caches its widgets and makes the left button finish the activity. Subclasses
 * customise the bar through the setters and getters, and opt into MGEvent registration, which is
 * undone in onDestroy, by overriding needMGEvent.
 */
package com.bellano.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.mgevent.MGEvent;
import com.bellano.R;

public class MGBaseLyAct extends MGBaseAct {
	protected TextView mTitleTv;
	protected ImageView mLeftBtn;
	protected Button mRightBtn;
	protected ImageButton mRightImageBtn;
	protected FrameLayout mBodyLayout;
	protected RelativeLayout mTitleLy;
	protected View mToImBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findViewById below, since those lookups resolve against this
		// layout and the title inflated into it.
		setContentView(R.layout.base_ly_act);
		mTitleLy = (RelativeLayout) findViewById(R.id.base_layout_title);
		// With attachToRoot true, the inflated title views go straight into mTitleLy.
		LayoutInflater.from(this).inflate(R.layout.base_title, mTitleLy, true);
		mTitleTv = (TextView) findViewById(R.id.middle_text);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		mRightImageBtn = (ImageButton) findViewById(R.id.right_image_btn);
		mToImBtn = findViewById(R.id.duoduo_btn);
		mBodyLayout = (FrameLayout) findViewById(R.id.body);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// needMGEvent must return the same value at creation and destruction so each register is
		// paired with one unregister.
		if (needMGEvent()) {
			MGEvent.register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (needMGEvent()) {
			MGEvent.unregister(this);
		}
	}

	protected int getBodyId() {
		return R.id.body;
	}
	protected int getTitleId() {
		return R.id.base_layout_title;
	}
	/**
	 * Null is ignored; otherwise the default title, including cached widgets such as mTitleTv, is
	 * detached and replaced.
	 */
	protected void setTitleLy(View titleView) {
		 if (titleView != null) {
			 mTitleLy.removeAllViews();
			 mTitleLy.addView(titleView);
		 }
	}
	protected boolean needMGEvent() {
		return false;
	}

	protected void hideTitleLy() {
		 mTitleLy.setVisibility(View.GONE);
	}

	/**
	 * Only the String variant also resets the text colour to official_text0.
	 */
	public void setMGTitle(String asTitle) {
		mTitleTv.setTextColor(getResources().getColor(R.color.official_text0));
		mTitleTv.setText(asTitle);
	}

	public void setMGTitle(int resID) {
		mTitleTv.setText(resID);
	}

	public void setLeftBtnImg(int anImageResId) {
		mLeftBtn.setImageResource(anImageResId);
	}

	protected void showRefreshBtn() {

	}

	public ImageButton getRightImageBtn() {
		return mRightImageBtn;
	}

	public Button getRightBtn() {
		return mRightBtn;
	}

}
