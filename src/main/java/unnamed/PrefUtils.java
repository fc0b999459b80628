/*
 * Wraps the default SharedPreferences for reading and writing single values, and opens another
 * package's default preferences through that package's context. It also places files in the
 * upgrade folder. Writes go through apply, so they reach memory at once and disk later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The app's preferences, which other theme apps read through getPreferences, and the download
 * folder.
 */
public class PrefUtils {

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply reports no failed disk write; a later read in this process still sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    /** The same preferences of the given package, or null when they can't be opened. */
    public static SharedPreferences getPreferences(Context context, String packageName) {
        try {
            // Flag 0 gives a plain package context. A missing package raises
            // NameNotFoundException, so the method returns null.
            return PreferenceManager.getDefaultSharedPreferences(context.createPackageContext(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The file of that name in the upgrade folder, where the survey also looks for the launcher. */
    public static File getFile(String name) {
        return new File(UpgradePaths.upgradeDir, name);
    }

    public static boolean isWritable() {
        // Only fully mounted external storage counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
