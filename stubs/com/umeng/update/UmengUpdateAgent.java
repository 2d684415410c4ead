/*
 * Replacement for the Umeng update SDK and its server. The update source is the URL in the
 * system property "umeng.update.url" (a file on this machine will do), a JSON object
 * {"version_code": 2, "version": "1.1", "update_log": "..."} for the newest release.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class UmengUpdateAgent {
	private static final int TIMEOUT_MILLIS = 5000;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Checks at once, on the calling thread. With the popup on, an update shows the agent's
	 * dialog; every result goes to the listener.
	 */
	public static void forceUpdate(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
			returned(2, null);
			return;
		}
		JSONObject release;
		int versionCode;
		try {
			URLConnection connection = new URL(System.getProperty("umeng.update.url")).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try (InputStream in = connection.getInputStream()) {
				release = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			returned(3, null);
			return;
		}
		UpdateResponse response = new UpdateResponse(release.optString("version"),
				release.optString("update_log"));
		if (release.optInt("version_code") <= versionCode) {
			returned(1, response);
		} else {
			if (updateAutoPopup) {
				new AlertDialog.Builder(context).setTitle(response.version)
						.setMessage(response.updateLog).setPositiveButton(android.R.string.ok, null).show();
			}
			returned(0, response);
		}
	}

	private static void returned(int updateStatus, UpdateResponse response) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(updateStatus, response);
		}
	}
}
