package com.lanvitia.ssbp.lite.push;

import android.content.Context;

import com.lanvitia.ssbp.lite.SSBPScannerManager;

import org.json.JSONObject;

/**
 * Helpers for SSBPNotification.
 */
public class SSBPNotificationUtil {

	/**
	 * True unless the app's process is in the foreground.
	 */
	public static boolean isAppIsInBackground(Context context) {
		return !SSBPScannerManager.getInstance(context).checkForeground();
	}

	/**
	 * null for null or text that is not a JSON object.
	 */
	public static JSONObject StringToJsonObject(String data) {
		if (data == null) return null;
		try {
			return new JSONObject(data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A push has been opened: the app's notifications, which make its badge, are read.
	 */
	public static void checkBadge(Context context, String pushId) {
		SSBPNotification.getInstance().clearAllNotification(context);
	}
}
