/*
 * Queries the package manager for the activities that answer the launcher action and for the
 * installed launcher package's version. It also checks for an active, connected network and shows
 * a progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class ThemeManager {

    /** The launcher activities that answer the action WidgetActivity.launchLauncher starts. */
    public static List<ResolveInfo> getInstalledThemes(Context context) {
        return context.getPackageManager().queryIntentActivities(new Intent("com.qihoo360.launcher.main"), 0);
    }

    /** The installed launcher's version code, or -1 when the launcher is absent. */
    public static int getDownloadState(Context context) {
        try {
            // Despite the method's name, the value is the launcher package's version code, not a
            // download state.
            return context.getPackageManager().getPackageInfo("com.qihoo360.launcher", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If getSystemService gives no manager, this reports no connection, the same as when no
        // network is active.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message,
            boolean indeterminate, boolean cancelable) {
        // The dialog shows at once; the caller keeps the returned dialog so it can dismiss it
        // later.
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }
}
