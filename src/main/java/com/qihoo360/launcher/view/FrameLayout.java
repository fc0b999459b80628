/*
 * FrameLayout subclass that routes configuration changes by SdkInfo.sdkVersion and turns drawing
 * failures into logged DrawExceptions carrying the class name and view id. Below 8 it handles the
 * change itself and forwards it to each child by reflection; from 8 it defers to the platform and
 * falls back to a manual child loop if that throws a NullPointerException. Null children are
 * skipped when drawing. The remaining overrides only delegate to the superclass.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import unnamed.DrawException;
import unnamed.RefreshableView;
import unnamed.ReflectUtils;
import unnamed.SdkInfo;

public class FrameLayout extends android.widget.FrameLayout {

	public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayout(Context context) {
		super(context);
	}

	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		// Below 8 children get the change through ReflectUtils.invoke by method name, and a
		// Throwable from one child is swallowed so the others still receive it.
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
		// Below 8 only views that also implement RefreshableView react, by requesting layout and a
		// redraw.
		if (SdkInfo.sdkVersion < 8) {
			if (this instanceof RefreshableView) {
				requestLayout();
				invalidate();
			}
		} else {
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (DrawException e) {
			Log.e("Launcher.Error", "Failed to draw in class " + getClass().getSimpleName() + ", id " + getId());
			throw e;
		} catch (RuntimeException e) {
			Log.e("Launcher.Error", "Failed to draw in class " + getClass().getSimpleName() + ", id " + getId());
			throw new DrawException("Failed to draw in class " + getClass().getSimpleName() + ", id " + getId(), e);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Returning true for a null child skips it instead of handing null to the superclass.
		if (child == null) {
			return true;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Same logging and wrapping as draw, applied to the pass over children.
		try {
			super.dispatchDraw(canvas);
		} catch (DrawException e) {
			Log.e("Launcher.Error", "Failed to dispatchDraw in class " + getClass().getSimpleName() + ", id " + getId());
			throw e;
		} catch (RuntimeException e) {
			Log.e("Launcher.Error", "Failed to dispatchDraw in class " + getClass().getSimpleName() + ", id " + getId());
			throw new DrawException("Failed to dispatchDraw in class " + getClass().getSimpleName() + ", id " + getId(), e);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}

	@Override
	public void postInvalidateDelayed(long delayMilliseconds) {
		super.postInvalidateDelayed(delayMilliseconds);
	}

	@Override
	public void invalidate(Rect dirty) {
		super.invalidate(dirty);
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
	}

}
