/*
 * Acts as a single shared entry point that ties together app selection, device authorization,
 * beacon and GPS scanning, offers, ads and push settings. It registers itself as both scanner
 * listener and offer listener. Scanner and offer events arrive here, become beacon or offer logs
 * and offer lookups, and are passed on to the app's listeners. applicationNewActive picks an app
 * entry through setMaster. sdkAuthorized then initializes the manager from the stored selection,
 * refreshes device info and locale, and asks the scanner to check its master;
 * ssbpScannerCheckMaster is where scanning finally starts. The selected app, background scan,
 * detect-beacon and push flags are kept in storage through SSBPUtility, and the rest lives in
 * fields of the one instance.
 */
package com.lanvitia.ssbp.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.volley.Response;
import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPNetUtility;
import com.lanvitia.ssbp.core.SSBPOfferIF;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.db.TSsbpOffer;
import com.lanvitia.ssbp.core.event.SSBPEvent;
import com.lanvitia.ssbp.core.event.SSBPEventListener;
import com.lanvitia.ssbp.core.event.SSBPEventType;
import com.lanvitia.ssbp.core.listener.AdsListener;
import com.lanvitia.ssbp.core.listener.SSBPOfferListener;
import com.lanvitia.ssbp.core.listener.SSBPScannerListener;
import com.lanvitia.ssbp.core.model.SSBPBeacon;
import com.lanvitia.ssbp.core.model.SSBPBeaconColumn;
import com.lanvitia.ssbp.core.model.SSBPBeaconInfo;
import com.lanvitia.ssbp.core.model.SSBPBeaconLog;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPOfferLog;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;
import com.lanvitia.ssbp.core.model.TSsbpApp;
import com.lanvitia.ssbp.lite.listener.SSBPBeaconDetectListener;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFListener;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFScannerListener;
import com.lanvitia.ssbp.lite.push.SSBPNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class SSBPSdkIF implements SSBPScannerListener, SSBPOfferListener {
    /**
     * Prefix used on every log line from this class, for example "SSBPSdkIF - ".
     */
    public static final String TAG = SSBPSdkIF.class.getSimpleName()+" - ";
    /**
     * Compared against 2 in setPush; because the value is fixed at 2, that branch always runs and
     * logs the device token when push is turned on.
     */
    public static final Integer CloudMessageType = 2;

    public enum AdsType {
        TEXT, BANNER, POPUP
    }

    // ================================
    // 動作モード ここから
    private static final Integer SENDLOG_REALTIME = 0;    // 0 = 任意のタイミング、　1 = リアルタイム
    /**
     * Multiplied by 1000 in sendBeaconLog, so the repeat delay is 600 * 1000 = 600000 ms. It only
     * takes effect when SENDLOG_REALTIME is nonzero.
     */
    private static final Integer SENDLOG_INTERVAL = 600;    // 送信間隔（秒） 10分間隔で
    // 動作モード ここまで
    // ================================

    private SSBPSdkIFListener mListener;
    /**
     * This listener receives the master-check result (false from sdkAuthorized and on failures,
     * true from ssbpScannerCheckMaster) as well as new offers, either shown directly or as
     * notification data.
     */
    public synchronized void setListener(SSBPSdkIFListener listener) {
        this.mListener = listener;
    }
    /**
     * This listener receives permission, BLE, GPS, push-campaign and beacon-change callbacks that
     * the scanner sends to this class.
     */
    public synchronized void setScannerListener(SSBPSdkIFScannerListener listener) {
        this.mScannerListener = listener;
    }
    /**
     * This listener receives only ssbpScannerChangeBeacons, alongside the scanner listener.
     */
    public synchronized void setBeaconDetectListener(SSBPBeaconDetectListener listener) {
        this.mBeaconDetectListener = listener;
    }
    /**
     * The ads listener is handed to SSBPAdsManager on every single-beacon hit. It may be null if
     * never set.
     */
    public synchronized void setAdsListener(AdsListener listener) {
        this.mAdsListener = listener;
    }

    /**
     * All listener fields are null until set. Every forwarding call checks for null, so events are
     * simply dropped when nothing is registered.
     */
    private SSBPSdkIFScannerListener mScannerListener;
    private SSBPBeaconDetectListener mBeaconDetectListener;
    private AdsListener mAdsListener;
    /**
     * Always holds the application context, reassigned on every getInstance call, so the singleton
     * does not keep an Activity alive.
     */
    private Context mContext = null;

    /**
     * Log and notification switches start true in the constructor. setMaster overwrites them from
     * the selected app entry, and the public setters can change them later.
     */
    private boolean useBeaconLog = false;
    private boolean useOfferLog = false;
    private boolean useNotification = false;
    /**
     * True when the stored push flag is 0. setPush writes 0 for on and 1 for off.
     */
    private boolean usePush = false;

    /**
     * Cached copies of the stored selection. sdkInitialize refills them, and applicationNewActive
     * partly does too. They stay empty until then.
     */
    private String appName = "";
    private String appKey = "";
    private String secretKey = "";

    /**
     * Filled by the setDeviceLocale callback and returned to callers by getLocaleId and
     * getLocaleDefault.
     */
    private String localeId = "";
    private String localeDefault = "";
    /**
     * Copied from SSBPManager after authorization or a device update. getDeviceId returns this
     * cache, not the manager's value.
     */
    private String deviceId = "";
    private String deviceToken = "";

    /**
     * The handler and runnable are created lazily in sendBeaconLog and reused, so removeCallbacks
     * can cancel a pending repeat upload.
     */
    private Handler mHandler = null;
    private Runnable logSendEvent = null;

    /**
     * Last beacon the scanner matched. It is set by ssbpScannerHitBeacon and by
     * ssbpScannerChangeBeacons when a detected beacon's UUID matches a region.
     */
    private TSsbpBeacon mTSsbpBeacon;

    /**
     * Storage keys for the selected app entry. setMaster writes them and sdkInitialize reads them
     * back.
     */
    private static final String SEL_APP_NAME = "SelAppName";
    private static final String SEL_APP_KEY = "SelAppKey";
    private static final String SEL_SECRET_KEY = "SelSecretKey";
    private static final String SEL_HOST = "SelHost";

    /**
     * Storage keys for integer flags. Background scan and detect beacon use 1 for on; push uses 0
     * for on.
     */
    private static final String SSBP_BACKGROUND_SCAN = "BackgroundScan";
    private static final String SSBP_DETECT_BEACON = "DetectBeacon";
    private static final String SSBP_PUSH_ON = "PushON";

    /**
     * Configures the shared scanner (GPS, public beacons, ads and launch logs on) and registers
     * this object as the listener of both the scanner and the offer component.
     */
    private SSBPSdkIF(Context context) {
        mContext = context.getApplicationContext();

        SSBPScannerManager.getInstance(mContext).useGPS = true;
        SSBPScannerManager.getInstance(mContext).usePublicBeacon = true;
        SSBPScannerManager.getInstance(mContext).useAdsLog = true;
        SSBPScannerManager.getInstance(mContext).useLaunchLog = true;
        SSBPScannerManager.getInstance(mContext).setListener(this);

        useBeaconLog = true;
        useOfferLog = true;
        useNotification = true;

        // A stored 0 means push is on.
        usePush = (SSBPUtility.storeInteger(context, SSBP_PUSH_ON) == 0) ? true : false;

        SSBPOfferIF.getInstance(mContext).setListener(this);
    }

    ////////////////
    // SSBPSdkIF タスク管理クラス
    ////////////////
    @SuppressLint("StaticFieldLeak")
    private static SSBPSdkIF instance = null;
    /**
     * Lazily creates the single instance. Each call rebinds mContext to the caller's application
     * context, so later calls see whichever context was passed last.
     */
    public static synchronized SSBPSdkIF getInstance(@NonNull Context context) {
        if (instance == null) instance = new SSBPSdkIF(context);
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Builds a new SSBPCsvIF on every call and returns its list of configured app entries.
     */
    public List<TSsbpApp> getAppInfos() {
        SSBPCsvIF ssbpCsvIF = new SSBPCsvIF();
        return ssbpCsvIF.getAppInfos(mContext);
    }

    /**
     * Selects the app entry whose name equals _appName, persists its keys, host and device ID, and
     * resets the locale and MqttUUID values. Nothing is selected when the name is empty, equals
     * the cached appName, or matches no entry. In every case it then refetches the master and
     * re-runs authorization.
     */
    public void setMaster(String _appName) {
        List<TSsbpApp> tSsbpApps = getAppInfos();
        String nowAppKey = SSBPUtility.storeString(mContext, "AppKey");
        SSBPManager.getInstance(mContext).getDeviceId();

        boolean isSelect = false;
        // The comparison uses the cached appName field, so passing the name already loaded skips
        // re-selection but still reaches regetMaster and sdkAuthorized below.
        if (!TextUtils.isEmpty(_appName) && !Objects.equals(appName, _appName)) {
            for (TSsbpApp app : tSsbpApps) {
                if (Objects.equals(app.appName, _appName)) {
                    SSBPUtility.storeString(mContext, app.appName, SEL_APP_NAME);
                    SSBPUtility.storeString(mContext, app.appKey, SEL_APP_KEY);
                    SSBPUtility.storeString(mContext, app.secretKey, SEL_SECRET_KEY);
                    SSBPUtility.storeString(mContext, app.host, SEL_HOST);
                    SSBPUtility.storeString(mContext, "", "LocaleID");
                    SSBPUtility.storeString(mContext, "", "LocaleDefault");

                    if (Objects.equals(app.appKey, nowAppKey)) {
                        SSBPUtility.storeString(mContext, app.deviceId, "DeviceID");
                    } else {
                        SSBPUtility.storeString(mContext, app.deviceId, "DeviceID");
                    }
                    SSBPUtility.storeString(mContext, "", "MqttUUID");

                    // The per-app flags replace the defaults set in the constructor. The loop
                    // stops at the first entry with a matching name.
                    useBeaconLog = app.useBeaconLog;
                    useOfferLog = app.useOfferLog;
                    useNotification = app.useNotification;
                    SSBPScannerManager.getInstance(mContext).useAdsLog = app.useAdsLog;
                    SSBPScannerManager.getInstance(mContext).useLaunchLog = app.useLaunchLog;
                    isSelect = true;

                    break;
                }
            }
        }

        // 選択が発生した場合のみ
        if (isSelect) {
            // Stored offers and beacon actions are cleared only when the app actually changed, so
            // a plain refresh keeps them.
            clearAllOffer();
        }

        // マスタリスト再取得
        SSBPScannerManager.getInstance(mContext).regetMaster();
        // Must run after the new selection is stored, because sdkInitialize reads the stored
        // values rather than the app entry.
        sdkAuthorized();
    }

    //////////////////////////////
    // SDK初期化処理 ここから
    //////////////////////////////
    private void sdkInitialize() {
        // Loads the selection that setMaster stored. If any of name, key, secret or host is empty,
        // it returns before SSBPManager is initialized.
        appName = SSBPUtility.storeString(mContext, SEL_APP_NAME);
        appKey = SSBPUtility.storeString(mContext, SEL_APP_KEY);
        secretKey = SSBPUtility.storeString(mContext, SEL_SECRET_KEY);

        String host = SSBPUtility.storeString(mContext, SEL_HOST);
        if (TextUtils.isEmpty(appName)
                || TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(secretKey)
                || TextUtils.isEmpty(host))  {
            return;
        }

        // A LinkedHashMap keeps the insertion order: AppKey, TargetHost, MQTTTargetTcp.
        Map<String, String> param = new LinkedHashMap<>();

        // APP KEYの設定
        param.put("AppKey", appKey);

        // 接続先の設定（先頭がIPアドレスならhttp、ホスト名ならhttps）
        if (host.trim().length() > 4 && host.contains("http") && host.substring(0, 4).equalsIgnoreCase("http")) {
            param.put("TargetHost", host);
        } else {
            String[] items = host.split("\\.");
            boolean isIP = true;
            if (items != null && items.length > 0) isIP = SSBPUtility.isCreatable(items[0]);
            if (isIP) {
                param.put("TargetHost", String.format(Locale.getDefault(), "http://%s", host));
            } else {
                param.put("TargetHost", String.format(Locale.getDefault(), "https://%s", host));
            }
        }
        // The MQTT target gets the raw stored host without any scheme added.
        param.put("MQTTTargetTcp", host);

        // セッションパラメータの設定
        SSBPManager.getInstance(mContext).setSessionParam(60 * 1000, 0);

        // SDKの初期化処理
        SSBPManager.getInstance(mContext).initialize(param, secretKey);

        // Logs only the name, key and host, and logs them only after initialization was reached.
        LogUtil.w(TAG, "sdkInitialize"
                +" - appName="+appName
                +" - appKey="+appKey
                +" - host="+host);
    }
    //////////////////////////////
    // SDK初期化処理 ここまで
    //////////////////////////////

    //////////////////////////////
    // アプリケーションのライフサイクル処理 ここから
    //////////////////////////////
    public void applicationStartActive(Activity activity, Bundle bundle) {
        // Hands the launch bundle to the notification component so a push that opened the app from
        // the background is processed.
        SSBPNotification.getInstance().onPushReceivedFromBackGround(activity, bundle);
    }

    public void applicationReStartActive(Context context) {
        // Records a launch log through the scanner. The passed context is ignored and mContext is
        // used.
        SSBPScannerManager.getInstance(mContext).addLaunchLogs();
    }

    public void applicationResumeActive(Context context) {
        // Passes the context to the notification component's silent-push handler.
        SSBPNotification.getInstance().onPushReceivedFromSilent(context);
    }

    public void applicationUpdateActive(Context context, Intent intent) {
        // Passes a push intent that arrived while the app is in the foreground to the notification
        // component.
        SSBPNotification.getInstance().onPushReceivedFromForeGround(context, intent);
    }

    /**
     * Clears all stored beacon and offer logs, then makes sure an app entry is selected. With no
     * stored name, the first entry is selected. With a stored name and exactly one entry under a
     * different name, that entry is selected. Either way setMaster finishes authorization and this
     * method returns early. Otherwise it authorizes when no device ID exists yet, or just
     * refreshes the cached keys.
     */
    public void applicationNewActive() {
        SSBPManager.getInstance(mContext).allClearBeaconLog();
        SSBPManager.getInstance(mContext).allClearOfferLog();

        // リソースの個数チェック
        appName = SSBPUtility.storeString(mContext, SEL_APP_NAME);
        List<TSsbpApp> tSsbpApps = getAppInfos();
        if (TextUtils.isEmpty(appName)) {
            // When no name is stored and the list is empty, execution falls through to the device
            // ID check below.
            if (tSsbpApps.size() > 0) {
                TSsbpApp app = tSsbpApps.get(0);

                setMaster(app.appName);
                return;
            }
        } else {
            // With two or more entries, a stored name is kept even if it matches none of them.
            if (tSsbpApps.size() == 1) {
                TSsbpApp app = tSsbpApps.get(0);

                if (!Objects.equals(app.appName, appName)) {
                    setMaster(app.appName);
                    return;
                }
            }
        }

        // デバイスIDが未取得の場合は認証処理
        if (TextUtils.isEmpty(SSBPManager.getInstance(mContext).getDeviceId())) {
            LogUtil.w(TAG, "applicationNewActive"
                    +" - getDeviceId="+SSBPManager.getInstance(mContext).getDeviceId());
            // Without a device ID, authorization runs the full initialize and device-update chain.
            sdkAuthorized();
        } else {
            // appName was already reloaded above, and these lines refresh the remaining cache
            // without contacting the server.
            appKey = SSBPUtility.storeString(mContext, SEL_APP_KEY);
            secretKey = SSBPUtility.storeString(mContext, SEL_SECRET_KEY);
            deviceId = SSBPManager.getInstance(mContext).getDeviceId();
            deviceToken = SSBPManager.getInstance(mContext).getDeviceToken();
            LogUtil.w(TAG, "applicationNewActive"
                    +" - appKey="+appKey
                    +" - deviceId="+deviceId
                    +" - deviceToken="+deviceToken);
        }
    }

    /**
     * Runs only after a device ID exists. It refreshes the locale, which in turn rechecks the
     * master, updates device info, and starts a beacon log upload with loopFlag true so a repeat
     * can be scheduled.
     */
    public void applicationBecomeActive() {
        if (!TextUtils.isEmpty(SSBPManager.getInstance(mContext).getDeviceId())) {
            setDeviceLocale();
            // デバイス情報更新
            getInstance(mContext).updateDeviceInfo();
            // ビーコンログ送信
            if (useBeaconLog) sendBeaconLog(true);
        }
    }

    /**
     * Triggers a one-off beacon log upload (loopFlag false) through checkBackgroundScan, so no
     * repeat is scheduled.
     */
    public void applicationEnterBackground() {
        // バックグラウンドスキャン 終了時の処理
        checkBackgroundScan();
    }

    /**
     * Removes offers whose action is "navi" when a device ID exists.
     */
    public void applicationTerminate() {
        if (!TextUtils.isEmpty(SSBPManager.getInstance(mContext).getDeviceId())) {
            // ナビのオファーを削除する
            clearActionOffer("navi");
        }

        // Foreground scanning is stopped only when background scan is off. With background scan
        // on, scanning is left running.
        if (!getBackgroundScan()) {
            SSBPScannerManager.getInstance(mContext).scanStop();
        }
    }
    //////////////////////////////
    // アプリケーションのライフサイクル処理 ここまで
    //////////////////////////////

    //////////////////////////////
    // SDK認証処理 ここから
    //////////////////////////////
    private void sdkAuthorized() {
        // Initializes the SDK from the stored selection, then continues along one of two paths.
        // With a device ID it caches the ID and token and runs setDeviceLocale, which leads to
        // sdkGetMaster. Without one it calls updateDeviceInfo, which runs setDeviceLocale once an
        // ID arrives and the locale is empty.
        LogUtil.w(TAG, "sdkAuthorized");

        sdkInitialize();

        if (!TextUtils.isEmpty(SSBPManager.getInstance(mContext).getDeviceId())) {
            deviceId = SSBPManager.getInstance(mContext).getDeviceId();
            deviceToken = SSBPManager.getInstance(mContext).getDeviceToken();

            setDeviceLocale();
        } else {
            updateDeviceInfo();
        }

        // Reports false right away; the asynchronous chain above may later lead to a true report
        // through ssbpScannerCheckMaster.
        if (mListener != null) mListener.ssbpSdkIFCheckMaster(false);
    }

     // デバイス情報の設定
    private void setDeviceLocale() {
        // Asks the manager to set the device locale. On success it caches localeId and
        // localeDefault and reloads the CSV beacon list only when the event object is true. On
        // error it reports false to the listener. sdkGetMaster runs in both cases.
        SSBPManager.getInstance(mContext).setDeviceLocale(new SSBPEventListener() {
            @Override
            public void result(SSBPEvent ssbpEvent) {
                if (ssbpEvent.getType() == SSBPEventType.RESULT) {
                    localeId = SSBPManager.getInstance(mContext).getLocaleId();
                    localeDefault = SSBPManager.getInstance(mContext).getLocaleDefault();

                    boolean change = (Boolean) ssbpEvent.getObject();
                    if (change) {
                        // 多言語切替時のみCSV取得(ビーコン情報が更新された時)
                        sdkGetCsvMaster();
                    }
                } else {
                    LogUtil.i(TAG, "getLocaleList Error", null);
                    if (mListener != null) mListener.ssbpSdkIFCheckMaster(false);
                }

                // Placed after the if/else so the master check happens whether or not the locale
                // call succeeded.
                sdkGetMaster();
            }
        });
    }

    // デバイス情報の更新
    public void updateDeviceInfo() {
        // Asks the manager to update device info. On success with a device ID it caches the ID and
        // token, and starts setDeviceLocale only when the manager's locale ID is still empty. On
        // success without an ID it reports false. On error it only logs.
        SSBPManager.getInstance(mContext).updateDeviceInfo(new SSBPEventListener() {
            @Override
            public void result(SSBPEvent ssbpEvent) {
                if (ssbpEvent.getType() == SSBPEventType.RESULT) {
                    if (!TextUtils.isEmpty(SSBPManager.getInstance(mContext).getDeviceId())) {
                        deviceId = SSBPManager.getInstance(mContext).getDeviceId();
                        deviceToken = SSBPManager.getInstance(mContext).getDeviceToken();

                        // This local variable shadows the localeId field, so the field is left
                        // unchanged here.
                        String localeId = SSBPManager.getInstance(mContext).getLocaleId();
                        if (TextUtils.isEmpty(localeId)) {
                            // ロケール未設定の場合のみ
                            setDeviceLocale();
                        }
                    } else {
                        if (mListener != null) mListener.ssbpSdkIFCheckMaster(false);
                    }
                } else {
                    LogUtil.i(TAG, "updateDeviceInfo Error", null);
                }
            }
        });
    }

    private void sdkGetMaster() {
        // Delegates to the scanner's master check.
        SSBPScannerManager.getInstance(mContext).checkMaster();
    }

    /**
     * Reloads the beacon list from the CSV of the app entry whose name matches the stored
     * selection. An entry without a CSV clears the scanner's list with null and an empty update
     * stamp. Every matching entry is processed in turn, so with duplicate names the last one
     * decides.
     */
    private void sdkGetCsvMaster() {
        LogUtil.w(TAG, "sdkGetCsvMaster");

        SSBPCsvIF ssbpCsvIF = new SSBPCsvIF();

        List<TSsbpApp> tSsbpApps = ssbpCsvIF.getAppInfos(mContext);
        String appName = SSBPUtility.storeString(mContext, SEL_APP_NAME);
        for (TSsbpApp app : tSsbpApps) {
            if (Objects.equals(app.appName, appName)) {
                if (!TextUtils.isEmpty(app.csvBeacons)) {
                    List<SSBPBeacon> ssbpBeacons = ssbpCsvIF.getBeaconCSV(mContext, "", app.csvBeacons);
                    SSBPScannerManager.getInstance(mContext).setBeaconList(ssbpBeacons, ssbpCsvIF.getLastUpdate());
                } else {
                    SSBPScannerManager.getInstance(mContext).setBeaconList(null, "");
                }
            }
        }
    }
    //////////////////////////////
    // SDK認証処理 ここまで
    //////////////////////////////

    // ビーコン検知時 ビーコン情報をセットする
    public TSsbpBeacon getBeaconDetected() {
        // Returns the last beacon hit or matched by UUID, or null if none yet.
        return mTSsbpBeacon;
    }

    //////////////////////////////
    // オファー 関連メソッド ここから
    //////////////////////////////
    public List<TSsbpOffer> getInnerBeaconOffers(String beaconId) {
        // The offer lookups and addOffer below forward directly to the shared SSBPOfferIF.
        return SSBPOfferIF.getInstance(mContext).getInnerBeaconOffers(beaconId);
    }

    public List<TSsbpOffer> getInnerBeaconOffers(String uuid, String major, String minor) {
        return SSBPOfferIF.getInstance(mContext).getInnerBeaconOffers(uuid, major, minor);
    }

    // オファー取得
    public TSsbpOffer getInnerOffer(String offerId) {
        return SSBPOfferIF.getInstance(mContext).getInnerOffer(offerId);
    }

    // オファーの登録
    public void addOffer(TSsbpOffer offer) {
        SSBPOfferIF.getInstance(mContext).addOffer(offer);
    }
    //////////////////////////////
    // オファー 関連メソッド ここまで
    //////////////////////////////

    public void getByte(@NonNull String url, final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener) {
        // Fetches raw bytes from the URL through the shared network utility, with Volley
        // callbacks.
        SSBPNetUtility.getInstance().getByte(mContext, url, listener, errorListener);
    }

    ///////////////
    // SSBPScanner交信
    /////////////////
    public void requestPermission(@NonNull Activity activity, boolean first) {
        // The permission calls use the given Activity instead of mContext, because a permission
        // request needs an Activity.
        SSBPScannerManager.getInstance(activity).requestPermission(activity, first);
    }

    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SSBPScannerManager.getInstance(activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    ///////////////
    // バックグラウンドスキャン
    /////////////////
    public void setBackgroundScan(boolean backgroundScan) {
        // Stores 1 for on and 0 for off. scanStart reads the value back through getBackgroundScan.
        if (backgroundScan) SSBPUtility.storeInteger(mContext, 1, SSBP_BACKGROUND_SCAN);
        else SSBPUtility.storeInteger(mContext, 0, SSBP_BACKGROUND_SCAN);
    }

    public boolean getBackgroundScan() {
        // Only a stored 1 counts as enabled; any other value, including 0, returns false.
        int backgroundScan = SSBPUtility.storeInteger(mContext, SSBP_BACKGROUND_SCAN);
        return (backgroundScan == 1) ? true : false;
    }

    ///////////////
    // ビーコンを検知 → レポートを送信
    /////////////////
    public void setDetectBeacon(boolean detectBeacon) {
        // Stores 1 for on and 0 for off, mirroring the background scan flag.
        if (detectBeacon) SSBPUtility.storeInteger(mContext, 1, SSBP_DETECT_BEACON);
        else SSBPUtility.storeInteger(mContext, 0, SSBP_DETECT_BEACON);
    }

    public boolean getDetectBeacon() {
        int detectBeacon = SSBPUtility.storeInteger(mContext, SSBP_DETECT_BEACON);
        return (detectBeacon == 1) ? true : false;
    }

    /**
     * Picks the scan mode from the two stored flags. Detect on with background on starts the
     * service. Detect on alone starts foreground beacon scanning. Detect off with GPS and
     * background on starts the service. Detect off with GPS alone starts only location updates.
     * Detect off without GPS starts nothing.
     */
    public void scanStart() {
        if (getDetectBeacon()) {
            if (getBackgroundScan()) {
                scanServiceStart();
            } else {
                // フォアグラウンド
                SSBPScannerManager.getInstance(mContext).scanStart();
            }
        } else {
            if (SSBPScannerManager.getInstance(mContext).useGPS) {
                if (getBackgroundScan()) {
                    scanServiceStart();
                } else {
                    SSBPScannerManager.getInstance(mContext).startLocationService();
                }
            }
        }
    }

    /**
     * Sends stored beacon logs once, without scheduling a repeat, when a device ID exists and
     * beacon logging is on.
     */
    private void checkBackgroundScan() {
        if (!TextUtils.isEmpty(SSBPManager.getInstance(mContext).getDeviceId())) {
            if (useBeaconLog) sendBeaconLog(false);
        }
    }

    /**
     * Stops both the foreground scanner and the background service. If GPS is in use, location
     * updates are started again, so location logging continues after beacon scanning stops.
     */
    public void scanStop() {
        LogUtil.i(TAG, "scanStop", null);

        // フォアグランドSTOP
        SSBPScannerManager.getInstance(mContext).scanStop();
        // バックグランドSTOP
        scanServiceStop();
        if (SSBPScannerManager.getInstance(mContext).useGPS) SSBPScannerManager.getInstance(mContext).startLocationService();
    }

    /**
     * Reports whether SSBPService is currently running by scanning every running service (up to
     * Integer.MAX_VALUE entries) for its class name. It stops at the first match.
     */
    private boolean isSSBPService() {
        boolean isService = false;

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SSBPService.class.getName().equals(info.service.getClassName())) {
                isService = true;
                break;
            }
        }

        return isService;
    }

    /**
     * Starts the service only when it is not already running, so repeated calls do not issue
     * duplicate start requests. An exception, such as the platform refusing a start request, is
     * logged and swallowed.
     */
    private void scanServiceStart() {
        try {
            if (!isSSBPService()) {
                Intent intent = new Intent(mContext, SSBPService.class);
                mContext.startService(intent);
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        }
    }

    /**
     * Stops the service only if it is running. Errors are logged, not thrown.
     */
    private void scanServiceStop() {
        try {
            if (isSSBPService()) {
                Intent intent = new Intent(mContext, SSBPService.class);
                mContext.stopService(intent);
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        }
    }

    //////////////////////////////
    // SDKデリゲートメソッド ここから
    //////////////////////////////
    @Override
    public void ssbpScannerCheckMaster() {
        // Reports true first, then starts scanning using the stored detect and background flags.
        if (mListener != null) mListener.ssbpSdkIFCheckMaster(true);

        // 必ずスキャン開始処理はmasterが決められた事を確認してから行う
        scanStart();
    }

    /**
     * The permission, BLE and GPS callbacks below only forward to mScannerListener and are skipped
     * when it is null.
     */
    @Override
    public void ssbpScannerNeedRequestPermission() {
        if (mScannerListener != null) mScannerListener.ssbpScannerNeedPermissionRequest();
    }

    @Override
    public void ssbpScannerNeedRequestPermissionRationale() {
        if (mScannerListener != null) mScannerListener.ssbpScannerNeedRequestPermissionRationale();
    }

    @Override
    public void ssbpScannerDidPermissionGranted() {
        LogUtil.i(TAG, "ssbpScannerDidPermissionGranted", null);
        if (mScannerListener != null) mScannerListener.ssbpScannerDidPermissionGranted();
    }

    @Override
    public void ssbpScannerDidPermissionRejected() {
        LogUtil.i(TAG, "ssbpScannerDidPermissionRejected", null);
        if (mScannerListener != null) mScannerListener.ssbpScannerDidPermissionRejected();
    }

    @Override
    public void ssbpScannerDidNotBLE() {
        LogUtil.i(TAG, "ssbpScannerDidNotBLE", null);
        if (mScannerListener != null) mScannerListener.ssbpScannerDidNotBLE();
    }

    @Override
    public void ssbpScannerDidNotEnabled() {
        LogUtil.i(TAG, "ssbpScannerDidNotEnabled", null);
        if (mScannerListener != null) mScannerListener.ssbpScannerDidNotEnabled();
    }

    @Override
    public void ssbpScannerConfirmSettingGPS() {
        if (mScannerListener != null) mScannerListener.ssbpScannerConfirmSettingGPS();
    }

    @Override
    public void ssbpScannerConfirmUserRecoverGPS(Integer resultCode) {
        if (mScannerListener != null) mScannerListener.ssbpScannerConfirmUserRecoverGPS(resultCode);
    }

    /**
     * Location availability changes are ignored here.
     */
    @Override
    public void ssbpScannerLocation(boolean isUse) {

    }

    /**
     * A null list is ignored. Otherwise the offers are stored together with the triggering beacon,
     * and an empty geofence ID is passed.
     */
    @Override
    public void ssbpScannerHitBeaconOffers(List<SSBPOffer> ssbpOffers, TSsbpBeacon beacon) {
        LogUtil.w(TAG, "ssbpScannerHitBeaconOffers - ssbpOffers="+ssbpOffers);

        if (ssbpOffers == null) return;

        SSBPOfferIF.getInstance(mContext).addOffers(ssbpOffers, beacon, "");
    }

    @Override
    public void ssbpScannerHitGeofenceOffers(List<SSBPOffer> ssbpOffers, String geofenceId) {
        if (ssbpOffers == null) return;

        SSBPOfferIF.getInstance(mContext).addOffers(ssbpOffers, null, geofenceId);
    }

    @Override
    public void ssbpScannerHitOffers(List<SSBPOffer> ssbpOffers) {
        LogUtil.w(TAG, "ssbpScannerHitOffers - ssbpOffers="+ssbpOffers);

        if (ssbpOffers == null) return;

        // Offers that are tied to neither a beacon nor a geofence are stored with a null beacon
        // and an empty geofence ID.
        SSBPOfferIF.getInstance(mContext).addOffers(ssbpOffers, null, "");
    }

    @Override
    public void ssbpScannerPushCampaign(List<SSBPOffer> ssbpOffers) {
        // Push-campaign offers are not stored here; they only go to the scanner listener.
        if (mScannerListener != null) mScannerListener.ssbpScannerPushCampaign(ssbpOffers);
    }

    @Override
    public void ssbpScannerHitBeacon(TSsbpBeacon beacon) {
        // Caches the beacon, then asks the scanner for its offers, which come back through
        // ssbpScannerHitBeaconOffers. Beacon-specific ads are loaded with the current ads
        // listener.
        mTSsbpBeacon = beacon;
        SSBPScannerManager.getInstance(mContext).getBeaconOffers(beacon);
        SSBPAdsManager.getInstance(mContext).loadAdsByBeacon(beacon, mAdsListener);
    }

    /**
     * The empty callbacks below are required by SSBPScannerListener but are not used by this
     * class.
     */
    @Override
    public void ssbpScannerHitBeacons(List<TSsbpBeacon> beacons) {

    }

    @Override
    public void ssbpScannerHitGeofence(String geofenceId, String message) {

    }

    @Override
    public void ssbpScannerHitBeaconInfos(List<SSBPBeaconInfo> ssbpBeaconInfos, String uuid, String major, String minor) {

    }

    @Override
    public void ssbpScannerHitRoute(List<String> ssbpRoute) {

    }

    @Override
    public void ssbpScannerDidFinishHeading() {

    }

    @Override
    public void ssbpScannerDidMessage(String type, String title, String message) {

    }

    @Override
    public void ssbpScannerChangeNearest(String beaconId) {

    }

    @Override
    public void ssbpScannerChangeBeacon(SSBPRegionInfo ssbpRegionInfo) {

    }

    /**
     * Writes one beacon log per region, with proximity converted to 1–3. It then caches the first
     * detected beacon whose UUID matches any region UUID, ignoring case, and forwards both lists
     * to the scanner and detect listeners.
     */
    @Override
    public void ssbpScannerChangeBeacons(List<SSBPRegionInfo> ssbpRegionInfos, List<TSsbpBeacon> beaconsDetected) {
        if (ssbpRegionInfos != null) {
            for (SSBPRegionInfo regionInfo : ssbpRegionInfos) {
                addBeaconLogs(regionInfo, getIntegerProximity(regionInfo.proximity));
            }
        }

        // 近接しているビーコンを検出
        if (beaconsDetected != null) {
            // isFound stops the outer loop too. Only the UUID is compared, so any region with the
            // same UUID counts as a match regardless of major and minor.
            boolean isFound = false;
            for (TSsbpBeacon beacon : beaconsDetected) {
                if (beacon == null) continue;
                if (ssbpRegionInfos != null) {
                    for (SSBPRegionInfo regionInfo : ssbpRegionInfos) {
                        if (beacon.uuid != null && regionInfo != null && regionInfo.uuid != null && beacon.uuid.equalsIgnoreCase(regionInfo.uuid)) {
                            mTSsbpBeacon = beacon;
                            isFound = true;
                            break;
                        }
                    }
                }
                if (isFound) break;
            }
        }

        // Forwarding happens even when both lists are null.
        if (mScannerListener != null) mScannerListener.ssbpScannerChangeBeacons(ssbpRegionInfos, beaconsDetected);
        if (mBeaconDetectListener != null) mBeaconDetectListener.ssbpScannerChangeBeacons(ssbpRegionInfos, beaconsDetected);
    }

    @Override
    public void ssbpScannerGetUuid(List<String> uuids) {
        // Returns on null and otherwise does nothing.
        if (uuids == null) return;
    }

    /**
     * Maps Immediate to 1, Near to 2 and Far to 3, the numbers stored in beacon logs. Any other
     * constant keeps the initial 0.
     */
    private Integer getIntegerProximity(SSBPBeaconColumn.Proximity proximity) {
        Integer result = 0;

        // 1:近い 2:中間 3:遠い
        switch (proximity) {
            case Immediate:
                result = 1;
                break;
            case Near:
                result = 2;
                break;
            case Far:
                result = 3;
                break;
        }

        return result;
    }

    /**
     * Runs when the offer component stores a new offer. It logs the acquisition, then sends the
     * offer to the listener either for direct display in the foreground or as notification data
     * flagged coupon, info or push.
     */
    @Override
    public void ssbpOfferAddOffer(String offerId) {
        // 取得のログを付ける
        TSsbpOffer offer = SSBPOfferIF.getInstance(mContext).getInnerOffer(offerId);
        LogUtil.e(TAG,"ssbpOfferAddOffer - offerId=" + offerId +" - offer="+ offer);
        // An ID with no stored offer stops here before any log is written.
        if (offer == null) return;

        addOfferGetLog(offerId);

        boolean isCoupon = Objects.equals(offer.offerAction, "coupon");
        boolean isInfo = Objects.equals(offer.offerAction, "info");
        boolean isPush = Objects.equals(offer.offerAction, "push");

        // フォアグラウンドならオファーを表示、バックグラウンドなら通知として渡す
        if (SSBPScannerManager.getInstance(mContext).checkForeground()) {
            // Which callback fires depends on the scanner's foreground check. In the background
            // the three flags come from offerAction, and at most one of them is true.
            if (mListener != null) mListener.ssbpSdkIFAddOffer(offer);
        } else {
            if (mListener != null) mListener.ssbpSdkIFAddOfferNotification(offer, isCoupon, isInfo, isPush);
        }
    }

    @Override
    public void ssbpOfferGetURL(String type, String url) {
        // Only URLs beginning with "http" are fetched. The request is sent with null callbacks, so
        // its response is ignored.
        if (url.startsWith("http")) {
            SSBPNetUtility.getInstance().getString(mContext, url, null, null);
        }
    }
    //////////////////////////////
    // SDKデリゲートメソッド ここまで
    //////////////////////////////

    //
    // オファーを使用済みにする
    //
   public boolean useOffer(String offerId) {
        // A use log is written only when the offer component reports that the offer was marked as
        // used.
        boolean chk = SSBPOfferIF.getInstance(mContext).useOffer(offerId);
        if (chk) addOfferUseLog(offerId);
        return chk;
    }

   public boolean removeOffer(String offerId) {
        // Removes the stored offer without writing any log.
        return SSBPOfferIF.getInstance(mContext).removeOffer(offerId);
    }

    public void clearAllOffer() {
        // Clears every stored offer and also every beacon action record in the scanner.
        SSBPOfferIF.getInstance(mContext).clearAllOffer();
        SSBPScannerManager.getInstance(mContext).clearAllBeaconAction();
    }

   public void clearActionOffer(String offerAction) {
        // Removes every offer with the given action and clears the scanner's action record for
        // each offer's beacon. A null list does nothing.
        List<TSsbpOffer> offers = SSBPOfferIF.getInstance(mContext).getInnerOffers(offerAction);
        if (offers == null) return;

        for (TSsbpOffer tSsbpOffer : offers) {
            removeOffer(tSsbpOffer.offerId);
            SSBPScannerManager.getInstance(mContext).clearBeaconAction(tSsbpOffer.beaconId);
        }
    }

    //////////////////////////////
    // ログ送信 関連メソッド ここから
    //////////////////////////////
    private void addBeaconLogs(SSBPRegionInfo regionInfo, Integer proximity) {
        // Builds a single beacon log for a region whose beacon is known to the scanner master and
        // stores it. Regions with no known beacon are skipped.
        if (!useBeaconLog) return;

        TSsbpBeacon ssbpBeacon = SSBPScannerManager.getInstance(mContext).getInnerBeacon(regionInfo);
        if (ssbpBeacon != null) {
            List<SSBPBeaconLog> logs = new ArrayList<>();

            SSBPBeaconLog ssbpBeaconLog = new SSBPBeaconLog();
            ssbpBeaconLog.setBeaconId(ssbpBeacon.beaconId);
            ssbpBeaconLog.setUuId(ssbpBeacon.uuid);
            ssbpBeaconLog.setMajor(ssbpBeacon.major);
            ssbpBeaconLog.setMinor(ssbpBeacon.minor);
            ssbpBeaconLog.setProximity(proximity);
            // Accuracy is always left empty; distance is carried by the proximity code instead.
            ssbpBeaconLog.setAccuracy("");

            // GPS fields are filled only when the scanner uses GPS. Otherwise they keep whatever
            // SSBPBeaconLog starts with.
            if (SSBPScannerManager.getInstance(mContext).useGPS) {
                ssbpBeaconLog.setLatitude(SSBPScannerManager.getInstance(mContext).getLatitude());
                ssbpBeaconLog.setLongitude(SSBPScannerManager.getInstance(mContext).getLongitude());
                ssbpBeaconLog.setGpsAccuracy(SSBPScannerManager.getInstance(mContext).getAccuracy());
            }

            ssbpBeaconLog.setBatteryLevel(ssbpBeacon.batteryLevel);
            ssbpBeaconLog.setBattery(ssbpBeacon.batteryStatus);
            // Formatted with Locale.US so the RSSI stays plain ASCII digits, for example -67
            // becomes "-67".
            ssbpBeaconLog.setRssi(String.format(Locale.US, "%d", ssbpBeacon.rssi));

            // Timestamped with the current time as a UTC string from SSBPUtility.
            ssbpBeaconLog.setTimestamp(SSBPUtility.makeUTCDateTimeToString(new Date()));
            logs.add(ssbpBeaconLog);

            // BEACON-LOGの登録
            SSBPManager.getInstance(mContext).storeBeaconLog(logs);

            // 送信のタイミング リアルタイムの場合
            if (SENDLOG_REALTIME != 0) sendBeaconLog(false);
        }
    }

    /**
     * Uploads stored beacon logs through the manager. A repeat upload is scheduled only when
     * SENDLOG_REALTIME is nonzero and loopFlag is true.
     */
    private void sendBeaconLog(final boolean loopFlag) {
        // Any pending repeat is cancelled first, so at most one delayed upload is ever queued.
        if (mHandler != null && logSendEvent != null) mHandler.removeCallbacks(logSendEvent);
        // Checked after the cancel, so turning beacon logging off also stops the repeat chain.
        if (!useBeaconLog) return;

        SSBPManager.getInstance(mContext).addBeaconLogs(new SSBPEventListener() {
            @Override
            public void result(SSBPEvent ssbpEvent) {
                if (SENDLOG_REALTIME != 0 && loopFlag) {
                    // new Handler() binds to the Looper of the thread that runs this callback, and
                    // the repeat upload runs on that same thread.
                    if (mHandler == null) mHandler = new Handler();
                    if (logSendEvent == null) {
                        logSendEvent = new Runnable() {
                            @Override
                            public void run() {
                                sendBeaconLog(true);
                            }
                        };
                    }
                    // Posts the same runnable again after 600 * 1000 = 600000 ms.
                    mHandler.postDelayed(logSendEvent, SENDLOG_INTERVAL * 1000);
                }
            }
        });
    }

    /**
     * Stores and immediately uploads an offer-acquired log when offer logging is on and the offer
     * still exists.
     */
    private void addOfferGetLog(final String offerId) {
        if (!useOfferLog) {
            return;
        }

        TSsbpOffer tSsbpOffer = SSBPOfferIF.getInstance(mContext).getInnerOffer(offerId);

        // オファーデータの登録
        if (tSsbpOffer != null) {
            List<SSBPOfferLog> logs = new ArrayList<>();

            SSBPOfferLog ssbpOfferLog = new SSBPOfferLog();
            // The type is 1 here and 2 in addOfferUseLog; the use log also carries the used
            // timestamp.
            ssbpOfferLog.setType(1);

            ssbpOfferLog.setOfferId(tSsbpOffer.offerId);
            ssbpOfferLog.setBeaconId(tSsbpOffer.beaconId);
            ssbpOfferLog.setUuId(tSsbpOffer.uuid);
            ssbpOfferLog.setMajor(tSsbpOffer.major);
            ssbpOfferLog.setMinor(tSsbpOffer.minor);

            if (SSBPScannerManager.getInstance(mContext).useGPS) {
                ssbpOfferLog.setLatitude(SSBPScannerManager.getInstance(mContext).getLatitude());
                ssbpOfferLog.setLongitude(SSBPScannerManager.getInstance(mContext).getLongitude());
                ssbpOfferLog.setAccuracy(SSBPScannerManager.getInstance(mContext).getAccuracy());
            }

            // The acquired time of the stored offer is used, not the current time.
            ssbpOfferLog.setGetTimestamp(tSsbpOffer.acquired);

            logs.add(ssbpOfferLog);
            SSBPManager.getInstance(mContext).storeOfferLog(logs);
            // Each log is uploaded right away rather than on the beacon log timer.
            sendOfferLog();
        }
    }

    /**
     * Same as addOfferGetLog, but with type 2 and the used timestamp added.
     */
    private void addOfferUseLog(final String offerId) {
        if (useOfferLog) {
            TSsbpOffer tSsbpOffer = SSBPOfferIF.getInstance(mContext).getInnerOffer(offerId);

            // オファーデータの登録
            if (tSsbpOffer != null) {
                List<SSBPOfferLog> logs = new ArrayList<>();

                SSBPOfferLog ssbpOfferLog = new SSBPOfferLog();
                ssbpOfferLog.setType(2);

                ssbpOfferLog.setOfferId(tSsbpOffer.offerId);
                ssbpOfferLog.setBeaconId(tSsbpOffer.beaconId);
                ssbpOfferLog.setUuId(tSsbpOffer.uuid);
                ssbpOfferLog.setMajor(tSsbpOffer.major);
                ssbpOfferLog.setMinor(tSsbpOffer.minor);

                if (SSBPScannerManager.getInstance(mContext).useGPS) {
                    ssbpOfferLog.setLatitude(SSBPScannerManager.getInstance(mContext).getLatitude());
                    ssbpOfferLog.setLongitude(SSBPScannerManager.getInstance(mContext).getLongitude());
                    ssbpOfferLog.setAccuracy(SSBPScannerManager.getInstance(mContext).getAccuracy());
                }

                ssbpOfferLog.setGetTimestamp(tSsbpOffer.acquired);
                ssbpOfferLog.setUseTimestamp(tSsbpOffer.used);

                logs.add(ssbpOfferLog);
                SSBPManager.getInstance(mContext).storeOfferLog(logs);
                sendOfferLog();
            }
        }
    }

    private void sendOfferLog() {
        // Uploads stored offer logs and ignores the result event.
        SSBPManager.getInstance(mContext).addOfferLogs(new SSBPEventListener() {
            @Override
            public void result(SSBPEvent ssbpEvent) {
            }
        });
    }
    //////////////////////////////
    // ログ送信 関連メソッド ここまで
    //////////////////////////////

    /**
     * IDFA情報 取得
     *
     */
    public String getIdfa() {
        // The IDFA and location getters below read straight from the managers; nothing is cached
        // in this class.
        return SSBPManager.getInstance(mContext).getIdfa();
    }

    /**
     * IDFA情報 登録
     *
     */
    public void setIdfa(String idfa) {
        SSBPManager.getInstance(mContext).setIdfa(idfa);
    }

    /**
     * LatitudeOfPosition
     *
     */
    public String getLatitude() {
        return SSBPScannerManager.getInstance(mContext).getLatitude();
    }

    /**
     * LongitudeOfPosition
     *
     */
    public String getLongitude() {
        return SSBPScannerManager.getInstance(mContext).getLongitude();
    }

    /**
     * プッシュ通知 ON/OFF 変更
     *
     */
    public void setPush(boolean push) {
        // Does nothing when the state is unchanged, so storage is written only on an actual
        // change.
        if (usePush == push) {
            return;
        }

        if (push) {
            // CloudMessageType is fixed at 2, so the token is always logged here.
            if (CloudMessageType == 2) {
                String token = SSBPManager.getInstance(mContext).getDeviceToken();
                LogUtil.i(TAG, "setPush - token: "+token, null);
            }

            // Stores 0 for on and 1 for off, matching how the constructor reads the value.
            SSBPUtility.storeInteger(mContext, 0, SSBP_PUSH_ON);
        } else {
            SSBPUtility.storeInteger(mContext, 1, SSBP_PUSH_ON);
        }

        usePush = push;
    }

    public boolean getPush() {
        return usePush;
    }

    /**
     * プッシュ（通知バッチ）を表示するか
     *
     */
    public boolean getUseNotification() {
        // Starts true, can be replaced by the selected app entry in setMaster, and can be changed
        // by setUseNotification.
        return useNotification;
    }

    public void setUseNotification(boolean useNotification) {
        this.useNotification = useNotification;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the cached key from the stored selection. getApiKey below asks SSBPManager instead.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getApiKey() {
        return SSBPManager.getInstance(mContext).getAppKey();
    }

    public void loadSSBPAdsToWebview(WebView webview) {
        // Collects the key, T, digest, locale and IDFA, builds the passback script from them, and
        // loads ads into the WebView with it. The key and locale come from this class's cache, so
        // they are empty until initialization and the locale callback have run.
        String appkey = getInstance(mContext).getAppKey();
        int t = getInstance(mContext).getT();
        String digest = getInstance(mContext).getDigest();
        String localeid = getInstance(mContext).getLocaleId();
        String idfa = getInstance(mContext).getIdfa();
        String jsPassbackSsbp = getInstance(mContext).jsPassbackSsbp(appkey, t, digest, localeid, idfa);
        SSBPAdsManager.getInstance(mContext).loadSSBPAdsToWebview(webview, jsPassbackSsbp);
    }

    /**
     * The script text is built entirely by SSBPAdsManager.
     */
    public String jsPassbackSsbp(String appKey, int ts, String digest, String localeId, String idfa) {
        return SSBPAdsManager.getInstance(mContext).jsPassbackSsbp(appKey, ts, digest, localeId, idfa);
    }

    public String getHtml(String js, String adsUrl) {
        return SSBPAdsManager.getInstance(mContext).getHtml(js, adsUrl);
    }

    /**
     * T and the digest come from SSBPManager and are passed along with the key in
     * loadSSBPAdsToWebview.
     */
    public Integer getT() {
        return SSBPManager.getInstance(mContext).getT();
    }

    public String getDigest() {
        return SSBPManager.getInstance(mContext).getDigest();
    }

    /**
     * Empty until sdkInitialize or applicationNewActive loads the stored secret.
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * デバイスロケールID 取得
     *
     */
    public String getLocaleId() {
        return this.localeId;
    }

    /**
     * デバイスロケールID 設定
     *
     */
    public void setLocaleId(String localeId) {
        // Updates both the local cache and SSBPManager, so getLocaleId and the manager agree.
        this.localeId = localeId;
        SSBPManager.getInstance(mContext).setLocaleId(localeId);
    }

    /**
     * デバイスロケールDEFAULT ロケール 取得
     *
     */
    public String getLocaleDefault() {
        return this.localeDefault;
    }

    /**
     * デバイスID 取得
     *
     */
    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * デバイストークン 取得
     *
     */
    public String getDeviceToken() {
        return this.deviceToken;
    }

    public void setDebug(boolean isDebug) {
        // Sets a static flag that LogUtil reads, so it affects logging for the whole process.
        LogUtil.DEBUG = isDebug;
    }

    /**
     * Googleプッシュ 登録
     *
     */
    public void registerPushNotification(String registrationId) {
        // Registers the token with the manager first. An empty token then turns push off and
        // stores that state.
        SSBPManager.getInstance(mContext).registerDeviceToken(registrationId);

        // トークンが空の場合はプッシュ通知OFF
        if (TextUtils.isEmpty(registrationId)) {
            setPush(false);
        }
    }

    public String escapeString(String message) {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // For example, a'b "c" 5% becomes a\'b \"c\" 5%%.
        return message.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("%", "%%");
    }

    /**
     * ビーコンの通信ログについて アプリ起動時にはsetUseBeaconLog(false)に設定することも可能
     *
     */
    public void setUseBeaconLog(boolean useBeaconLog) {
        // Checked by addBeaconLogs, sendBeaconLog and the lifecycle upload calls. When off, no
        // beacon log is stored or sent, and a pending repeat upload is cancelled on the next
        // sendBeaconLog call.
        this.useBeaconLog = useBeaconLog;
    }

    public void setUseOfferLog(boolean useOfferLog) {
        // Checked by both offer log builders; when off, offers are still stored but no acquisition
        // or use logs are written.
        this.useOfferLog = useOfferLog;
    }

    /**
     * GPSログを取得する間隔を設定する（分）
     */
    public void setGpsLogInterval(int _gpsLogInterval) {
        // The value is passed as-is to the scanner, which applies it.
        SSBPScannerManager.getInstance(mContext).setGpsLogInterval(_gpsLogInterval);
    }

    /**
     * ビーコンのスキャン周期を変更したい場合に設定する（秒）
     */
    public void setWaitTime(int _waitTime) {
        // Stores the value under "ssbp_waitTime" and applies it to the live scanner at once.
        SSBPUtility.storeInteger(mContext, _waitTime, "ssbp_waitTime");
        SSBPScannerManager.getInstance(mContext).waitTime = _waitTime;
    }

    public int getWaitTime() {
        // Reads the scanner's current value rather than the stored one.
        return SSBPScannerManager.getInstance(mContext).waitTime;
    }
}
