/*
 * Reads bitmaps from another installed package's assets, and hands an APK file to the package
 * installer through DeviceUtils.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

public class ThemeLoader {

    /** Decodes the asset at path of the given package, or gives null when it can't be read. */
    public static Bitmap loadBitmap(Context context, String packageName, String path) {
        try {
            // A missing package, a missing asset or an IO error all end in the catch and give
            // null. decodeStream also returns null for data it can't decode.
            InputStream in = context.createPackageContext(packageName, 0).getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts the package installer on the file; request code -1 asks for no result. */
    public static void applyFile(Activity activity, File file) {
        DeviceUtils.installApk(activity, file, -1);
    }
}
