/*
 * GridView that can paint a horizontal divider drawable between rows on top of normal drawing, and
 * that handles configuration changes by SdkInfo.sdkVersion like the other views in this package.
 * The divider resource and enabled state come from StyleableAttrs.GridSlideView. Column count and
 * spacing are read from the platform GridView attributes only when a divider is set, and onDraw
 * combines them with the first child's height to place each divider.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RefreshableView;
import unnamed.ReflectUtils;
import unnamed.SdkInfo;
import unnamed.StyleableAttrs;

public class GridView extends android.widget.GridView {
	
	/**
	 * Zero means no divider; columnCount, spacing and rowHeight then stay 0 and onDraw draws
	 * nothing extra.
	 */
	private final int dividerResId;
	private int rowHeight=0;
	private int columnCount=0;
	private int spacing=0;

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.GridSlideView, defStyle, 0);
		dividerResId = a.getResourceId(1, 0);
		setEnabled(a.getBoolean(2, true));
		a.recycle();
		if(dividerResId!=0){	
			TypedArray b = context.obtainStyledAttributes(attrs, com.android.internal.R.styleable.GridView, defStyle, 0);
			// Defaults of 4 columns and 22 px spacing apply when the layout omits those
			// attributes.
			columnCount = b.getInt(5,4);
			spacing = b.getDimensionPixelOffset(2,22);
			b.recycle();
		}
	}

	public GridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridView(Context context) {
		this(context, null);
	}
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		View v = getChildAt(0);
		
		if(dividerResId!=0 && v!=null ){
			// Dividers are drawn only when there is more than one row's worth of children, one
			// between each two rows. With 9 or 12 children and 4 columns, c = 2 dividers.
			if(getChildCount()> columnCount){
				// Row height comes from the first child alone, so every row is treated as equally
				// tall.
				rowHeight = v.getBottom() - v.getTop();
				Drawable dx = getContext().getResources().getDrawable(dividerResId);
				int c = (getChildCount()-1)/columnCount;
				int h = dx.getIntrinsicHeight();
				for(int i = 1;i<=c;i++){
					// The divider is inset by 2 dp on each side: its bounds run from dix to
					// getWidth() minus dix.
					int dix = ReflectUtils.dipToPx(mContext, 2.0f);
					// This centers divider i in the gap below row i, from the first row's scrolled
					// top. With that top at 0, rowHeight 100, spacing 22 and h 2: i=1 gives y=110,
					// and i=2 gives y=232.
					int y = v.getTop()+i*rowHeight+(i-1)*spacing+spacing/2-h/2;
					dx.setBounds(dix, y, getWidth()+dix-2*dix, y+h);
					dx.draw(canvas);
				}
			}
		}
	}
	
	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		// Reflective per-child dispatch below 8; from 8, platform dispatch with a null-safe manual
		// fallback after a NullPointerException.
		if (SdkInfo.sdkVersion < 8) {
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
		// Below 8 only a RefreshableView instance requests layout and redraw.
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
