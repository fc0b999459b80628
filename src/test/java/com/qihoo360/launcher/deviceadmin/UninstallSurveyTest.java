/*
 * Tests the launcher uninstall survey end to end under the HTTP client runner. It covers which
 * package removals open the survey, how other apps' survey ranks take it over, and the reason
 * list. It also covers the one-more-time button with and without a cached APK, the confirm
 * dialog's two buttons, and the JSON feedback a stub server receives. Each test starts with an
 * empty upgrade folder and a fresh survey activity. Results are read from shadow-recorded activity
 * starts, from the survey's state through static accessors, and from the server.
 */
package com.qihoo360.launcher.deviceadmin;

import static com.qihoo360.launcher.deviceadmin.TestSupport.LAUNCHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import webhost.StubServer;

@RunWith(TestSupport.HttpClientRunner.class)
public class UninstallSurveyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LauncherUninstallMonitor survey;

    @Before
    public void setUp() {
        TestSupport.emptyUpgradeDir();
        // The folder is cleared first, so an APK left by an earlier test can't change which path
        // the button takes.
        survey = Robolectric.setupActivity(LauncherUninstallMonitor.class);
    }

    private void removed(String packageName, boolean replacing) throws Exception {
        // EXTRA_REPLACING set to true marks the removal as part of an update.
        TestSupport.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    private void offerSurvey(String packageName, int rank) {
        Bundle metaData = new Bundle();
        // The rank goes into application meta-data under the survey action's name, and the app is
        // made to answer that action.
        metaData.putInt("com.qihoo360.launcher.uninstallsurvey", rank);
        TestSupport.install(packageName, metaData);
        TestSupport.answer("com.qihoo360.launcher.uninstallsurvey", packageName, packageName + ".Survey");
    }

    private boolean surveyOpened() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Only a start of the survey activity counts. getNextStartedActivity also consumes the
        // recorded start, so each call checks one removal.
        return next != null && LauncherUninstallMonitor.class.getName().equals(next.getComponent().getClassName());
    }

    private ListView reasons() {
        // The reason list is the first child of contentPanel.
        return (ListView) ((android.view.ViewGroup) survey.findViewById(R.id.contentPanel)).getChildAt(0);
    }

    private AlertDialog confirmDialog() {
        // The negative button opens the confirm dialog, which the test then reads back as the
        // latest alert dialog.
        survey.findViewById(R.id.button_negative).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void onlyTheLaunchersRemovalOpensTheSurvey() throws Exception {
        removed("com.example.other", false);
        removed(LAUNCHER, true);
        // Neither another package's removal nor a replacing removal of the launcher starts
        // anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        removed(LAUNCHER, false);
        assertTrue(surveyOpened());
    }

    @Test
    public void anotherAppRankedHigherOrWinningTheTieAtFourShowsTheSurveyInstead() throws Exception {
        // Rank 3 is too low to take over, so the survey still opens.
        offerSurvey("com.example.low", 3);
        removed(LAUNCHER, false);
        assertTrue(surveyOpened());
        // At rank 4 this package loses the tie, so the survey still opens.
        offerSurvey("com.zzz.survey", 4);
        removed(LAUNCHER, false);
        assertTrue(surveyOpened());
        // At rank 4 this package wins the tie. Installed packages stay for the rest of the test,
        // so the survey stays closed from here on.
        offerSurvey("com.example.tie", 4);
        removed(LAUNCHER, false);
        assertFalse(surveyOpened());
        offerSurvey("com.example.high", 5);
        removed(LAUNCHER, false);
        assertFalse(surveyOpened());
    }

    @Test
    public void surveyShowsItsReasonsAndTogglesThem() {
        assertEquals(app.getString(R.string.launcher_uninstall_activity_title),
                ((TextView) survey.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.launcher_uninstall_one_more_time),
                ((TextView) survey.findViewById(R.id.button_positive)).getText().toString());
        assertEquals(app.getString(R.string.launcher_uninstall_confirm),
                ((TextView) survey.findViewById(R.id.button_negative)).getText().toString());
        ListView list = reasons();
        // Seven reasons, and the last row (position 6) shows reason7.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.launcher_uninstall_reason7),
                ((TextView) list.getAdapter().getView(6, null, list)).getText().toString());

        // Clicking the same row twice flips its flag on and then off again; position and id are
        // both 2.
        list.performItemClick(null, 2, 2);
        assertTrue(LauncherUninstallMonitor.getSelectedFlags(survey).get(2));
        list.performItemClick(null, 2, 2);
        assertFalse(LauncherUninstallMonitor.getSelectedFlags(survey).get(2));
    }

    @Test
    public void oneMoreTimeInstallsACachedLauncherApkAndCloses() throws Exception {
        // A file named launcher.apk in the upgrade folder counts as a cached launcher.
        File apk = new File(TestSupport.emptyUpgradeDir(), "launcher.apk");
        Files.copy(TestSupport.LAUNCHER_APK.toPath(), apk.toPath());
        survey.findViewById(R.id.button_positive).performClick();
        ShadowActivity.IntentForResult install = shadowOf(survey).getNextStartedActivityForResult();
        // The installer is started for a result, with request code 1 and the cached file's URI as
        // data.
        assertEquals(1, install.requestCode);
        assertEquals(Uri.fromFile(apk), install.intent.getData());
        // The pending action is 0 here, against -1 when the button started nothing.
        assertEquals(0, LauncherUninstallMonitor.getPendingAction(survey));
        // Finishing happens later, so the test polls instead of checking once.
        TestSupport.idleUntil(survey::isFinishing);
    }

    @Test
    public void oneMoreTimeWithoutACachedApkOpensTheDownloadPage() throws Exception {
        survey.findViewById(R.id.button_positive).performClick();
        Intent page = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Without a cached file, the button opens the launcher's download address in a VIEW
        // intent.
        assertEquals("http://download.example/mzm/launcher.apk", page.getDataString());
        TestSupport.idleUntil(survey::isFinishing);
    }

    @Test
    public void oneMoreTimeDoesNothingWhileTheLauncherIsInstalled() {
        // With the launcher package installed, the button does nothing: no start is recorded, the
        // pending action stays -1, and the activity does not finish.
        TestSupport.install(LAUNCHER, null);
        survey.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(survey).getNextStartedActivity());
        assertEquals(-1, LauncherUninstallMonitor.getPendingAction(survey));
        assertFalse(survey.isFinishing());
    }

    @Test
    public void confirmDialogSwallowsSearchAndNoThanksSendsReasonZero() throws Exception {
        AlertDialog dialog = confirmDialog();
        assertEquals(app.getString(R.string.launcher_uninstall_try_lite_cancel),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // dispatchKeyEvent returning true means the dialog consumed the search key, and the dialog
        // still shows.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertTrue(dialog.isShowing());

        // The positive button records reason 0, and the survey then finishes.
        TestSupport.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, LauncherUninstallMonitor.getSelectedReason(survey));
        TestSupport.idleUntil(survey::isFinishing);
    }

    @Test
    public void tryItOpensTheLatestVersionAndSendsReasonOne() throws Exception {
        // The negative button opens a VIEW page, records reason 1 and finishes the survey.
        TestSupport.press(confirmDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent page = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http://clients.example/clients/latest?pid=300102"));
        assertEquals(1, LauncherUninstallMonitor.getSelectedReason(survey));
        TestSupport.idleUntil(survey::isFinishing);
    }

    @Test
    public void feedbackReachesTheServerAsJson() throws Exception {
        // The stub server listens on ports 80 and 443 until finally stops it, so the sent feedback
        // lands in its list.
        StubServer server = new StubServer(80, 443, null);
        try {
            // Rows 1 and 3 are ticked, and they come back in messageDesc as "1,3".
            reasons().performItemClick(null, 1, 1);
            reasons().performItemClick(null, 3, 3);
            TestSupport.press(confirmDialog(), DialogInterface.BUTTON_POSITIVE);
            // The feedback is sent asynchronously, so the test polls until the server holds one.
            TestSupport.idleUntil(() -> !server.feedbacks.isEmpty());

            JSONObject feedback = new JSONObject(server.feedbacks.get(0));
            // The payload names the launcher package and version 1.0, and the device object
            // carries a resolution.
            assertEquals(LAUNCHER, feedback.getString("appName"));
            assertEquals("1.0", feedback.getString("appVersion"));
            assertEquals("1 lite弹出框选择： 0", feedback.getString("message"));
            assertEquals("1,3", feedback.getString("messageDesc"));
            assertEquals("卸载调查4", feedback.getJSONArray("subModel").getString(0));
            assertTrue(feedback.getJSONObject("device").has("resolution"));
        } finally {
            server.stop();
        }
    }
}
