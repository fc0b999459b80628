/*
 * Posts the survey answers to a feedback server on a background thread. postFeedback builds a JSON
 * object with device details, the app version, the monitor's pendingAction and selectedReason, and
 * the indexes of ticked reasons. It sends that JSON as a form-encoded field named "feedback".
 * Progress is published once, just before the request runs, and onProgressUpdate uses it to close
 * the monitor on the UI thread. The result is true only when the server answers HTTP 200.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.qihoo360.launcher.deviceadmin.LauncherUninstallMonitor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTask extends AsyncTask<Void, Integer, Boolean> {
	private final Activity activity;
	/**
	 * The monitor is read for survey state and finished from onProgressUpdate.
	 */
	final LauncherUninstallMonitor monitor;

	public FeedbackTask(LauncherUninstallMonitor monitor, Activity activity) {
		super();
		this.monitor = monitor;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		try {
			// Any exception from building or sending the request ends here, and the task returns
			// false.
			return postFeedback(activity,
					"https://feedback.example/feedbacks");
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
		super.onProgressUpdate(value);
		// Runs on the UI thread once, in response to publishProgress(0), so the survey closes
		// while the request is still under way.
		monitor.finish();
	}

	@Override
	protected void onPostExecute(Boolean succeed) {
	}

	private Boolean postFeedback(Context context, String url) throws IOException {
		JSONObject json = buildFeedbackJson(context);

		HttpClient httpClient = DeviceUtils.createHttpClient();
		HttpPost httpPost = DeviceUtils.createRequest(context, url,
				false, false);

		// Called after the client and request exist but before the body is built and sent.
		publishProgress(0);

		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		NameValuePair nameValuePair = new BasicNameValuePair("feedback",
				json.toString());
		params.add(nameValuePair);

		// UTF-8 encoding keeps non-ASCII text in the JSON intact inside the form body.
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		httpPost.setEntity(entity);
		httpPost.getParams().setParameter("http.protocol.content-charset",
				HTTP.UTF_8);
		try {
			HttpResponse response = httpClient.execute(httpPost);

			// Only 200 counts as success, so a 201 or a redirect returns false.
			return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
		} finally {
			// Closes the client's connection, which the unread response would otherwise hold open.
			httpClient.getConnectionManager().shutdown();
		}
	}

	private JSONObject buildFeedbackJson(Context context) {
		// Only the application context is used from here, so the device and package lookups do not
		// depend on the activity.
		context = context.getApplicationContext();

		JSONObject json = new JSONObject();

		// If a lookup throws, the keys added so far are kept and the partial object is still
		// returned.
		try {
			JSONObject device = new JSONObject();
			putIfNotNull(device, "deviceId", DeviceUtils.getDeviceId(context));
			putIfNotNull(device, "androidVersion",
					DeviceUtils.getOsVersion(context));
			putIfNotNull(device, "model", DeviceUtils.getModel(context));
			putIfNotNull(device, "manufacturer",
					DeviceUtils.getManufacturer(context));
			putIfNotNull(device, "resolution", DeviceUtils.getScreenResolution(context));

			String packageName = context.getPackageName();
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			String versionName = pkgInfo != null ? pkgInfo.versionName : null;
			putIfNotNull(json, "appName", "com.qihoo360.launcher");
			putIfNotNull(json, "appVersion", versionName);
			putIfNotNull(json, "device", device);
			// Joins pendingAction and selectedReason around a fixed label, and either one shows as
			// -1 if it was never set.
			putIfNotNull(json, "message", LauncherUninstallMonitor.getPendingAction(monitor) + " lite弹出框选择： "
					+ LauncherUninstallMonitor.getSelectedReason(monitor));
			// Left out when no reason is ticked, because buildSelectedReasons then returns null.
			putIfNotNull(json, "messageDesc", buildSelectedReasons());

			JSONArray jArr = new JSONArray();
			jArr.put("卸载调查4");
			putIfNotNull(json, "subModel", jArr);
		} catch (Exception e) {
		}

		return json;
	}

	/**
	 * Lists ticked indexes in ascending order: flags false, true, false, true give "1,3", and no
	 * ticked flags give null.
	 */
	private String buildSelectedReasons() {
		String reasons = null;
		for (int i = 0; i < LauncherUninstallMonitor.getSelectedFlags(monitor).size(); i++) {
			if (LauncherUninstallMonitor.getSelectedFlags(monitor).get(i)) {
				if (reasons == null) {
					reasons = String.valueOf(i);
				} else {
					reasons += ("," + i);
				}
			}
		}
		return reasons;
	}

	/**
	 * Null values are skipped, so their keys are absent rather than present with a null value.
	 */
	private void putIfNotNull(JSONObject json, String key, Object obj)
			throws JSONException {
		if (obj != null) {
			json.put(key, obj);
		}
	}
}
