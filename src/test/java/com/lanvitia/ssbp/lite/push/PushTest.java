/*
 * Exercises the lite SDK's push handling with Robolectric's notification and activity manager
 * shadows and the test server. launch registers a proxy scanner listener whose only effect is to
 * append the offer ids of pushed campaigns to campaigns, and then waits for the device id. receive
 * plays a remote message into SSBPNotification as a messaging service would, turning key/value
 * pairs into the data map. Foreground and background are simulated by replacing the activity
 * manager's process list. server.received shows which pushIds the SDK asked the server about and
 * with what body.
 */
package com.lanvitia.ssbp.lite.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.SdkTestBase;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.lite.SSBPManager;
import com.lanvitia.ssbp.lite.SSBPSdkIF;
import com.lanvitia.ssbp.lite.ads.SSBPAdsBanner;
import com.lanvitia.ssbp.lite.ads.SSBPAdsInterstitial;
import com.lanvitia.ssbp.lite.ads.SSBPAdsPopup;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFScannerListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PushTest extends SdkTestBase {
    /**
     * Offer ids from every ssbpScannerPushCampaign callback, in arrival order. Tests compare it as
     * a whole list, so both the order and any repeats matter.
     */
    private final List<String> campaigns = new ArrayList<>();

    /** App launch, as an app starts the SDK; pushes are answered for the device it gets. */
    @SuppressWarnings("unchecked")
    private void launch() {
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        // A dynamic proxy implements the listener. Only the push campaign callback does anything,
        // and every other method is accepted and returns null.
        sdk.setScannerListener((SSBPSdkIFScannerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SSBPSdkIFScannerListener.class}, (p, m, a) -> {
                    // a[0] is cast unchecked to a list of offers, which is the warning the
                    // annotation on launch suppresses.
                    if (m.getName().equals("ssbpScannerPushCampaign"))
                        for (SSBPOffer o : (List<SSBPOffer>) a[0]) campaigns.add(o.getOfferId());
                    return null;
                }));
        sdk.applicationNewActive();
        // The device id is filled asynchronously, so the condition is polled until it is non-empty
        // instead of being read once.
        waitFor("device id", () -> !TextUtils.isEmpty(SSBPManager.getInstance(app).getDeviceId()));
    }

    /** The app's messaging service hands a remote message on. */
    private void receive(String title, String body, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // keyValues alternate key and value, e.g. ("pushId","push-1","type","campaign") gives
        // {pushId=push-1, type=campaign}. An odd count throws ArrayIndexOutOfBoundsException when
        // reading the value for the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // Activity.class is what the notification opens, and stat_notify_chat ends up as its small
        // icon, as the first test checks.
        SSBPNotification.getInstance().onMessageReceived(app, title, body, data, Activity.class,
                android.R.drawable.ic_dialog_info, android.R.string.untitled, android.R.drawable.stat_notify_chat, Color.RED);
    }

    private List<Notification> notifications() {
        // Lists what Robolectric's NotificationManager shadow currently holds, so notifications
        // removed by clearAllNotification no longer appear.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<String> titles() {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return notifications().stream().map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                .collect(Collectors.toList());
    }

    private List<String> pushIdsSent(String endpoint) {
        // Each recorded request body for the endpoint contributes its pushId, oldest first. A body
        // without pushId would throw a NullPointerException here.
        return server.received("/v1/ssbp/" + endpoint).stream().map(r -> r.get("pushId").getAsString())
                .collect(Collectors.toList());
    }

    private void setInBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        // IMPORTANCE_CACHED marks the app's process as background and IMPORTANCE_FOREGROUND as
        // foreground. The process is matched by the package name.
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // setProcesses replaces the whole list, so the app's process is the only one reported.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void foregroundMessagePostsNotificationCarryingThePushData() throws Exception {
        launch();
        receive("Sale", "Today only", "pushId", "push-1", "type", "campaign");

        Notification n = notifications().get(0);
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today only", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.stat_notify_chat, n.getSmallIcon().getResId());
        assertTrue("Android 12 requires a mutability flag", shadowOf(n.contentIntent).isImmutable());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), open.getComponent().getClassName());
        // EXTRA_DATA carries the message's data map serialised as JSON text.
        JSONObject pushData = new JSONObject(open.getStringExtra(SSBPNotification.EXTRA_DATA));
        assertEquals("push-1", pushData.getString("pushId"));
        assertEquals("campaign", pushData.getString("type"));
    }

    @Test
    public void openingAPushCampaignHandsItsOffersToTheApp() throws Exception {
        launch();
        receive("Sale", "Today only", "pushId", "push-1", "type", "campaign");
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

        // The activity is started with the notification's saved intent, as a tap would start it.
        // applicationStartActive then reads the push from that activity.
        Activity activity = Robolectric.buildActivity(Activity.class, open).setup().get();
        SSBPSdkIF.getInstance(activity).applicationStartActive(activity, null);
        waitFor("push campaign", () -> !campaigns.isEmpty());
        // On the server, push-1 maps to offer o-p1, so one open yields exactly one offer id.
        assertEquals(List.of("o-p1"), campaigns);
        assertEquals(List.of("push-1"), pushIdsSent("getPushCampaign"));
        JsonObject req = server.received("/v1/ssbp/getPushCampaign").get(0);
        // The request carries the device id obtained in launch, so the campaign fetch depends on
        // registration having finished.
        assertEquals(SSBPManager.getInstance(app).getDeviceId(), req.get("deviceId").getAsString());

        // The same push opened while the activity is on top comes through onNewIntent.
        SSBPSdkIF.getInstance(activity).applicationUpdateActive(activity, open);
        // The second delivery appends a second entry instead of being dropped as a repeat of
        // push-1.
        waitFor("second campaign", () -> campaigns.size() == 2);
    }

    @Test
    public void localNotificationsFollowUseNotification() {
        // The first remote message names the activity that notifications open.
        receive(null, null, "pushId", "push-1");
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        SSBPNotification push = SSBPNotification.getInstance();

        // With notifications off, sendLocalNotification posts nothing while sendNotification still
        // posts, so the flag governs only the local path.
        sdk.setUseNotification(false);
        push.sendLocalNotification(app, "Local", "hidden", "offer");
        assertTrue(notifications().isEmpty());
        push.sendNotification(app, "Direct", "always shown", "offer");
        assertEquals(List.of("Direct"), titles());

        sdk.setUseNotification(true);
        push.sendLocalNotification(app, "Local", "shown", "offer");
        assertTrue(titles().contains("Local"));

        // A single call removes both the Direct and the Local notification.
        push.clearAllNotification(app);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void backgroundMessageIsSavedAndReplayedOnceOnResume_pushOffIgnoresMessages() {
        launch();
        setInBackground(true);
        receive("News", "Read it", "pushId", "push-2", "type", "info");
        assertTrue("a remote message is not posted in the background", notifications().isEmpty());
        SSBPNotification.getInstance().sendLocalNotification(app, "Local", "shown", "offer");
        assertEquals("a local one is", List.of("Local"), titles());

        setInBackground(false);
        // Coming back to the foreground replays the push-2 saved while in the background.
        SSBPSdkIF.getInstance(app).applicationResumeActive(app);
        waitFor("saved push campaign", () -> !campaigns.isEmpty());
        assertEquals(List.of("o-p2"), campaigns);
        // A second resume must not replay it again, because the later assertions expect o-p2
        // exactly once.
        SSBPSdkIF.getInstance(app).applicationResumeActive(app);

        // With push off, this campaign message neither posts nor fetches anything, as the
        // unchanged titles and the pushIds list below show.
        SSBPSdkIF.getInstance(app).setPush(false);
        receive("Sale", "Today only", "pushId", "push-1", "type", "campaign");
        assertEquals(List.of("Local"), titles());

        // A foreground message without title and body is loaded at once, not posted.
        SSBPSdkIF.getInstance(app).setPush(true);
        receive(null, null, "pushId", "push-1", "type", "campaign");
        waitFor("direct campaign", () -> campaigns.size() == 2);
        // o-p2 from the replay comes before o-p1 from the direct load, and the server saw push-2
        // and then push-1.
        assertEquals(List.of("o-p2", "o-p1"), campaigns);
        assertEquals(List.of("push-2", "push-1"), pushIdsSent("getPushCampaign"));
        assertEquals(List.of("Local"), titles());
    }

    @Test
    public void adPushesShowTheBannerAndThePopup() {
        launch();
        // This message posts a notification so that the badge check below has something to remove.
        receive("Sale", "Today only", "pushId", "push-1", "type", "campaign");

        // Launched from a push that the system posted: the push data are plain extras.
        Intent launchIntent = new Intent(app, Activity.class).putExtra("pushId", "push-1").putExtra("type", "ad")
                .putExtra("adType", "banner").putExtra("adSize", "320x50");
        // The launch intent carries the push data as plain extras, not the EXTRA_DATA JSON that
        // notifications built by the SDK use.
        Activity activity = Robolectric.buildActivity(Activity.class, launchIntent).setup().get();
        // The banner exists before the start call. The test then waits until it has exactly one
        // WebView child.
        SSBPAdsBanner banner = new SSBPAdsBanner(activity);
        SSBPSdkIF.getInstance(activity).applicationStartActive(activity, null);
        assertTrue("opening a push clears the badge", notifications().isEmpty());
        waitFor("banner", () -> banner.getChildCount() == 1);
        // The pushed ad reaches the banner's WebView through loadDataWithBaseURL.
        String html = shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("https://img.example.com/push.png"));

        // In the foreground an ad push without title and body goes straight to the popup.
        SSBPAdsPopup popup = new SSBPAdsPopup(activity);
        // The type "AD" in upper case is still handled as an ad push, here with adType popup and
        // size 320x250.
        receive(null, null, "pushId", "push-1", "type", "AD", "adType", "popup", "adSize", "320x250");
        waitFor("popup", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        // The popup is shown by starting SSBPAdsInterstitial, with the ad's html and ads_id passed
        // as extras.
        assertEquals(SSBPAdsInterstitial.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getStringExtra("html").contains("<div>push popup</div>"));
        assertEquals("a-p2", shown.getStringExtra("ads_id"));

        // Only the banner request is checked, and it forwards the adSize extra as the size field.
        JsonObject bannerReq = server.received("/v1/ssbp/getPushAd").get(0);
        assertEquals("banner", bannerReq.get("adType").getAsString());
        assertEquals("320x50", bannerReq.get("size").getAsString());
    }
}
