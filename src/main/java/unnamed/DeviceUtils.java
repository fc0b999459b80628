/*
 * Static helpers for an Android app that check installed or archived packages, start an APK
 * install, convert dip to pixels, build Apache HTTP clients and requests, and read device identity
 * and screen details. Each method stands alone: none keeps state or needs to be called in any
 * order, and each works only from the Context or arguments it is given. Several device-info
 * getters catch every exception and fall back to their initial value instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DeviceUtils {
    /** 判断应用是否已经安装 */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Flags 0 asks for no extra metadata; an unknown package throws NameNotFoundException,
            // which the catch turns into false.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /** 根据apk文件路径，获得包名 */
    public static String getApkPackageName(Context context, String apkPath) {
        String packageName = null;
        File sourceFile = new File(apkPath);
        // The existence check skips parsing for a missing path; an unparsable archive gives a null
        // PackageInfo, so the result stays null in both cases.
        if (sourceFile.exists()) {
            PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (pkg != null) {
                packageName = pkg.packageName;
            }
        }
        return packageName;
    }

    /** 根据apk文件，获得版本号 */
    public static int getApkVersionCode(Context context, String apkPath) {
        // -1 is returned when the file is missing or cannot be parsed as an APK, so callers can
        // test for it.
        int versionCode = -1;
        File sourceFile = new File(apkPath);
        if (sourceFile.exists()) {
            PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (pkg != null) {
                versionCode = pkg.versionCode;
            }
        }
        return versionCode;
    }

    public static void installApk(final Activity activity, File apkFile,
            int result) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        // result is passed as the request code and comes back to the activity's onActivityResult
        // when the installer screen closes.
        activity.startActivityForResult(intent, result);

    }

    /**
     * dip转换为px
     * 
     * @param context
     * @param dipValue
     * @return
     */
    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static HttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();
        // 设置连接20秒超时
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        // socket数据传输的超时时间，设置20秒超时
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        // The 8192-byte socket buffer and the two 20-second limits apply to every request sent
        // through this client.
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, "360launcher");
        return new DefaultHttpClient(params);
    }

    /**
     * T is cast unchecked, so the caller must assign the result to HttpGet, HttpPost or a
     * supertype matching isGet; a wrong type fails with ClassCastException at the call site, not
     * here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createRequest(Context context,
            String requestUrl, boolean isGet, boolean gzip) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, networkInfo is null and the request is
        // built without a proxy.
        NetworkInfo networkInfo = manager == null ? null : manager
                .getActiveNetworkInfo();
        String host = null;
        int port = -1;
        boolean useProxy = false;
        // The system proxy is only looked up on non-Wi-Fi networks, and it is used only when both
        // a host and a positive port are set.
        if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) { // 非WIFI网络
            host = Proxy.getHost(context);
            port = Proxy.getPort(context);
            useProxy = host != null && port > 0;
        }
        T request = null;
        if (isGet) {
            request = (T) new HttpGet(requestUrl);
        } else {
            request = (T) new HttpPost(requestUrl);
        }
        if (useProxy) {
            HttpHost proxy = new HttpHost(host, port);
            // The proxy is set on the request's own params, so it applies only to this request and
            // not to the shared client.
            ConnRouteParams.setDefaultProxy(((HttpRequest) request).getParams(), proxy);
        }

        // Only the header is added here; decompressing a gzip response is left to whoever reads
        // the entity.
        if (gzip)
            ((HttpRequest) request).addHeader("Accept-Encoding", "gzip");

        return request;
    }

    /**
     * 获取IMEI值,国际移动设备识别码
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing service, is swallowed and the empty string set
            // above is returned.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * 获取android版本号
     */
    public static String getOsVersion(Context context) {
        String osVersion = "";
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {

        }
        return osVersion;
    }

    /**
     * 获取手机型号
     */
    public static String getModel(Context context) {
        String model = "";
        try {
            model = android.os.Build.MODEL;
        } catch (Exception e) {

        }
        return model;
    }

    /**
     * 获取手机制造商
     */
    public static String getManufacturer(Context context) {
        String manufacturer = "";
        try {
            manufacturer = android.os.Build.MANUFACTURER;
        } catch (Exception e) {

        }
        return manufacturer;
    }

    /**
     * 获取屏幕解析度
     */
    public static String getScreenResolution(Context context) {
        String screenResolution = "";
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            android.view.Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // The shorter side is always written first, so a 1080 by 1920 screen reports
            // "1080*1920" in portrait and in landscape.
            if (dm.widthPixels < dm.heightPixels) { // 竖屏
                screenResolution = dm.widthPixels + "*" + dm.heightPixels;
            } else {
                screenResolution = dm.heightPixels + "*" + dm.widthPixels;
            }
        } catch (Exception e) {

        }
        return screenResolution;
    }

    public final static boolean isSmallScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // w takes the longer side, so the result does not depend on orientation.
        int w = dm.widthPixels > dm.heightPixels ? dm.widthPixels
                : dm.heightPixels;
        // Returns true when the longer side is 480 pixels or fewer, e.g. 320 by 480; an 800 by 480
        // screen has w = 800 and returns false.
        if (w <= 320 || w <= 480)
            return true;
        return false;
    }
}
