/*
 * Shows a theme preview screen and routes the user either into an installed launcher or through
 * applying or downloading a theme package. On creation, unless a bool resource turns it off, the
 * activity tries to start the launcher and finish when ThemeManager reports installed themes;
 * otherwise it shows the name, author and a scaled preview bitmap. The apply button repeats that
 * launch attempt, then applies a downloaded file whose checksum matches or offers a download
 * dialog. The downloading flag, progressDialog and handler are reached by outside classes through
 * the public static accessors, and the last_downloading_* preference keys carry download state,
 * read here from this app and from other packages that answer a shared intent action.
 */
package net.renrira.launcher.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.launcher.deviceadmin.R;

import java.util.List;

import unnamed.PrefUtils;
import unnamed.ThemeLoader;
import unnamed.ThemeInstaller;
import unnamed.ThemeManager;
import unnamed.ThemeInfo;
import unnamed.DialogUtils;
import unnamed.ChecksumUtils;
import unnamed.BitmapScaler;
import unnamed.ApplyCallback;
import unnamed.ActivityHandler;
import unnamed.RemoveClickListener;
import unnamed.CancelListener;
import unnamed.DownloadThread;
import unnamed.ConfirmListener;

public class WidgetActivity extends Activity implements View.OnClickListener {
    protected int currentState = 1;

    private Button removeButton;
    private View applyButton;
    private ImageView previewImage;

    private ThemeInfo theme;

    /**
     * Holds a reference to this activity; onResume sends it message 3, and download failures or a
     * missing theme send message 5.
     */
    private Handler handler = new ActivityHandler(this);

    private boolean downloading = false; // Indicates downloading

    /**
     * Public field; onPause and onDestroy dismiss it and set it to null, and setDownloading(true)
     * replaces it.
     */
    public ProgressDialog progressDialog;

    /**
     * These static accessors let listener, thread and handler classes in another package reach
     * private state.
     */
    public static void setDownloading(WidgetActivity activity, boolean isDownloading) {
        // Goes through the private setDownloading, so the progress dialog and the timestamp reset
        // come with the flag change.
        activity.setDownloading(isDownloading);
    }

    public static void downloadTheme(WidgetActivity activity) {
        activity.downloadTheme();
    }

    public static boolean isDownloading(WidgetActivity activity) {
        return activity.downloading;
    }

    public static Handler getHandler(WidgetActivity activity) {
        return activity.handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Launcher.Widget", this + " onCreate");
        super.onCreate(savedInstanceState);

        // The && means the installed-theme check, which may start another activity and finish this
        // one, runs only when jumping is allowed; a successful launch returns before any layout is
        // set.
        if (shouldJumpOnCreate() && hasInstalledTheme()) {
            return;
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.preview);

        // initViews must come after setContentView, since it looks up views in the preview layout.
        this.initViews();

        removeButton = (Button) this.findViewById(R.id.theme_remove);
        removeButton.setOnClickListener(this);

        applyButton = this.findViewById(R.id.theme_apply_single);
        applyButton.setOnClickListener(this);

        previewImage = (ImageView) this.findViewById(R.id.theme_preview);

        int percent = this.getResources().getInteger(R.integer.scale);
        // The cast before dividing keeps the fraction: a resource value of 75 gives 0.75, where
        // integer division would give 0.
        float scale = (float) percent / 100;

        Bitmap bitmap = ThemeLoader.loadBitmap(this, this.getPackageName(), "preview/overview");
        Bitmap dest = BitmapScaler.scale(this, bitmap, scale);

        // The source bitmap is recycled after scaling; only dest goes to the image view.
        bitmap.recycle();
        previewImage.setImageBitmap(dest);
    }

    /**
     * Initialize the views.
     */
    private void initViews() {
        final TextView themeName = (TextView) this.findViewById(R.id.theme_name);
        themeName.setText(this.getStringByName("app_name"));

        final TextView themeInfo = (TextView) this.findViewById(R.id.theme_info);
        themeInfo.setText(this.getStringByName("author"));
    }

    /**
     * Checks whether a launcher is already installed in the system and, if
     * so, enters it.
     *
     * @return true if the user proceeds to the launcher, or false
     *         otherwise.
     */
    private boolean hasInstalledTheme() {
        final List<?> themes = ThemeManager.getInstalledThemes(this);
        // Installed themes only gate the launch: the list is checked for null or emptiness and not
        // inspected further.
        return this.launchLauncher(themes);
    }

    /**
     * Starts the launcher activity if the candidate list is not empty.
     *
     * @param launchers
     *            the candidates launcher list
     */
    private boolean launchLauncher(List<?> launchers) {
        if (launchers == null || launchers.isEmpty()) {
            return false;
        }

        try {
            Intent intent = null;
            // A configured activity class other than the default launcher name, compared without
            // case, is started explicitly in the package from getLauncherPackage; a missing
            // resource or that default name falls back to the implicit main action.
            String activityClassOnEnterWhenLauncherExists = getStringByName("activityClass_on_enter_when_launcher_exists");
            if ((activityClassOnEnterWhenLauncherExists != null) && !activityClassOnEnterWhenLauncherExists.equalsIgnoreCase("com.qihoo360.launcher.Launcher")) {
                intent = new Intent();
                intent.setClassName(getLauncherPackage(), activityClassOnEnterWhenLauncherExists);
            } else {
                intent = new Intent("com.qihoo360.launcher.main");
            }
            // The launcher always receives EXTRA_START_FROM_EXTERNAL, plus a second true flag when
            // a resource names one.
            intent.putExtra("EXTRA_START_FROM_EXTERNAL", true);
            String launcherExist = getExtraFlagName();
            if (launcherExist != null) {
                intent.putExtra(launcherExist, true);
            }
            this.startActivity(intent);
            // Finishing after a successful start removes the preview from the back stack; any
            // exception while building or starting the intent leaves this activity open and
            // returns false.
            this.finish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 判断是否需要直接跳转，默认为true */
    private boolean shouldJumpOnCreate() {
        Boolean bool = getBoolByName("jump_onCreat_when_launcher_exists");
        Log.d("Launcher.Widget", "jumpOnCreatWhenLauncherExists bool = " + bool);
        // Only an explicit false bool resource keeps the preview on screen when a launcher exists.
        return bool == null ? true : bool.booleanValue();
    }

    /** 获取跳转对应的pkg */
    private String getLauncherPackage() {
        String packageName = getStringByName("packageName_on_enter_when_launcher_exists");
        // With no configured package name, the explicit intent targets this app's own package.
        return packageName == null ? getPackageName() : packageName;
    }

    private String getExtraFlagName() {
        return getStringByName("extra_flag_name_when_launcher_exists");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.handler.sendEmptyMessage(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed and the reference dropped so later code, such as onClick, sees
        // no dialog; onDestroy does the same.
        DialogUtils.dismissDialog(this.progressDialog, this);
        this.progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(this.progressDialog, this);
        this.progressDialog = null;
    }

    /**
     * Handles click events from view objects in the activity.
     *
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.theme_apply_single) {
            // Any progress dialog still shown is closed before the launcher or apply flow opens
            // its own UI.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            final List<?> themes = ThemeManager.getInstalledThemes(this);
            // With installed themes the user is sent to the launcher; without them, or when the
            // launcher does not start, the download is applied or offered.
            if (themes == null || themes.isEmpty() || !this.launchLauncher(themes)) {
                this.onApplyClicked();
            }
        } else if (id == R.id.theme_remove) {
            this.showRemoveDialog();
        }
    }

    private void onApplyClicked() {
        // A verified download is applied at once; anything else leads to the download or update
        // dialog.
        boolean themeDownloadValid = isThemeDownloadValid(this);
        if (themeDownloadValid) {
            // setDownloading(false) also resets last_downloading_timestamp to -1 and dismisses the
            // progress dialog before the apply timestamp is written.
            this.setDownloading(false);

            this.saveApplyTimestamp();

            // The "-1" default cannot reach getFile here, since isThemeDownloadValid has already
            // rejected that value.
            final String filename = PrefUtils.getString(this, "last_downloading_filename", "-1");
            ThemeLoader.applyFile(this, PrefUtils.getFile(filename));
        } else {
            // Downloading counts as true if this activity's flag is set or another package
            // reported a download in the last four seconds.
            final boolean isDownloading = this.downloading || this.hasDownloaderApp();
            final boolean isDownload = (ThemeManager.getDownloadState(this) != -1);
            // Example: not downloading and a download state of 0 give the update title and message
            // with the begin-download button; a state of -1 gives the download texts; downloading
            // gives the is-downloading texts with an OK button.
            final int titleId = isDownloading ? R.string.is_downloading : isDownload ? R.string.update_launcher : R.string.download_launcher;
            final String message = isDownloading ? getString(R.string.is_downloading_msg) : isDownload ? getUpdateLauncherMessage() : getDownloadLauncherMessage();
            final String button = isDownloading ? getString(android.R.string.ok) : getString(R.string.theme_begin_download);

            // The confirm listener gets the same isDownloading value that chose the texts.
            DialogUtils.showDialog(this, getString(titleId), message, button, new ConfirmListener(this, isDownloading), new CancelListener(this));
        }
    }

    private void downloadTheme() {
        // Storage must be writable and a connection available before DownloadThread starts; either
        // failure shows an error, clears the downloading state and sends message 5.
        if (!PrefUtils.isWritable()) {
            DialogUtils.showMessage(this, getString(R.string.download_error), getString(R.string.download_error_not_writeable));
            this.setDownloading(false);
            this.handler.sendEmptyMessage(5);
        } else {
            if (!ThemeManager.isConnectionAvailable(this)) {
                DialogUtils.showMessage(this, getString(R.string.download_error), getString(R.string.download_checking_connection_failed));
                this.setDownloading(false);
                this.handler.sendEmptyMessage(5);
            } else {
                new DownloadThread(this).start();
            }
        }
    }

    /**
     * Pops up a dialog for user to confirm whether to remove the theme.
     */
    protected void showRemoveDialog() {
        // One listener instance serves both the OK and the cancel button.
        final RemoveClickListener listener = new RemoveClickListener(this);
        DialogUtils.showConfirmDialog(this, this.getString(R.string.theme_remove), this.getString(R.string.theme_confirm_remove), this.getString(android.R.string.ok), listener, this
                .getString(android.R.string.cancel), listener);
    }

    /**
     * Apply the theme status.
     *
     * @param filepath
     *            file path
     * @param context
     *            the context
     */
    private void applyTheme(String filepath, Context context) {
        final ThemeInfo theme = this.theme;
        // Without a theme set, only message 5 is sent and nothing is installed; otherwise
        // ThemeInstaller receives the theme, this activity class and an ApplyCallback carrying the
        // given context.
        if (theme == null) {
            this.handler.sendEmptyMessage(5);
            return;
        } else {
            ThemeInstaller.install(this, theme, this.getClass(), new ApplyCallback(this, theme, context));
        }
    }

    /**
     * Sets the downloading status.
     *
     * @param isDownloading
     *            <code>true</code> if the theme is being downloaded,
     *            otherwise <code>false</code>
     */
    private void setDownloading(boolean isDownloading) {
        this.downloading = isDownloading;
        // Starting a download first dismisses any existing dialog, so the earlier one is not left
        // showing when the field is replaced.
        if (isDownloading) {
            final String downloadingTip = this.getString(R.string.is_downloading);
            DialogUtils.dismissDialog(this.progressDialog, this);
            this.progressDialog = ThemeManager.showProgressDialog(this, this.getString(R.string.theme_begin_download), downloadingTip, true, true);
        } else {
            // -1 is the value isPackageDownloading treats as no recorded download.
            PrefUtils.putLong(this, "last_downloading_timestamp", -1);
            DialogUtils.dismissDialog(this.progressDialog, this);
        }
    }

    /**
     * Saves the current time as the apply timestamp.
     */
    private void saveApplyTimestamp() {
        final long now = System.currentTimeMillis();
        Log.d("Launcher.Widget", "Set apply timestamp with key time to now. [" + now + "]");
        PrefUtils.putLong(this, "time", now);
    }

    /**
     * Checks whether any installed app is downloading some theme file.
     *
     * @return true if any downloader app is downloading, or false otherwise.
     */
    private boolean hasDownloaderApp() {
        final Intent intent = new Intent("net.renrira.launcher.widget.apk_action");
        // Every activity answering this action is checked by package; the first one found
        // downloading ends the search with true.
        final List<ResolveInfo> infos = this.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            final String packageName = info.activityInfo.packageName;
            if (this.isPackageDownloading(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets whether the specified package is downloading now. A package counts
     * as downloading if it recorded a download timestamp less than four
     * seconds ago.
     *
     * @param packageName
     *            the package to be checked with
     * @return true if the specified package is downloading, or false
     *         otherwise.
     */
    private boolean isPackageDownloading(String packageName) {
        final SharedPreferences preferences = PrefUtils.getPreferences(this, packageName);
        // A package whose preferences cannot be obtained counts as not downloading.
        if (preferences == null) {
            return false;
        }
        final long lastDownloadingTimestamp = preferences.getLong("last_downloading_timestamp", -1);
        // Example: a timestamp 2500 ms old counts as downloading; one 4000 ms or older, or the -1
        // sentinel, does not.
        return (lastDownloadingTimestamp != -1 && (System.currentTimeMillis() - lastDownloadingTimestamp) < 4000);
    }

    /**
     * Returns <code>true</code> if there is a downloaded file and its
     * checksum matches with the theme downloaded.
     *
     * @param context
     *            the context to be used
     * @return whether the downloaded file matches its recorded checksum.
     */
    private static boolean isThemeDownloadValid(Context context) {
        final String checksum = PrefUtils.getString(context, "last_downloading_checksum", "-1");
        final String filename = PrefUtils.getString(context, "last_downloading_filename", "-1");
        // Both preference keys default to "-1", so a missing checksum or filename fails before any
        // file is read.
        if ("-1".equals(checksum) || "-1".equals(filename)) {
            return false;
        }
        return ChecksumUtils.verify(PrefUtils.getFile(filename), checksum);
    }

    private String getStringByName(String name) {
        final int id = this.getResources().getIdentifier(name, "string", this.getPackageName());
        // getIdentifier returns 0 when this package has no string of that name, turning an absent
        // optional resource into null.
        if (id == 0)
            return null;
        return this.getString(id);
    }

    private Boolean getBoolByName(String name) {
        final int id = this.getResources().getIdentifier(name, "bool", this.getPackageName());
        // Same lookup for a bool resource; the result is boxed so callers can tell absent (null)
        // from false.
        if (id == 0)
            return null;
        return this.getResources().getBoolean(id);
    }

    public String getDownloadLauncherMessage() {
        return this.getString(R.string.download_launcher_msg);
    }

    public String getUpdateLauncherMessage() {
        return this.getString(R.string.update_launcher_msg);
    }
}
