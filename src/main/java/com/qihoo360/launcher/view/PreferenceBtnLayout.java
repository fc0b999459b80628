/*
 * Preference row with a title area and a button area, each forwarding clicks and long clicks to
 * one PreferenceBtnCallback with this layout as the argument. Child views are looked up in
 * onFinishInflate, so the setters work only after inflation. The layout must contain title_area
 * holding title and summary, and btn_area holding btn.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.launcher.deviceadmin.R;

import unnamed.PreferenceBtnCallback;

public class PreferenceBtnLayout extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {
	private TextView titleView;
	private TextView summaryView;
	private ImageView iconView;
	private View titleArea;
	private View buttonArea;
	
	/**
	 * Optional; while null, clicks and long clicks do nothing beyond being consumed.
	 */
	private PreferenceBtnCallback callback;

	public PreferenceBtnLayout(Context context) {
		super(context);
	}

	public PreferenceBtnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(PreferenceBtnCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleArea = findViewById(R.id.title_area);
		titleView = (TextView) titleArea.findViewById(R.id.title);
		summaryView = (TextView) titleArea.findViewById(R.id.summary);
		buttonArea = findViewById(R.id.btn_area);
		iconView = (ImageView) buttonArea.findViewById(R.id.btn);
		// Both areas share this object as listener; onClick and onLongClick tell them apart by
		// identity.
		titleArea.setOnClickListener(this);
		titleArea.setOnLongClickListener(this);
		buttonArea.setOnClickListener(this);
		buttonArea.setOnLongClickListener(this);
	}

	public void setTitle(int resid) {
		titleView.setText(resid);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setSummary(int resid) {
		summaryView.setText(resid);
	}

	public void setSummary(CharSequence title) {
		summaryView.setText(title);
	}

	public void setBtn(int resid) {
		iconView.setImageResource(resid);
	}

	@Override
	public void onClick(View v) {
		if (v == titleArea) {
			if (callback != null) {
				callback.onTitleClick(this);
			}
		} else if (v == buttonArea) {
			if (callback != null) {
				callback.onButtonClick(this);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == titleArea) {
			if (callback != null) {
				callback.onTitleLongClick(this);
			}
		} else if (v == buttonArea) {
			if (callback != null) {
				callback.onButtonLongClick(this);
			}
		}
		// Long clicks are always reported as consumed, even without a callback, so no ordinary
		// click follows them.
		return true;
	}
}
