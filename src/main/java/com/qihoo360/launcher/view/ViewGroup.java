/*
 * Abstract ViewGroup base with the same configuration-change and draw-failure handling: below
 * sdkVersion 8 a change goes to this view's own onConfigurationChanged and then to each child by
 * reflection, from 8 on through the platform, with a direct per-child loop when that throws a
 * NullPointerException. draw and dispatchDraw log failures with the class and id and surface them
 * as DrawException.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import unnamed.SdkInfo;
import unnamed.RefreshableView;
import unnamed.ReflectUtils;
import unnamed.DrawException;

public abstract class ViewGroup extends android.view.ViewGroup {

    public ViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup(Context context) {
        super(context);
    }

    @Override
    public void dispatchConfigurationChanged(android.content.res.Configuration newConfig) {
        if (SdkInfo.sdkVersion < 8) {
            // The group's own handling runs first, so a RefreshableView subclass has requested its
            // relayout before any child is told.
            this.onConfigurationChanged(newConfig);

            int count = this.getChildCount();

            // Older platforms: reach each child's dispatchConfigurationChanged through reflection.
            for (int index = 0; index < count; ++index) {
                View child = this.getChildAt(index);
                try {
                    Class<?>[] parameterTypes = {newConfig.getClass()};
                    // A failing reflective call is dropped for that child only; the remaining
                    // children are still reached.
                    ReflectUtils.invoke(child, "dispatchConfigurationChanged", parameterTypes,
                            new Object[] {newConfig});
                } catch (Throwable tr) {
                }
            }
        } else {
            // If the platform dispatch throws a NullPointerException, only the children are
            // notified here, and null entries are skipped; any other exception propagates.
            try {
                super.dispatchConfigurationChanged(newConfig);
            } catch (NullPointerException e) {
                // Fall back to dispatching to each child directly.
                int count = this.getChildCount();
                for (int index = 0; index < count; ++index) {
                    View child = this.getChildAt(index);
                    if (child != null) {
                        child.dispatchConfigurationChanged(newConfig);
                    }
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (SdkInfo.sdkVersion < 8) { // Froyo
            // Non-refreshable subclasses get no reaction at all on these older platforms.
            if (this instanceof RefreshableView) {
                this.requestLayout();
                this.invalidate();
            }
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The empty body makes the platform's abstract onLayout concrete, so a subclass that does not
     * override it never lays out its children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * From here through invalidate(int, int, int, int) the overrides only delegate to the
     * superclass.
     */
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

    @Override
    public void draw(Canvas canvas) {
        // Wrapped failures from nested views are rethrown as they are after logging, so the log
        // shows each level while only the innermost error is wrapped once.
        try {
            super.draw(canvas);
        } catch (DrawException e) {
            Log.e("Launcher.Error", "Failed to draw in class " + this.getClass().getSimpleName() + ", id " + this.getId());
            throw e;
        } catch (RuntimeException e) {
            // Any other runtime failure becomes a DrawException naming this class and id, with the
            // original as its cause.
            Log.e("Launcher.Error", "Failed to draw in class " + this.getClass().getSimpleName() + ", id " + this.getId());
            throw new DrawException("Failed to draw in class " + this.getClass().getSimpleName() + ", id " + this.getId(), e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // dispatchDraw repeats the draw handling with its own message.
            super.dispatchDraw(canvas);
        } catch (DrawException e) {
            Log.e("Launcher.Error", "Failed to dispatchDraw in class " + this.getClass().getSimpleName() + ", id " + this.getId());
            throw e;
        } catch (RuntimeException e) {
            Log.e("Launcher.Error", "Failed to dispatchDraw in class " + this.getClass().getSimpleName() + ", id " + this.getId());
            throw new DrawException("Failed to dispatchDraw in class " + this.getClass().getSimpleName() + ", id " + this.getId(), e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
