/*
 * Extends the platform ScrollView so a configuration change reaches the children on old and new
 * platforms, and so a runtime failure while drawing is logged with the view's class and id and
 * rethrown as a DrawException. Below sdkVersion 8 the view refreshes itself and then reaches each
 * child through ReflectUtils; otherwise it uses the platform dispatch, looping over the children
 * itself if that dispatch throws a NullPointerException.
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

public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context) {
        super(context);
    }

    @Override
    public void dispatchConfigurationChanged(android.content.res.Configuration newConfig) {
        // onConfigurationChanged makes the same below-8 split, so this branch pairs with its
        // refresh-only path.
        if (SdkInfo.sdkVersion < 8) {
            this.onConfigurationChanged(newConfig);

            int count = this.getChildCount();

            // Older platforms: reach each child's dispatchConfigurationChanged through reflection.
            for (int index = 0; index < count; ++index) {
                View child = this.getChildAt(index);
                try {
                    Class<?>[] parameterTypes = {newConfig.getClass()};
                    // The parameter type is taken from newConfig's runtime class; if a child's
                    // call throws, that child is passed over and the loop continues.
                    ReflectUtils.invoke(child, "dispatchConfigurationChanged", parameterTypes,
                            new Object[] {newConfig});
                } catch (Throwable tr) {
                }
            }
        } else {
            // Only a NullPointerException from the platform leads to the manual loop, which skips
            // null children and does not call this view's own onConfigurationChanged; other
            // exceptions propagate.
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
        if (SdkInfo.sdkVersion < 8) {
            // Below 8 only a view that implements RefreshableView reacts, by asking for a new
            // layout and a redraw; other instances ignore the change.
            if (this instanceof RefreshableView) {
                this.requestLayout();
                this.invalidate();
            }
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * This and the overrides down to invalidate(int, int, int, int) only call the superclass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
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

    @Override
    public void draw(Canvas canvas) {
        // DrawException is caught first so one thrown by a nested view passes up unchanged; each
        // wrapper on the way still logs its own class and id, but only the innermost failure gets
        // wrapped.
        try {
            super.draw(canvas);
        } catch (DrawException e) {
            Log.e("Launcher.Error", "Failed to draw in class " + this.getClass().getSimpleName() + ", id " + this.getId());
            throw e;
        } catch (RuntimeException e) {
            Log.e("Launcher.Error", "Failed to draw in class " + this.getClass().getSimpleName() + ", id " + this.getId());
            throw new DrawException("Failed to draw in class " + this.getClass().getSimpleName() + ", id " + this.getId(), e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Same log-and-wrap handling as draw, under a dispatchDraw message.
        try {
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
