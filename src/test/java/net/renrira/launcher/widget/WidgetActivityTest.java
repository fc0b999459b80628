/*
 * Drives WidgetActivity under Robolectric and checks where its apply and remove buttons lead.
 * Apply can start an installed launcher, install a download whose checksum matches, offer a
 * download or an update, or report a download already running. Each test starts from an emptied
 * upgrade folder and an activity already taken through setup. Packages, action handlers, storage
 * state, connectivity and default preferences are arranged before each click, since the test
 * expects the result to follow that state. Started intents and dialogs are then read back through
 * Robolectric shadows, and StubServer runs only around the real download.
 */
package net.renrira.launcher.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.launcher.deviceadmin.R;
import com.qihoo360.launcher.deviceadmin.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ChecksumUtils;
import unnamed.PrefUtils;
import webhost.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive later lifecycle steps such as pause and resume on the same activity.
     */
    private ActivityController<WidgetActivity> controller;
    private WidgetActivity preview;

    @Before
    public void setUp() {
        // Runs before the activity is built, so an APK left by an earlier test cannot change which
        // dialog apply shows.
        TestSupport.emptyUpgradeDir();
        // setup() takes the activity through create, start and resume before any test body runs.
        controller = Robolectric.buildActivity(WidgetActivity.class).setup();
        preview = controller.get();
    }

    /** A launcher package, which answers the main action when answersMain is true. */
    private void installLauncher(boolean answersMain) {
        TestSupport.install(TestSupport.LAUNCHER, null);
        if (answersMain) {
            // Without this handler the launcher is installed but cannot be started, which is the
            // case the update dialog covers.
            TestSupport.answer("com.qihoo360.launcher.main", TestSupport.LAUNCHER, "com.qihoo360.launcher.Launcher");
        }
    }

    /**
     * Returns whatever dialog was shown last, so when apply hands off to the launcher instead, the
     * result is not meaningful and callers ignore it.
     */
    private AlertDialog apply() {
        preview.findViewById(R.id.theme_apply_single).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * Reads the latest dialog rather than one passed in, so call it right after the dialog of
     * interest appears.
     */
    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void assertStartsLauncher(Intent intent) {
        assertEquals("com.qihoo360.launcher.main", intent.getAction());
        // The default false makes a missing extra fail the check, not just a false one.
        assertTrue(intent.getBooleanExtra("EXTRA_START_FROM_EXTERNAL", false));
    }

    private void assertInstalls(File file) {
        // Takes the next queued started activity, so each call uses up one intent.
        Intent install = shadowOf(preview).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private void setTimestamp(long timestamp) {
        // commit() writes at once, so the value is already stored when the next click reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_downloading_timestamp", timestamp).commit();
    }

    @Test
    public void previewShowsTheThemeFullScreen() {
        assertTrue((preview.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(app.getString(R.string.app_name), ((TextView) preview.findViewById(R.id.theme_name)).getText().toString());
        assertEquals(app.getString(R.string.author), ((TextView) preview.findViewById(R.id.theme_info)).getText().toString());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.theme_preview)).getDrawable();
        // Integer math multiplies before dividing, so a 481-pixel display expects 481*75/100 = 360
        // pixels, with the fraction dropped.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels * 75 / 100, image.getBitmap().getWidth());
    }

    @Test
    public void openingWithALauncherHandsOffToIt() {
        installLauncher(true);
        // Only create() runs here, so the hand-off and finish must already happen during onCreate.
        WidgetActivity opened = Robolectric.buildActivity(WidgetActivity.class).create().get();
        assertStartsLauncher(shadowOf(opened).getNextStartedActivity());
        assertTrue(opened.isFinishing());
    }

    @Test
    public void applyStartsAnInstalledLauncher() {
        installLauncher(true);
        apply();
        assertStartsLauncher(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void applyInstallsOnlyAVerifiedDownload() throws Exception {
        File file = new File(TestSupport.emptyUpgradeDir(), "launcher.apk");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // This checksum does not match the three bytes written above, so apply must show the
        // download dialog instead of installing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("last_downloading_filename", "launcher.apk")
                .putString("last_downloading_checksum", "0123456789abcdef0123456789abcdef").commit();
        assertEquals(app.getString(R.string.download_launcher), title(apply()));

        // Now the stored checksum equals the file's MD5, so the same file is expected to be
        // installed.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("last_downloading_checksum", ChecksumUtils.md5(file)).commit();
        apply();
        assertInstalls(file);
        // -1 is the default for a missing key, so this checks that a "time" value was stored when
        // installing.
        assertNotEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getLong("time", -1));
    }

    @Test
    public void applyOffersADownloadAnUpdateOrWaitsForARunningOne() {
        AlertDialog dialog = apply();
        assertEquals(app.getString(R.string.download_launcher), title(dialog));
        assertEquals(app.getString(R.string.download_launcher_msg), message());
        assertEquals(app.getString(R.string.theme_begin_download), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // A timestamp four seconds old no longer counts as a running download; a fresh one does.
        setTimestamp(System.currentTimeMillis() - 4000);
        installLauncher(false);
        // A stale timestamp, plus a launcher that is installed but cannot be started, gives the
        // update dialog.
        assertEquals(app.getString(R.string.update_launcher), title(apply()));
        setTimestamp(System.currentTimeMillis());
        dialog = apply();
        assertEquals(app.getString(R.string.is_downloading), title(dialog));
        assertEquals(app.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // After OK the test expects the downloading flag to be cleared.
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(WidgetActivity.isDownloading(preview));
    }

    @Test
    public void downloadNeedsWritableStorageAndAConnection() {
        // Storage is left in Robolectric's default state here, and the download must refuse it
        // without setting the downloading flag.
        TestSupport.press(apply(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.download_error_not_writeable), message());
        assertFalse(WidgetActivity.isDownloading(preview));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted now, so the missing active network is the only thing that can stop
        // the download.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestSupport.press(apply(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.download_checking_connection_failed), message());
        assertFalse(WidgetActivity.isDownloading(preview));
    }

    @Test
    public void downloadFetchesTheLauncherForApply() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Serves the test APK on ports 80 and 443. The finally block stops it even when an
        // assertion fails, so later tests can bind those ports.
        StubServer server = new StubServer(80, 443, TestSupport.LAUNCHER_APK);
        try {
            TestSupport.press(apply(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(preview.progressDialog.isShowing());
            // Waits for the flag to drop, not for a fixed time, so a slow transfer still passes.
            TestSupport.idleUntil(() -> !WidgetActivity.isDownloading(preview));
        } finally {
            server.stop();
        }
        assertFalse(preview.progressDialog.isShowing());
        File file = PrefUtils.getFile("launcher.apk");
        // The saved file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(TestSupport.LAUNCHER_APK.toPath()), Files.readAllBytes(file.toPath()));
        // The finished download must leave a file and a checksum that apply accepts, so the next
        // click installs.
        apply();
        assertInstalls(file);
    }

    @Test
    public void resumeShowsTheProgressAgainWhileDownloading() {
        // Sets the flag directly, so no real transfer is needed.
        WidgetActivity.setDownloading(preview, true);
        controller.pause();
        // The test expects pausing to drop the dialog reference completely.
        assertNull(preview.progressDialog);
        controller.resume();
        // The looper is idled before the check, which lets the dialog return through queued work
        // and not only from inside resume.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.progressDialog.isShowing());
    }

    @Test
    public void removeAsksToUninstallThisApp() {
        preview.findViewById(R.id.theme_remove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.theme_confirm_remove), message());
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent delete = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete intent must target this app's own package URI.
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }
}
