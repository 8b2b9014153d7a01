// Stand-in for Umeng analytics' MobclickAgent (not served here): only what mysdk calls. Online
// parameters are a JSON object fetched from the address in the system property
// umeng.onlineconfig.url; sessions are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static JSONObject params = new JSONObject();
	private static UmengOnlineConfigureListener listener;

	public static void updateOnlineConfig(Context context) {
		final String url = System.getProperty("umeng.onlineconfig.url");
		if (url == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					JSONObject received = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					params = received;
					if (listener != null) {
						listener.onDataReceived(received);
					}
				} catch (Exception e) {
					Log.w(TAG, "online config not fetched: " + e);
				}
			}
		}).start();
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener onlineConfigureListener) {
		listener = onlineConfigureListener;
	}

	public static String getConfigParams(Context context, String key) {
		return params.optString(key);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	/**
	 * The interval is only logged and has no effect here, whereas Umeng uses it to decide when a
	 * resumed app begins a new session.
	 */
	public static void setSessionContinueMillis(long millis) {
		Log.i(TAG, "session continues " + millis + " ms");
	}
}
