package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import unnamed.StyleableAttrs;

/**
 * LinearLayout whose width, when measured with an at-most width, is adjusted
 * to a fraction of the screen width.
 */
public class WeightedLinearLayout extends android.widget.LinearLayout {
    /**
     * Fractions of the screen width, read from styled attributes 0 to 2 and defaulting to 0. The
     * one-argument constructor leaves all three at 0, so the width is never adjusted.
     */
    private float portraitWeight;
    private float landscapeWeight;
    private float maxWeight;

    public WeightedLinearLayout(Context context) {
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.weightedlinearlayout);
        this.portraitWeight = a.getFloat(0, 0.0f);
        this.landscapeWeight = a.getFloat(1, 0.0f);
        this.maxWeight = a.getFloat(2, 0.0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // Orientation comes from the display size, not the configuration; a square screen counts
        // as landscape.
        final boolean isPortrait = metrics.widthPixels < metrics.heightPixels;

        final int width = metrics.widthPixels;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean measure = false;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newSize = this.getMeasuredWidth();
        // Height is fixed at the first-pass value, so a second pass changes only the width.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.EXACTLY);
        int newHeight = this.getMeasuredHeight();
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);

        float weight = isPortrait ? this.portraitWeight : this.landscapeWeight;

        // Only an at-most width with a positive weight is adjusted to the screen width.
        if (widthMode == MeasureSpec.AT_MOST && weight > 0) {
            // Example: screen width 1080 and weight 0.5 give a minimum of 540. A measured width of
            // 400 is re-measured at exactly 540, and one of 1080 or more is re-measured at 1080
            // times maxWeight when maxWeight is set. Widths in between are kept.
            if (newSize < width * weight) {
                // The size we are given is too small. Increase it.
                newWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * weight), MeasureSpec.EXACTLY);
                measure = true;
            } else if (newSize >= width && this.maxWeight > 0) {
                // We are at least as wide as the screen. Constrain the size.
                newWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * this.maxWeight), MeasureSpec.EXACTLY);
                measure = true;
            }
        }

        // The second measure runs only when the width was adjusted.
        if (measure) {
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
        }
    }
}
