/*
 * Runs the launcher download off the main thread. It writes the timestamp before the request, then
 * streams the HTTP body into the upgrade folder through an MD5 digest, renewing the timestamp
 * about once a second. Once the body is written, it stores the filename and hex checksum in the
 * default preferences. A non-OK status or any exception writes no filename or checksum, but
 * message 5 still reaches the activity's handler afterwards.
 */
package unnamed;

import android.util.Log;

import net.renrira.launcher.widget.WidgetActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the launcher APK into the upgrade folder, keeping "last_downloading_timestamp" fresh
 * while it reads so that other theme apps see it as downloading. Once the file is whole, its name
 * and checksum are recorded. At the end, whole or failed, message 5 is posted.
 */
public class DownloadThread extends Thread {
    private static final String URL = "http://download.example/mzm/launcher.apk";
    private static final String FILENAME = "launcher.apk";
    final WidgetActivity activity;

    public DownloadThread(WidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            long touched = System.currentTimeMillis();
            // The timestamp is written before the request, so the app reads as downloading while
            // the connection is still opening.
            PrefUtils.putLong(activity, "last_downloading_timestamp", touched);
            HttpGet httpGet = DeviceUtils.createRequest(activity, URL, true, false);
            HttpResponse response = DeviceUtils.createHttpClient().execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                File file = PrefUtils.getFile(FILENAME);
                // The result of mkdirs is not checked. A folder that can't be made surfaces when
                // FileOutputStream opens the file, and that exception lands in the catch.
                file.getParentFile().mkdirs();
                InputStream in = response.getEntity().getContent();
                // The checksum is taken as the bytes are written, so the file isn't read again.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                OutputStream out = new DigestOutputStream(new FileOutputStream(file), digest);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        // Once a second keeps it well inside isPackageDownloading's four seconds.
                        if (System.currentTimeMillis() - touched >= 1000) {
                            touched = System.currentTimeMillis();
                            PrefUtils.putLong(activity, "last_downloading_timestamp", touched);
                        }
                    }
                } finally {
                    // Closing out flushes the file before its name and checksum are recorded.
                    out.close();
                    in.close();
                }
                PrefUtils.putString(activity, "last_downloading_filename", FILENAME);
                PrefUtils.putString(activity, "last_downloading_checksum", ChecksumUtils.hex(digest));
            }
        } catch (Exception e) {
            Log.w("Launcher.Widget", "download failed", e);
        }
        // This sits outside the try, so the handler hears of the end after success, an HTTP error
        // or an exception alike.
        WidgetActivity.getHandler(activity).sendEmptyMessage(5);
    }
}
