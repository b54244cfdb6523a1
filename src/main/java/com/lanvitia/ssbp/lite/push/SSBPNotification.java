/*
 * Builds Android notifications for pushed and local messages and routes push payloads to ad
 * loading or campaign fetching. Remote data enters through onMessageReceived, which records the
 * target activity class and resource ids on the shared singleton, then sendNotification chooses:
 * in the background a local message is posted while a remote one is saved for
 * onPushReceivedFromSilent; in the foreground a message with title and body is posted, otherwise
 * it is handled at once. Posted notifications carry the data as JSON under EXTRA_DATA, which the
 * foreground and background receivers parse back and send through onLoadPush, where type "ad"
 * loads ads and anything else fetches a push campaign. onMessageReceived must run before anything
 * can be posted, because a null target class stops sendNotification.
 */
package com.lanvitia.ssbp.lite.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.lite.SSBPScannerManager;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SSBPNotification {

	static final String TAG = SSBPNotification.class.getSimpleName() + " - ";

	public static final String EXTRA_DATA = "SSBPDataPush";
	/**
	 * Created lazily by getInstance; the fields below, written by onMessageReceived, persist
	 * across all later calls through the singleton.
	 */
	private static SSBPNotification instance = null;
	/**
	 * Activity opened by posted notifications; only onMessageReceived sets it, and while it is
	 * null sendNotification returns at once.
	 */
	private Class<?> mClass;

	/**
	 * Resource ids stay 0 until onMessageReceived supplies them; the small icon and the channel
	 * name and description are read from these.
	 */
	private int res_id_icon_app = 0;
	private int res_id_string_app_name = 0;
	private int res_id_icon_notification = 0;

	private int notificationColor = Color.BLUE;

	public static SSBPNotification getInstance() {
		if (instance == null) {
			instance = new SSBPNotification();
		}
		return instance;
	}

	private SSBPNotification() {

	}

	/**
	 * Stores the display settings first, even when the message is then dropped. A message is
	 * handled only if its data map is non-empty, SSBPSdkIF.CloudMessageType is 2 and push is
	 * turned on; otherwise the method returns.
	 */
	public void onMessageReceived(final Context context, String title, String body, Map<String, String> dataReceived, Class<?> targetClass, int icon_app, int string_app_name, int icon_notification, int color) {
		mClass = targetClass;
		res_id_icon_app = icon_app;
		res_id_string_app_name = string_app_name;
		res_id_icon_notification = icon_notification;
		notificationColor = color;

		Map<String, String> data;
		if (dataReceived != null && dataReceived.size() > 0) {
			if (SSBPSdkIF.CloudMessageType.intValue() != 2) {
				return;
			}

			// Set Push
			boolean isPush = SSBPSdkIF.getInstance(context).getPush();
			if (!isPush) {
				return;
			}

			data = new HashMap<>();

			// data becomes the caller's own map, so the title and body puts below write into the
			// map that was passed in.
			if (dataReceived.size() > 0) {
				data = dataReceived;
			}
		} else {
			return;
		}

		if (title != null && title.trim().length() > 0) {
			data.put("title", title);
		}

		if (body != null && body.trim().length() > 0) {
			data.put("body", body);
		}

		Log.e("SSBP_SDK", TAG + "onMessageReceived - data=" + data);
		// false marks this as a remote message, which in the background is saved for later instead
		// of posted.
		sendNotification(context, data, false);
	}

	/**
	 * Posted only when SSBPSdkIF reports notifications in use; the public sendNotification below
	 * skips that check. Both always put title and body keys, even null ones, so in the foreground
	 * they always post rather than being handled directly.
	 */
	public void sendLocalNotification(Context context, String title, String message, String typeScreen) {
		LogUtil.e(TAG + "sendLocalNotification - title=" + title + " - message=" + message + " - typeScreen=" + typeScreen);
		Map<String, String> data = new HashMap<>();
		data.put("title", title);
		data.put("body", message);
		data.put("typeScreen", typeScreen);

		if (SSBPSdkIF.getInstance(context).getUseNotification()) {
			sendNotification(context, data, true);
		}
	}

	public void sendNotification(Context context, String title, String message, String typeScreen) {
		LogUtil.e(TAG + "sendNotification - title=" + title + " - message=" + message + " - typeScreen=" + typeScreen);
		Map<String, String> data = new HashMap<>();
		data.put("title", title);
		data.put("body", message);
		data.put("typeScreen", typeScreen);
		sendNotification(context, data, true);
	}

	// Clear all Notification...
	public void clearAllNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	// ========== Function's UTIL
	private void sendNotification(Context context, Map<String, String> data, boolean isLocalPush) {
		Log.e("SSBP_SDK", TAG + "sendNotification - data=" + data + " - mClass=" + mClass);
		try {
			// Needs onMessageReceived to have run first; until then even local notifications are
			// dropped without a trace beyond the log.
			if (mClass == null) { return; }

			// App is in background
			if (SSBPNotificationUtil.isAppIsInBackground(context)) {
				LogUtil.e(TAG + "sendNotification - isAppIsInBackground - isLocalPush=" + isLocalPush);
				if (isLocalPush) {
					createPushNotification(context, data);
				} else {
					// Only pushId, type, adType and adSize are kept, and each save overwrites the
					// previous one, so only the latest background remote push waits for
					// onPushReceivedFromSilent.
					savePushSilent(context, data);
				}
			} else { // App is in foreground
				LogUtil.e(TAG + "sendNotification - isAppIsInForeground");
				// A remote message lacking title or body in the foreground is handled at once
				// through showForeGroundPush and shows nothing.
				if (data.containsKey("title") && data.containsKey("body")) {
					createPushNotification(context, data);
				} else {
					showForeGroundPush(context, data);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void createPushNotification(Context context, Map<String, String> data) {
		// create intent
		Intent intent = new Intent(context, mClass);
		// The whole data map goes in as one JSON string under EXTRA_DATA;
		// onPushReceivedFromForeGround and onPushReceivedFromBackGround parse it back.
		JSONObject dataPush = new JSONObject(data);
		intent.putExtra(EXTRA_DATA, dataPush.toString());
		LogUtil.e(TAG + "createPushNotification");

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		int notifId = getNotifyId();
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		long[] pattern = {500, 500, 500, 500, 500};

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Re-creating a channel with an existing id keeps the settings already on it, so the
		// importance and vibration below take effect only when the channel is first created.
		String CHANNEL_ID = "4565";

		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getResources().getString(res_id_string_app_name) + " notification";
			String Description = context.getResources().getString(res_id_string_app_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mChannel.setDescription(Description);
			mChannel.enableLights(true);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			notificationManager.createNotificationChannel(mChannel);
		}

		Notification.Builder builder = new Notification.Builder(context);

		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setWhen(System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(res_id_icon_notification);
			builder.setColor(notificationColor);
		} else {
			builder.setSmallIcon(res_id_icon_app);
		}

		builder.setContentTitle(data.get("title"));
		builder.setContentText(data.get("body"));
		builder.setAutoCancel(true);
		builder.setVibrate(pattern);
		builder.setSound(defaultSoundUri);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(CHANNEL_ID);
		}

		// Using notifId as the request code with FLAG_CANCEL_CURRENT keeps each notification's
		// PendingIntent, and so its JSON extra, apart from others with a different id;
		// FLAG_IMMUTABLE stops the intent being changed after it is handed over.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(contentIntent);
		notificationManager.notify(notifId, builder.build());
	}

	private int getNotifyId() {
		Calendar cl = GregorianCalendar.getInstance();
		// Packs day of month and time into one int: the 7th at 13:45:09 formats as "07134509" and
		// parses to 7134509. The largest value, 31235959, fits in an int; two posts within the
		// same second share an id, so the later replaces the earlier.
		return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.JAPAN).format(cl.getTime()));
	}

	// Load Repository
	private void showForeGroundPush(Context context, Map<String, String> data) {
		String pushId = data.get("pushId");
		String type = data.get("type");
		String adType = data.get("adType");
		String adSize = data.get("adSize");

		// A null type does nothing; "ad" in any case loads ads for the push, and every other type
		// fetches a push campaign by pushId.
		if (type != null) {
			if (type.equalsIgnoreCase("ad")) {
				// Load Ads
				SSBPAdsManager.getInstance(context).loadAdsByPush(pushId, adType, adSize);
			} else {
				SSBPScannerManager.getInstance(context).getPushCampaign(pushId);
			}
		}
	}

	private void savePushSilent(Context context, Map<String, String> data) {
		LogUtil.e(TAG + "savePushSilent - data=" + data);
		try {
			// loadPushSilent rebuilds this same key, so the two must change together.
			String keys = context.getPackageName() + "KEY_DATA_PUSH_SILENT";

			if (data != null) {
				String pushId = data.get("pushId");
				String type = data.get("type");
				String adType = data.get("adType");
				String adSize = data.get("adSize");

				JSONObject dataPush = new JSONObject();

				dataPush.put("pushId", pushId);
				dataPush.put("type", type);
				dataPush.put("adType", adType);
				dataPush.put("adSize", adSize);

				SSBPUtility.storeString(context, dataPush.toString(), keys);
			} else {
				// Null data stores an empty string, which loadPushSilent treats as nothing saved.
				SSBPUtility.storeString(context, "", keys);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private JSONObject loadPushSilent(Context context) {
		try {
			String keys = context.getPackageName() + "KEY_DATA_PUSH_SILENT";
			String data = SSBPUtility.storeString(context, keys);
			if (data != null && data.trim().length() > 0) {
				LogUtil.e(TAG + "loadPushSilent - data=" + data);
				return SSBPNotificationUtil.StringToJsonObject(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public void onPushReceivedFromSilent(Context context) {
		JSONObject data = loadPushSilent(context);
		try {
			if (data != null && data.length() > 0) {
				Log.e("SSBP_SDK", TAG + "onPushReceivedFromSilent - data=" + data);
				// optString yields "" rather than null for a missing key, so the type check tests
				// length, not just null.
				String pushId = data.optString("pushId");
				String type = data.optString("type");
				String adType = data.optString("adType");
				String adSize = data.optString("adSize");

				// check data
				if (type != null && type.trim().length() > 0) {
					if (type.equalsIgnoreCase("ad")) {
						// Load Ads
						SSBPAdsManager.getInstance(context).loadAdsByPush(pushId, adType, adSize);
					}
					else {
						SSBPScannerManager.getInstance(context).getPushCampaign(pushId);
					}

					// clear saved push silent ..
					savePushSilent(context, null);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onPushReceivedFromForeGround(Context context, Intent intent) {
		String data = intent.getStringExtra(EXTRA_DATA);
		JSONObject dataPush = SSBPNotificationUtil.StringToJsonObject(data);
		Log.e("SSBP_SDK", TAG + "onPushReceivedFromForeGround - dataPush=" + dataPush);
		if (dataPush != null) {
			onLoadBundleData(context, dataPush);
		}
	}

	// ========== Function's SDK IF
	public void onPushReceivedFromBackGround(Activity activity, Bundle savedInstanceState) {
		// A null saved state means a fresh launch, so the push comes from the launch intent's
		// extras; otherwise the activity is being recreated and the data comes from its saved
		// state.
		if (savedInstanceState == null) {
			// app opened by tap push in background, get extras from Intent
			Bundle extras = activity.getIntent().getExtras();
			Log.e("SSBP_SDK", TAG + "onPushReceivedFromBackGround - extras=" + extras);
			if (extras != null) {
				try {
					String data = extras.getString(EXTRA_DATA);
					Log.e("SSBP_SDK", TAG + "onPushReceivedFromBackGround - data=" + data);
					// Notifications built by this class carry EXTRA_DATA and load without a badge
					// check; without it the push fields are read as separate extras, and the badge
					// is checked when pushId is present.
					if (data != null && data.trim().length() > 0) {
						JSONObject dataPush = SSBPNotificationUtil.StringToJsonObject(data);
						if (dataPush != null) {
							onLoadBundleData(activity, dataPush);
						}
					} else {
						String pushId = extras.getString("pushId");
						String type = extras.getString("type");
						String adType = extras.getString("adType");
						String adSize = extras.getString("adSize");

						if (pushId != null) {
							SSBPNotificationUtil.checkBadge(activity, pushId);
						}

						onLoadPush(activity, pushId, type, adType, adSize);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// restored instance, read push data from the saved state
			String data = savedInstanceState.getString(EXTRA_DATA);
			if (data == null) {
				data = savedInstanceState.getString("saveSSBPDataPush");
			}
			LogUtil.e(TAG + "onPushReceivedFromBackGround - data=" + data);
			// check data
			if(data != null){
				JSONObject dataPush = SSBPNotificationUtil.StringToJsonObject(data);
				try {
					if (dataPush != null) {
						SSBPNotificationUtil.checkBadge(activity, dataPush.optString("pushId"));
						onLoadBundleData(activity, dataPush);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// ========== Command Notification
	private void onLoadBundleData(Context context, JSONObject data) {
		try {
			// optString turns a missing type into "", so onLoadPush takes the campaign branch for
			// it rather than doing nothing.
			String pushId = data.optString("pushId");
			String type = data.optString("type");
			String adType = data.optString("adType");
			String adSize = data.optString("adSize");

			onLoadPush(context, pushId, type, adType, adSize);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void onLoadPush(Context context, String pushId, String type, String adType, String adSize) {
		Log.e("SSBP_SDK", TAG + "onLoadPush - context=" + context
				+ " - pushId=" + pushId
				+ " - type=" + type
				+ " - adType=" + adType
				+ " - adSize=" + adSize);
		// Only a null type, possible from the separate-extras path, skips loading; an empty string
		// still falls through to getPushCampaign.
		if (type != null) {
			if (type.equalsIgnoreCase("ad")) {
				// Load Ad
				SSBPAdsManager.getInstance(context).loadAdsByPush(pushId, adType, adSize);
			}
			else {
				SSBPScannerManager.getInstance(context).getPushCampaign(pushId);
			}
		}
	}

	private void initializeFirebaseApp(Context context) {
		try {
			if (!isMainProcess(context)) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Checks is main process.
	 */
	private boolean isMainProcess(Context context) {
		boolean isMainProc = false;
		if (null == context) {
			isMainProc = true;
		}

		return isMainProc;
	}
}
