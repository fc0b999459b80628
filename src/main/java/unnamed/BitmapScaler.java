/*
 * Rescales a bitmap to a width given as a fraction of the screen width, with the height following
 * the source's aspect ratio.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    /**
     * Draws the bitmap into a new one, scale times the screen's width wide, keeping its aspect.
     * The result is never the source, so the caller may recycle the source.
     */
    public static Bitmap scale(Context context, Bitmap bitmap, float scale) {
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * scale);
        // This is integer math with the multiplication first: a 400x300 source scaled to width 720
        // gives 720*300/400 = 540. A source of zero width throws ArithmeticException here.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }
}
