/*
 * ListView that turns off over-scroll when SdkInfo.sdkVersion is 9 or higher and dispatches
 * configuration changes like the other views in this package: reflectively per child below 8, and
 * from 8 through the platform with a manual null-safe loop after a NullPointerException.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RefreshableView;
import unnamed.ReflectUtils;
import unnamed.SdkInfo;

public class ListView extends android.widget.ListView {
	public ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setOverScrollMode is called only when this check passes, so lower versions never reach
		// it.
		if (SdkInfo.sdkVersion >= 9) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	public ListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListView(Context context) {
		this(context, null);
	}

	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		if (SdkInfo.sdkVersion < 8) {
			// Below 8 this view handles the change first, then passes it to each child through
			// ReflectUtils, ignoring any Throwable per child.
			onConfigurationChanged(newConfig);
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				try {
					ReflectUtils.invoke(getChildAt(i), "dispatchConfigurationChanged", //$NON-NLS-1$
									new Class[] { newConfig.getClass() },
									new Object[] { newConfig });
				} catch (Throwable ignore) {
				}
			}
		} else {
			try {
				super.dispatchConfigurationChanged(newConfig);
			} catch (NullPointerException e) {
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View child = getChildAt(i);
					if (child != null) {
						child.dispatchConfigurationChanged(newConfig);
					}
				}
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Below 8 only instances that are also RefreshableView relayout and redraw.
		if (SdkInfo.sdkVersion < 8) {
			if (this instanceof RefreshableView) {
				requestLayout();
				invalidate();
			}
		} else {
			super.onConfigurationChanged(newConfig);
		}
	}
}
