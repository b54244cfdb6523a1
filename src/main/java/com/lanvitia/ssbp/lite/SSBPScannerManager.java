/*
 * Coordinates beacon scanning, the local beacon store, server master data, location, compass
 * heading and log uploads behind one process-wide instance that reports to a single listener.
 * Callers obtain it with getInstance, which sets defaults on first use and replaces the stored
 * context on every call. checkMaster fetches system parameters, persists them, then reloads the
 * wait time and requests the UUID list, and the listener is finally told to check the master.
 * scanStart installs a scan callback that turns region entry, exit and ranging results into
 * database updates, region-change events and throttled beacon hits. Heading, location and the
 * GPS-log timer share the cached coordinates and declination held in fields.
 */
package com.lanvitia.ssbp.lite;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPNetUtility;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.core.db.SsbpBeaconActionDbHelper;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.db.TSsbpBeaconAction;
import com.lanvitia.ssbp.core.event.SSBPEvent;
import com.lanvitia.ssbp.core.event.SSBPEventListener;
import com.lanvitia.ssbp.core.event.SSBPEventType;
import com.lanvitia.ssbp.core.listener.SSBPListener;
import com.lanvitia.ssbp.core.listener.SSBPScannerListener;
import com.lanvitia.ssbp.core.model.SSBPAdTag;
import com.lanvitia.ssbp.core.model.SSBPAds;
import com.lanvitia.ssbp.core.model.SSBPBeacon;
import com.lanvitia.ssbp.core.model.SSBPBeaconColumn;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;
import com.lanvitia.ssbp.core.model.SSBPStore;
import com.lanvitia.ssbp.core.model.SSBPSysParam;
import com.lanvitia.ssbp.core.scan.SSBPBeaconScan;
import com.lanvitia.ssbp.core.scan.SSBPLocation;
import com.lanvitia.ssbp.lite.db.SsbpBeaconDbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SSBPScannerManager implements SensorEventListener {
    /**
     * Prefix for every log line written by this class; the trailing separator lets messages be
     * appended directly.
     */
    private static final String TAG = SSBPScannerManager.class.getSimpleName() + " - ";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int ACCESS_LOCATION_REQUEST_CODE = 1;

    /**
     * Context used for preferences, database helpers and system services; it is overwritten by
     * each getInstance call, so it always refers to the most recent caller's context.
     */
    private Context mContext;
    private SSBPScannerListener mListener;

    /**
     * Swapping the listener also toggles the beacon state check: clearing it unregisters the
     * check, and setting one registers it with the current context, so getInstance must have
     * supplied a context before a listener is set.
     */
    public synchronized void setListener(SSBPScannerListener listener) {
        mListener = listener;
        if (mListener == null) {
            SSBPBeaconScan.getInstance().unregisterBeaconStateCheck();
        } else {
            SSBPBeaconScan.getInstance().registerBeaconStateCheck(mContext);
        }
    }

    /**
     * 公開Beacon処理有無
     */
    public Boolean usePublicBeacon;

    /**
     * Beaconを配信するまでの待ち時間(second)
     */
    public Integer waitTime;

    /**
     * 非重複Beaconにおける、Beaconを配信するまでの待ち時間(second)
     */
    public Integer minInterval;

    /**
     * GPS利用などの場合、緯度経緯などを取得する場合にtrue
     */
    public Boolean useGPS;

    /**
     * アプリ起動時のログを送出する場合にtrue
     */
    public Boolean useLaunchLog;

    /**
     * UUID絞り込み用
     */
    private HashMap<String, String> mUuidMap;

    /**
     * GPSログ送出設定
     */
    public Integer gpsLogInterval = 0;
    /**
     * Latest position fields, copied as strings from the location service on each successful
     * update; they stay null until the first fix and are what the GPS log upload sends.
     */
    private String latitude;
    private String longitude;
    private String altitude;
    private String accuracy;

    /**
     * Unboxed in addAdTapLogs, so it must be assigned before that method is called.
     */
    public Boolean useAdsLog;

    /**
     * Sensor state for the compass: the accelerometer and magnetometer arrays hold low-pass
     * filtered readings that start at zero, so the first readings are blended in gradually rather
     * than taken as-is.
     */
    private SensorManager mSensorManager;
    private Boolean useGravity;

    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];

    private float[] gravityValues = new float[3];
    private float normGravity;

    /**
     * Filled by SensorManager.getOrientation with azimuth, pitch and roll in radians; only the
     * azimuth feeds the stored headings.
     */
    private float[] orientationValues = new float[3];
    private float normMagnetic;

    /**
     * 偏角
     */
    private double declination;
    /**
     * 地磁気方位角
     */
    private double magneticHeading;
    /**
     * 真方位角
     */
    private double trueHeading;

    /**
     * コンパス有効化
     */
    private Boolean isHeading;

    /**
     * Single shared instance created lazily under the class lock in getInstance.
     */
    private static SSBPScannerManager instance;

    /**
     * Initialises defaults only the first time a context arrives (while mContext is null): GPS and
     * public beacons off, compass off, minInterval 10 seconds, and waitTime read from preferences
     * with a floor of 60 seconds, so a stored 30 becomes 60 while 120 is kept. Any exception
     * during that setup is printed and the instance is still returned with the new context.
     */
    public static synchronized SSBPScannerManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new SSBPScannerManager(context);
        }

        try {
            if (instance.mContext == null && context != null) {
                instance.useGPS = false;
                instance.usePublicBeacon = false;

                instance.waitTime = SSBPUtility.storeInteger(context, "ssbp_waitTime");
                if (instance.waitTime < 60) {
                    instance.waitTime = 60;
                }

                instance.minInterval = 10;

                instance.isHeading = false;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        instance.mContext = context;
        return instance;
    }

    /**
     * Intentionally empty; all setup happens in getInstance so the instance can be created before
     * any stored settings are read.
     */
    private SSBPScannerManager(Context context) {

    }

    //region permission

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission() {
        // Without a context there is nothing to check against, so permission is reported as
        // missing without notifying the listener.
        if (mContext == null) {
            return false;
        }

        // Only coarse location is checked; when it is not granted the listener is asked to request
        // permission and false is returned, which callers such as scanStart treat as a reason to
        // stop.
        int checkSelfPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!Objects.equals(PackageManager.PERMISSION_GRANTED, checkSelfPermission)) {
            if (mListener != null) {
                mListener.ssbpScannerNeedRequestPermission();
            }

            return false;
        }

        return true;
    }

    /**
     * With first set and permission not yet granted, the listener is asked to show a rationale and
     * no system dialog appears; the caller is expected to call again with first false to actually
     * request. If permission is already granted on the first call, the request is still issued.
     * The check uses the stored context rather than the activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(@NonNull Activity activity, boolean first) {

        if (activity == null) {
            return;
        }

        if (first) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!Objects.equals(PackageManager.PERMISSION_GRANTED, checkSelfPermission)) {
                if (mListener != null) {
                    mListener.ssbpScannerNeedRequestPermissionRationale();
                }
                return;
            }

        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_LOCATION_REQUEST_CODE);
    }

    /**
     * Maps the system permission result to the listener; an empty grantResults array, as happens
     * when the dialog is cancelled, is treated as a rejection.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!Objects.equals(ACCESS_LOCATION_REQUEST_CODE, requestCode))
            return;

        if (mListener != null) {
            if (grantResults.length > 0 && Objects.equals(PackageManager.PERMISSION_GRANTED, grantResults[0])) {
                mListener.ssbpScannerDidPermissionGranted();
            } else {
                mListener.ssbpScannerDidPermissionRejected();
            }
        }
    }

    //endregion

    //region callback

    public void regetMaster() {
        // Clearing the stored beacon version and UUID list version forces the next master check to
        // treat the server data as changed, and the empty beacon list below drops the local beacon
        // table.
        SSBPUtility.storeString(mContext, "", "ssbp_beaconVer");
        SSBPUtility.storeString(mContext, "", "ssbp_uuid_list_version");
        SSBPUtility.storeArray(mContext, "", "ssbp_uuid_list");

        setBeaconList(null, "");
    }

    public void checkMaster() {
        // On a RESULT event the offer and map paths are first reset to empty so that a parameter
        // missing from the response does not leave a stale path behind. Each parameter is handled
        // in its own try block, so a non-numeric wait time is skipped without losing the others. A
        // changed beacon version is stored and flags ssbp_isChangeBeacon with 1. getMaster runs
        // whether or not the request succeeded.
        SSBPManager.getInstance(mContext).getSysParams(new SSBPEventListener() {
            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    SSBPUtility.storeString(mContext, "", "ssbp_offerPath");
                    SSBPUtility.storeString(mContext, "", "ssbp_mapPath");

                    List<SSBPSysParam> ssbpSysParams = (List<SSBPSysParam>) event.getObject();
                    for (SSBPSysParam ssbpSysParam : ssbpSysParams) {
                        try {
                            if (Objects.equals(ssbpSysParam.getSysKey(), ":offer_path")) {
                                SSBPUtility.storeString(mContext, ssbpSysParam.getSysValue(), "ssbp_offerPath");
                            } else if (Objects.equals(ssbpSysParam.getSysKey(), ":map_path")) {
                                SSBPUtility.storeString(mContext, ssbpSysParam.getSysValue(), "ssbp_mapPath");
                            } else if (Objects.equals(ssbpSysParam.getSysKey(), ":offer_wait_time")) {
                                SSBPUtility.storeInteger(mContext, Integer.parseInt(ssbpSysParam.getSysValue()), "ssbp_waitTime");
                            } else if (Objects.equals(ssbpSysParam.getSysKey(), ":beacon_version")) {
                                String beaconVer = SSBPUtility.storeString(mContext, "ssbp_beaconVer");
                                if (!Objects.equals(ssbpSysParam.getSysValue(), beaconVer)) {
                                    SSBPUtility.storeString(mContext, ssbpSysParam.getSysValue(), "ssbp_beaconVer");
                                    SSBPUtility.storeInteger(mContext, 1, "ssbp_isChangeBeacon");
                                }
                            }
                        } catch (Exception exp) {
                            // 処理なし
                        }
                    }
                }

                getMaster();
            }
        });

    }

    private void getMaster() {
        LogUtil.w(TAG, "getMaster");

        // Reloads the possibly updated wait time with the same 60-second floor as getInstance,
        // then continues the master chain by fetching UUIDs.
        waitTime = SSBPUtility.storeInteger(mContext, "ssbp_waitTime");
        if (waitTime < 60) {
            waitTime = 60;
        }

        // UUIDの取得
        getUuIds();
    }

    /**
     * Replaces the whole local beacon table: it is dropped first, then each server beacon is
     * copied field by field and inserted. A null list leaves the table empty. The public-beacon
     * date is cleared and updateTime is stored as the beacon date.
     */
    public void setBeaconList(List<SSBPBeacon> ssbpBeacons, String updateTime) {
        clearAllBeacon();

        if (ssbpBeacons != null) {
            for (SSBPBeacon ssbpBeacon : ssbpBeacons) {

                TSsbpBeacon beacon = new TSsbpBeacon();
                beacon.beaconId = ssbpBeacon.getBeaconId();
                beacon.beaconName = ssbpBeacon.getBeaconName();

                beacon.major = ssbpBeacon.getMajor();
                beacon.minor = ssbpBeacon.getMinor();

                beacon.proximity = ssbpBeacon.getProximity();

                beacon.localName = ssbpBeacon.getLocalName();
                beacon.moduleId = ssbpBeacon.getModuleId();

                beacon.latitude = ssbpBeacon.getLatitude();
                beacon.longitude = ssbpBeacon.getLongitude();
                beacon.altitude = ssbpBeacon.getAltitude();

                beacon.facilityId = ssbpBeacon.getFacilityId();
                beacon.floorId = ssbpBeacon.getFloorId();

                beacon.relativeX = ssbpBeacon.getRelativeX();
                beacon.relativeY = ssbpBeacon.getRelativeY();

                beacon.actions = ssbpBeacon.getActions();

                SsbpBeaconDbHelper.getInstance(mContext).add(beacon);
            }
        }

        SSBPUtility.storeString(mContext, "", "ssbp_publicBeaconDate");
        SSBPUtility.storeString(mContext, updateTime, "ssbp_beaconDate");
    }

    /**
     * Prefers the beacon id when it has non-blank text; otherwise the lookup falls back to the
     * uuid, major and minor triple, so a region with only whitespace as its id is matched by the
     * triple.
     */
    public TSsbpBeacon getInnerBeacon(SSBPRegionInfo info) {
        if (info.beaconId != null && info.beaconId.trim().length() > 0) {
            return SsbpBeaconDbHelper.getInstance(mContext).findByBeaconID(info.beaconId);
        } else {
            return SsbpBeaconDbHelper.getInstance(mContext).findByBeacon(info.uuid, info.major, info.minor);
        }
    }

    /**
     * Drops the beacon table through the helper; used by setBeaconList before repopulating.
     */
    public void clearAllBeacon() {
        SsbpBeaconDbHelper.getInstance(mContext).dropDatabase(mContext);
    }

    /**
     * Upserts a beacon: it is matched first by beacon id and then by the uuid, major and minor
     * triple. When no row exists it is inserted as given; otherwise every field is copied onto the
     * stored row and the row is written only if at least one compared field differed.
     */
    public void addBeacon(TSsbpBeacon beacon) {
        if (beacon == null) {
            return;
        }

        TSsbpBeacon tSsbpBeacon = SsbpBeaconDbHelper.getInstance(mContext).findByBeaconID(beacon.beaconId);
        if (tSsbpBeacon == null) {
            tSsbpBeacon = SsbpBeaconDbHelper.getInstance(mContext).findByBeacon(beacon.uuid, beacon.major, beacon.minor);
        }

        if (tSsbpBeacon == null) {
            SsbpBeaconDbHelper.getInstance(mContext).add(beacon);
        } else {
            boolean isChange = false;

            if (!Objects.equals(tSsbpBeacon.beaconId, beacon.beaconId)) {
                isChange = true;
            }
            tSsbpBeacon.beaconId = beacon.beaconId;
            if (!Objects.equals(tSsbpBeacon.beaconName, beacon.beaconName)) {
                isChange = true;
            }
            tSsbpBeacon.beaconName = beacon.beaconName;

            if (!Objects.equals(tSsbpBeacon.uuid, beacon.uuid)) {
                isChange = true;
            }

            tSsbpBeacon.uuid = beacon.uuid;
            if (!Objects.equals(tSsbpBeacon.major, beacon.major)) {
                isChange = true;
            }
            tSsbpBeacon.major = beacon.major;
            if (!Objects.equals(tSsbpBeacon.minor, beacon.minor)) {
                isChange = true;
            }
            tSsbpBeacon.minor = beacon.minor;

            if (!Objects.equals(tSsbpBeacon.proximity, beacon.proximity)) {
                isChange = true;
            }
            tSsbpBeacon.proximity = beacon.proximity;

            if (!Objects.equals(tSsbpBeacon.localName, beacon.localName)) {
                isChange = true;
            }
            tSsbpBeacon.localName = beacon.localName;
            if (!Objects.equals(tSsbpBeacon.moduleId, beacon.moduleId)) {
                isChange = true;
            }
            tSsbpBeacon.moduleId = beacon.moduleId;

            if (!Objects.equals(tSsbpBeacon.latitude, beacon.latitude)) {
                isChange = true;
            }
            tSsbpBeacon.latitude = beacon.latitude;
            if (!Objects.equals(tSsbpBeacon.longitude, beacon.longitude)) {
                isChange = true;
            }
            tSsbpBeacon.longitude = beacon.longitude;
            if (!Objects.equals(tSsbpBeacon.altitude, beacon.altitude)) {
                isChange = true;
            }
            tSsbpBeacon.altitude = beacon.altitude;

            if (!Objects.equals(tSsbpBeacon.facilityId, beacon.facilityId)) {
                isChange = true;
            }
            tSsbpBeacon.facilityId = beacon.facilityId;
            if (!Objects.equals(tSsbpBeacon.floorId, beacon.floorId)) {
                isChange = true;
            }
            tSsbpBeacon.floorId = beacon.floorId;

            if (!Objects.equals(tSsbpBeacon.relativeX, beacon.relativeX)) {
                isChange = true;
            }
            tSsbpBeacon.relativeX = beacon.relativeX;
            if (!Objects.equals(tSsbpBeacon.relativeY, beacon.relativeY)) {
                isChange = true;
            }
            tSsbpBeacon.relativeY = beacon.relativeY;

            if (!Objects.equals(tSsbpBeacon.actions, beacon.actions)) {
                isChange = true;
            }
            tSsbpBeacon.actions = beacon.actions;

            if (!Objects.equals(tSsbpBeacon.batteryLevel, beacon.batteryLevel)) {
                isChange = true;
            }
            tSsbpBeacon.batteryLevel = beacon.batteryLevel;

            if (!Objects.equals(tSsbpBeacon.batteryStatus, beacon.batteryStatus)) {
                isChange = true;
            }
            tSsbpBeacon.batteryStatus = beacon.batteryStatus;


            if (!Objects.equals(tSsbpBeacon.rssi, beacon.rssi)) {
                isChange = true;
            }
            tSsbpBeacon.rssi = beacon.rssi;

            // Distance is copied but not compared, so a change in distance alone does not cause
            // the row to be written.
            tSsbpBeacon.distance = beacon.distance;

            if (isChange) {
                SsbpBeaconDbHelper.getInstance(mContext).update(tSsbpBeacon);
            }
        }
    }

    /**
     * Clearing action rows resets the per-beacon last-used times, so the next hit of every beacon
     * passes checkInterval immediately.
     */
    public void clearAllBeaconAction() {
        SsbpBeaconActionDbHelper.getInstance(mContext).dropDatabase(mContext);
    }

    /**
     * Removing one beacon's action row lets that beacon be delivered again on its next hit
     * regardless of the wait time.
     */
    public void clearBeaconAction(String beaconId) {
        SsbpBeaconActionDbHelper.getInstance(mContext).remove(beaconId);
    }

    /**
     * Starting is a no-op while a scan type other than Non is active, and it also stops early when
     * location permission is missing.
     */
    public void scanStart() {
        LogUtil.e(TAG, "scanStart");

        if (!Objects.equals(SSBPBeaconScan.getInstance().getScanType(), SSBPBeaconScan.SSBPBeaconScanType.Non)) {
            return;
        }

        if (!checkPermission()) {
            return;
        }

        // The scan callback translates region and ranging events into listener calls and database
        // updates; it keeps running until scanStop or a later scanStart replaces it.
        SSBPBeaconScan.getInstance().setListener(new SSBPBeaconScan.SSBPBeaconScanListener() {
            @Override
            public void didEnter(String proximityUUID, String identifier) {
                // Entering a region switches scanning straight to ranging; in the background a
                // Handler on the calling thread's looper reverts to monitoring after 30000 ms, so
                // ranging in the background lasts about 30 seconds per entry.
                String nowDate = SSBPUtility.makeLocaleDateTimeToString(new Date());
                String message = String.format(Locale.getDefault(), "%sのエリアに入りました - %s", identifier, nowDate);

                LogUtil.w(TAG, "scanStart - SSBPBeaconScanListener - EnterRegion - " +
                        "didEnter - proximityUUID=" + proximityUUID + " - identifier=" + identifier +
                        " - message=" + message);

                if (mListener != null) {
                    mListener.ssbpScannerDidMessage("EnterRegion", "", message);
                }

                // 領域進入を検知した場合は、直接レンジングモードに変更する
                SSBPBeaconScan.getInstance().setScanType(SSBPBeaconScan.SSBPBeaconScanType.Ranging);
                if (!checkForeground()) {
                    // バックグラウンド時は30秒後にモニタリングモードに戻す
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            SSBPBeaconScan.getInstance().setScanType(SSBPBeaconScan.SSBPBeaconScanType.Monitoring);
                        }
                    }, 30000);
                }
            }

            @Override
            public void didExit(String proximityUUID, String identifier) {
                String nowDate = SSBPUtility.makeLocaleDateTimeToString(new Date());
                String message = String.format(Locale.getDefault(), "%sのエリアを出ました - %s", identifier, nowDate);

                LogUtil.w(TAG, "scanStart - SSBPBeaconScanListener - EnterRegion - " +
                        "didExit - proximityUUID=" + proximityUUID + " - identifier=" + identifier +
                        " - message=" + message);

                if (mListener != null) {
                    mListener.ssbpScannerDidMessage("ExitRegion", "", message);
                }

                // A synthetic reading with major and minor "-1" and Unknown proximity represents
                // the exit, and notify is true so the listener receives ssbpScannerChangeBeacon
                // for each region whose identifier equals the exited uuid.
                SSBPBeaconColumn beacon = new SSBPBeaconColumn();

                beacon.uuid = proximityUUID;
                beacon.major = "-1";
                beacon.minor = "-1";

                beacon.proximity = SSBPBeaconColumn.Proximity.Unknown;

                checkBeaconRegion(beacon, null, true);

                SSBPBeaconScan.getInstance().stopRanging(proximityUUID);

                // After stopping ranging for the exited uuid, background mode returns to
                // monitoring at once, while in the foreground the switch happens only when no
                // region infos remain.
                if (!checkForeground()) {
                    // バックグランドに入った際は、モニタリングモードに切り替え
                    SSBPBeaconScan.getInstance().setScanType(SSBPBeaconScan.SSBPBeaconScanType.Monitoring);
                } else {
                    List<SSBPRegionInfo> regionInfos = SSBPBeaconScan.getInstance().getRegionInfos();
                    if (regionInfos == null || regionInfos.size() == 0) {
                        // フォアグランド時は領域を完全に出るとモード切り替えを実施する
                        SSBPBeaconScan.getInstance().setScanType(SSBPBeaconScan.SSBPBeaconScanType.Monitoring);
                    }
                }
            }

            @Override
            public void didRangeBeacon(List<SSBPBeaconColumn> beacons) {
                // Both lists receive the same beacons in the same order; one goes with the changed
                // regions to ssbpScannerChangeBeacons and the other to ssbpScannerHitBeacons.
                List<TSsbpBeacon> beaconsDetected = new ArrayList<>();
                List<TSsbpBeacon> beaconsDetectedBelongUuids = new ArrayList<>();

                List<SSBPRegionInfo> infosChange = new ArrayList<>();

                for (SSBPBeaconColumn beacon : beacons) {

                    // 取得されたモジュールIDで検索し情報があればDBを更新する
                    TSsbpBeacon tSsbpBeacon = SsbpBeaconDbHelper.getInstance(mContext)
                            .findByModuleID(beacon.moduleId);
                    if (tSsbpBeacon != null) {
                        // 電池残量、電池状態、電波強度を更新する
                        tSsbpBeacon.batteryLevel = beacon.batteryLevel;
                        tSsbpBeacon.batteryStatus = beacon.batteryStatus;

                        tSsbpBeacon.rssi = (int) beacon.rssi;
                        tSsbpBeacon.distance = beacon.distance;

                        SsbpBeaconDbHelper.getInstance(mContext).update(tSsbpBeacon);
                    } else {
                        // モジュールIDで見つからない場合はLocalNameで検索する
                        tSsbpBeacon = SsbpBeaconDbHelper.getInstance(mContext)
                                .findByLocalName(beacon.localName);
                        // 電池残量、電池状態、電波強度を更新する
                        if (tSsbpBeacon != null) {
                            tSsbpBeacon.batteryLevel = beacon.batteryLevel;
                            tSsbpBeacon.batteryStatus = beacon.batteryStatus;

                            tSsbpBeacon.rssi = (int) beacon.rssi;
                            tSsbpBeacon.distance = beacon.distance;

                            SsbpBeaconDbHelper.getInstance(mContext).update(tSsbpBeacon);
                        }
                    }

                    // 領域検知処理
                    TSsbpBeacon beaconTSsbp = checkBeaconRegion(beacon, infosChange, false);
                    checkBeacon(beaconTSsbp, beacon);

                    // 捕捉したビーコンの処理
                    if (beaconTSsbp != null) {
                        beaconsDetected.add(beaconTSsbp);
                        beaconsDetectedBelongUuids.add(beaconTSsbp);
                    }
                }

                if (mListener != null) {
                    mListener.ssbpScannerChangeBeacons(infosChange, beaconsDetected);
                    mListener.ssbpScannerHitBeacons(beaconsDetectedBelongUuids);
                }
            }

            @Override
            public void didNotBLE() {
                if (mListener != null) {
                    mListener.ssbpScannerDidNotBLE();
                }
            }

            @Override
            public void didNotEnabled() {
                if (mListener != null) {
                    mListener.ssbpScannerDidNotEnabled();
                }
            }
        });

        // The stored UUID list is lowercased and mirrored into mUuidMap, which checkBeaconRegion
        // and checkBeacon use as a lowercase membership set. If no list is stored, mUuidMap keeps
        // its previous contents and an empty UUID list is passed to the scanner.
        List<String> uuids = new ArrayList<>();
        List uuidData = SSBPUtility.storeArray(mContext, "ssbp_uuid_list", List.class);

        List<String> uuidList = new ArrayList<>();
        if (uuidData != null) {

            mUuidMap = new HashMap<>();

            for (Object uuid : uuidData) {
                if (uuid != null) {
                    uuid = String.valueOf(uuid).toLowerCase();
                    uuidList.add((String) uuid);

                    mUuidMap.put((String) uuid, (String) uuid);
                }
            }
        }

        LogUtil.e(TAG, "scanStart - uuids=" + uuids + " - uuidList=" + uuidList);

        uuids = uuidList;

        if (uuids != null) {
            SSBPBeaconScan.getInstance().setUUIDs(uuids);
            SSBPBeaconScan.getInstance().startBeaconScan();
        }

        // useGPS is unboxed here, so it must be non-null; getInstance sets it to false on first
        // use.
        if (useGPS) {
            startLocationService();
        } else {
            stopLocationService();
        }
    }

    public void scanStop() {
        LogUtil.e(TAG, "scanStop");

        // Stopping is a no-op when no scan is active. After stopping, the UUID filter is cleared,
        // location updates end, and the listener receives nulls so it can clear any displayed
        // region and beacon state.
        if (Objects.equals(SSBPBeaconScan.getInstance().getScanType(), SSBPBeaconScan.SSBPBeaconScanType.Non)) {
            return;
        }

        SSBPBeaconScan.getInstance().stopBeaconScan();
        SSBPBeaconScan.getInstance().setUUIDs(null);

        stopLocationService();

        if (mListener != null) {
            mListener.ssbpScannerChangeBeacon(null);
            mListener.ssbpScannerChangeBeacons(null, null);
        }
    }

    /**
     * Returns the stored beacon matching the reading's uuid, major and minor, or a transient one
     * built from the reading, whose _id is the current region count (two regions give _id 2). For
     * every region whose identifier exactly equals the reading's uuid it updates the region's
     * beacon, proximity and identifiers, collects regions that changed into infosChange when that
     * list is given, and notifies each change only when notify is true.
     */
    private TSsbpBeacon checkBeaconRegion(SSBPBeaconColumn beacon, List<SSBPRegionInfo> infosChange, boolean notify) {
        TSsbpBeacon tSsbpBeacon = getTSsbpBeacon(beacon);

        List<SSBPRegionInfo> regionInfos = SSBPBeaconScan.getInstance().getRegionInfos();
        if (tSsbpBeacon == null) {
            tSsbpBeacon = new TSsbpBeacon();
            if (regionInfos != null) {
                tSsbpBeacon._id = regionInfos.size();
            }

            tSsbpBeacon.uuid = beacon.uuid;
            tSsbpBeacon.major = beacon.major;
            tSsbpBeacon.minor = beacon.minor;
            tSsbpBeacon.rssi = (int) beacon.rssi;
            tSsbpBeacon.proximity = beacon.getProximity();
            tSsbpBeacon.beaconName = beacon.localName;

            // 電池残量と電池状態
            tSsbpBeacon.batteryLevel = beacon.batteryLevel;
            tSsbpBeacon.batteryStatus = beacon.batteryStatus;

            tSsbpBeacon.distance = beacon.distance;
        }

        for (SSBPRegionInfo info : regionInfos) {
            if (TextUtils.isEmpty(info.identifier)) {
                continue;
            }

            if (!Objects.equals(info.identifier, beacon.uuid)) {
                continue;
            }

            boolean isChange = false;

            if (tSsbpBeacon != null) {
                // proximityChange is set when the stored integer proximity differs from the
                // reading's, and checkBeacon uses it to deliver a hit despite the wait time. The
                // flag is never reset here, only set.
                if (tSsbpBeacon.proximity != beacon.getProximity()) {
                    // 近接ステータスが変更された場合は、設定を行う
                    tSsbpBeacon.proximityChange = true;
                }

                // A uuid outside the configured list keeps being tracked, but its name is replaced
                // so the listener can tell it apart; the comparison is made in lowercase.
                if (mUuidMap != null && beacon.uuid != null && !mUuidMap.containsKey(beacon.uuid.toLowerCase())) {
                    tSsbpBeacon.beaconName = "Excluded beacon";
                }

                // A region counts as changed when its beacon id or proximity differs from the
                // reading; the beacon is then refreshed and passed to addBeacon, which inserts it
                // if it was transient or writes the changed fields if stored.
                if (!Objects.equals(info.beaconId, tSsbpBeacon.beaconId) ||
                        !Objects.equals(info.proximity, beacon.proximity)) {
                    tSsbpBeacon.proximity = beacon.getProximity();

                    tSsbpBeacon.distance = beacon.distance;

                    // 電池残量と電池状態
                    tSsbpBeacon.batteryLevel = beacon.batteryLevel;
                    tSsbpBeacon.batteryStatus = beacon.batteryStatus;

                    addBeacon(tSsbpBeacon);

                    isChange = true;
                }

                info.beaconId = tSsbpBeacon.beaconId;
                info.proximity = beacon.proximity;
                info.uuid = beacon.uuid;
                info.major = beacon.major;
                info.minor = beacon.minor;

                // The region decides through checkNearestBeacon whether its nearest beacon
                // changed, and only then is the listener given the new nearest id.
                if (info.checkNearestBeacon() && mListener != null) {
                    mListener.ssbpScannerChangeNearest(info.nearestBeaconId);
                }
            } else {
                isChange = true;

                info.beaconId = "";
                info.proximity = SSBPBeaconColumn.Proximity.Unknown;
                info.uuid = beacon.uuid;
                info.major = beacon.major;
                info.minor = beacon.minor;
            }

            if (isChange) {
                if (infosChange != null) {
                    infosChange.add(info);
                }
                if (mListener != null && notify) {
                    mListener.ssbpScannerChangeBeacon(info);
                }
            }
        }

        return tSsbpBeacon;
    }

    /**
     * Decides whether a ranged beacon is delivered as a hit. A foreground message is sent for
     * every ranged beacon; the hit itself is throttled by checkInterval unless proximity changed,
     * and is only reported for uuids in the configured list.
     */
    private void checkBeacon(TSsbpBeacon tSsbpBeacon, SSBPBeaconColumn beacon) {
        if (tSsbpBeacon == null) {
            return;
        }

        // 領域内検出における、近接ステータスの差分処理
        checkProximity(tSsbpBeacon, beacon);

        String nowDate = SSBPUtility.makeLocaleDateTimeToString(new Date());
        String message = String.format(Locale.getDefault(), "hit Beacon(%s) - %s", tSsbpBeacon.beaconId, nowDate);

        if ((checkForeground() && mListener != null)) {
            mListener.ssbpScannerDidMessage("RangeBeacon", "", message);
        }

        // アクション判定
        if (tSsbpBeacon.proximityChange) {
            // 前距離からの変更時にチェック
            checkInterval(tSsbpBeacon);
        } else {
            // 待ち時間内は繰り返し通知しない
            if (!checkInterval(tSsbpBeacon)) {
                return;
            }
        }

        LogUtil.w(TAG, "checkBeacon - ssbpScannerHitBeacon - uuid=" + tSsbpBeacon.uuid +
                " - major=" + tSsbpBeacon.major + " - minor=" + tSsbpBeacon.minor +
                " - proximity=" + tSsbpBeacon.proximity);

        if (mListener != null && mUuidMap != null && mUuidMap.containsKey(tSsbpBeacon.uuid.toLowerCase())) {
            mListener.ssbpScannerHitBeacon(tSsbpBeacon);
        }
    }

    /**
     * Looks up only by the uuid, major and minor triple, unlike getInnerBeacon, which prefers the
     * beacon id.
     */
    private TSsbpBeacon getTSsbpBeacon(SSBPBeaconColumn beacon) {
        if (beacon == null) {
            return null;
        }

        return SsbpBeaconDbHelper.getInstance(mContext)
                .findByBeacon(beacon.uuid, beacon.major, beacon.minor);
    }

    /**
     * Compares the stored integer proximity with the reading. Stored 1, 2 and 3 match only
     * Immediate, Near and Far respectively. For stored 4 or 5 the case fall-through narrows the
     * stored value: stored 4 with an Immediate reading passes through 1 and ends at 2, and stored
     * 5 with Immediate or Near ends at 3, returning true in both cases.
     */
    private boolean checkProximity(TSsbpBeacon tSsbpBeacon, SSBPBeaconColumn beacon) {
        if (tSsbpBeacon == null) {
            return false;
        }

        boolean ret = false;

        switch (tSsbpBeacon.proximity) {
            case 1:
                switch (beacon.proximity) {
                    case Immediate:
                        ret = true;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (beacon.proximity) {
                    case Near:
                        ret = true;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (beacon.proximity) {
                    case Far:
                        ret = true;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (beacon.proximity) {
                    case Immediate:
                        tSsbpBeacon.proximity = 1;
                        //  下位を処理するためbreakしない
                    case Near:
                        tSsbpBeacon.proximity = 2;
                        ret = true;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (beacon.proximity) {
                    case Immediate:
                        tSsbpBeacon.proximity = 1;
                        //  下位を処理するためbreakしない
                    case Near:
                        tSsbpBeacon.proximity = 2;
                        //  下位を処理するためbreakしない
                    case Far:
                        tSsbpBeacon.proximity = 3;
                        ret = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Returns true and records now as the last-used time when the beacon may be delivered again.
     * The first hit of a beacon creates its action row (status -1 when its actions include
     * nonInterval, 0 otherwise) and passes. Later hits pass once the last-used time plus waitTime
     * seconds, or minInterval seconds for nonInterval beacons, has been reached.
     */
    private boolean checkInterval(TSsbpBeacon tSsbpBeacon) {
        if (tSsbpBeacon == null) {
            return false;
        }

        boolean nonInterval = false;

        // Actions are a comma-separated list and the entry must equal nonInterval exactly;
        // surrounding spaces make it fail to match.
        String[] actions = tSsbpBeacon.actions.split(",");
        if (Arrays.asList(actions).contains("nonInterval")) {
            nonInterval = true;
        }

        TSsbpBeaconAction tSsbpBeaconAction = SsbpBeaconActionDbHelper.getInstance(mContext).findByBeaconID(tSsbpBeacon.beaconId);
        Date now = new Date();
        String nowDate = SSBPUtility.makeUTCDateTimeToString(now);

        // 前回実行時刻と待ち時間を元にActionを判定する
        if (tSsbpBeaconAction != null) {
            // Example with waitTime 60: last used at 10:00:00 gives a check time of 10:01:00, so a
            // hit at 10:00:45 returns false and one at 10:01:00 returns true. If the stored time
            // cannot be parsed, the check time stays at now and the hit passes.
            Date usedDate = SSBPUtility.makeUTCDateTimeFromString(tSsbpBeaconAction.used);
            long checkTime = now.getTime();
            if (usedDate != null) {
                checkTime = usedDate.getTime() + (waitTime * 1000);
                if (nonInterval) {
                    checkTime = usedDate.getTime() + (minInterval * 1000);
                }
            }

            if (checkTime <= now.getTime()) {
                tSsbpBeaconAction.used = nowDate;
                SsbpBeaconActionDbHelper.getInstance(mContext).update(tSsbpBeaconAction);

                return true;
            }
        } else {
            tSsbpBeaconAction = new TSsbpBeaconAction();

            tSsbpBeaconAction.beaconId = tSsbpBeacon.beaconId;
            tSsbpBeaconAction.used = nowDate;

            if (nonInterval) {
                tSsbpBeaconAction.status = -1;
            } else {
                tSsbpBeaconAction.status = 0;
            }

            SsbpBeaconActionDbHelper.getInstance(mContext).add(tSsbpBeaconAction);

            return true;
        }

        return false;
    }

    /**
     * Forwards the beacon's identity to the ad request; with a null beacon all identifiers are
     * null and proximity is -1. The response is called exactly once, and the type of the result
     * object selects which argument is filled: an SSBPAdTag goes second, a String third, and
     * anything else is cast to a list and goes first. A failed cast or a non-RESULT event yields
     * all nulls.
     */
    public void getAdvertisement(final TSsbpBeacon beacon, String adsType, String size, final SSBPAdsManager.SSBPAdsResponse response) {
        String beaconId = null;
        String uuid = null;
        String major = null;
        String minor = null;
        int proximity = -1;
        if (beacon != null) {
            beaconId = beacon.beaconId;
            uuid = beacon.uuid;
            major = beacon.major;
            minor = beacon.minor;
            proximity = beacon.proximity;
        }

        SSBPManager.getInstance(mContext).getAdvertisement(beaconId, uuid, major, minor, proximity, adsType, size, new SSBPEventListener() {

            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    try {
                        if (event.getObject() instanceof SSBPAdTag) {
                            SSBPAdTag adsTag = (SSBPAdTag) event.getObject();
                            if (response != null) {
                                response.onAds(null, adsTag, null, beacon);
                            }
                        } else if (event.getObject() instanceof String) {
                            String adsTagSs = (String) event.getObject();
                            if (response != null) {
                                response.onAds(null, null, adsTagSs, beacon);
                            }
                        } else {
                            List<SSBPAds> ssbpAdsList = (List<SSBPAds>) event.getObject();
                            if (response != null) {
                                response.onAds(ssbpAdsList, null, null, beacon);
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        if (response != null) {
                            response.onAds(null, null, null, beacon);
                        }
                    }
                } else {
                    if (response != null) {
                        response.onAds(null, null, null, beacon);
                    }
                }
            }
        });
    }

    /**
     * Same result dispatch as getAdvertisement, keyed by a push id, with the beacon argument
     * always null.
     */
    public void getPushAd(String pushId, String adsType, String size, final SSBPAdsManager.SSBPAdsResponse response) {
        LogUtil.e(TAG, "getPushAd - adsType=" + adsType + " - size=" + size);

        SSBPManager.getInstance(mContext).getPushAd(pushId, adsType, size, new SSBPEventListener() {

            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    try {
                        if (event.getObject() instanceof SSBPAdTag) {
                            SSBPAdTag adsTag = (SSBPAdTag) event.getObject();
                            if (response != null) {
                                response.onAds(null, adsTag, null, null);
                            }
                        } else if (event.getObject() instanceof String) {
                            String adsTagSs = (String) event.getObject();
                            if (response != null) {
                                response.onAds(null, null, adsTagSs, null);
                            }
                        } else {
                            List<SSBPAds> ssbpAdsList = (List<SSBPAds>) event.getObject();
                            if (response != null) {
                                response.onAds(ssbpAdsList, null, null, null);
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        if (response != null) {
                            response.onAds(null, null, null, null);
                        }
                    }
                } else {
                    if (response != null) {
                        response.onAds(null, null, null, null);
                    }
                }
            }
        });
    }

    /**
     * On success each offer link is prefixed with the stored offer path and percent-escaped as
     * UTF-8, and the offers go to the listener. A link that fails to encode keeps its previous
     * value. When the stored path is empty the links are passed through unchanged, and on failure
     * the listener is not called at all.
     */
    public void getPushCampaign(String pushId) {
        LogUtil.e(TAG, "getPushCampaign");

        SSBPManager.getInstance(mContext).getPushCampaign(pushId, new SSBPEventListener() {
            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    try {
                        List<SSBPOffer> ssbpOffers = (List<SSBPOffer>) event.getObject();
                        String offer_path = SSBPUtility.storeString(mContext, "ssbp_offerPath");
                        if (!TextUtils.isEmpty(offer_path)) {
                            for (SSBPOffer ssbpOffer : ssbpOffers) {
                                for (SSBPStore link : ssbpOffer.getOfferLinks()) {
                                    try {
                                        link.setValue(SSBPNetUtility.stringByAddingPercentEscapesUsingEncoding(offer_path + link.getValue(), "UTF-8"));
                                    } catch (Exception exp) {
                                        // 処理なし
                                    }
                                }
                            }
                        }
                        if (mListener != null) {
                            mListener.ssbpScannerPushCampaign(ssbpOffers);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Uploads the cached coordinates only while the GPS log interval is positive; before the first
     * location fix the values are null. The result is ignored, so a failed upload is not retried.
     */
    public void addGpsLogs() {
        if (gpsLogInterval > 0) {
            SSBPManager.getInstance(mContext).addGpsLogs(getInstance(mContext).getLatitude(), getInstance(mContext).getLongitude(), getInstance(mContext).getAccuracy(), new SSBPEventListener() {
                @Override
                public void result(SSBPEvent event) {
                    // 処理なし
                }
            });
        }
    }

    /**
     * The listener receives true on a RESULT event and false otherwise. When ad logging is off, no
     * request is made and the listener is never called.
     */
    public void addAdTapLogs(String adsId, int type, SSBPListener<Boolean> listener) {
        if (useAdsLog) {
            SSBPManager.getInstance(mContext).addAdTapLogs(adsId, type, new SSBPEventListener() {
                @Override
                public void result(SSBPEvent event) {
                    if (SSBPEventType.RESULT == event.getType()) {
                        if (listener != null) {
                            listener.onMyListener(true);
                        }
                    } else {
                        if (listener != null) {
                            listener.onMyListener(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the launch log only when launch logging is enabled; the outcome is ignored.
     */
    public void addLaunchLogs() {
        if (useLaunchLog) {
            SSBPManager.getInstance(mContext).addAppLaunchLogs(new SSBPEventListener() {
                @Override
                public void result(SSBPEvent event) {
                    // 処理なし

                }
            });
        }
    }

    /**
     * The beacon must be non-null because its fields are read immediately. Offer links are
     * rewritten the same way as in getPushCampaign, and any failure while handling the result is
     * swallowed without notifying the listener.
     */
    public void getBeaconOffers(final TSsbpBeacon beacon) {
        SSBPManager.getInstance(mContext).getBeaconOffers(beacon.beaconId,
                beacon.uuid, beacon.major, beacon.minor, beacon.proximity,
                new SSBPEventListener() {
                    @Override
                    public void result(SSBPEvent event) {
                        if (SSBPEventType.RESULT == event.getType()) {
                            try {
                                List<SSBPOffer> ssbpOffers = (List<SSBPOffer>) event.getObject();

                                String offer_path = SSBPUtility.storeString(mContext, "ssbp_offerPath");
                                if (!TextUtils.isEmpty(offer_path)) {
                                    for (SSBPOffer ssbpOffer : ssbpOffers) {
                                        for (SSBPStore link : ssbpOffer.getOfferLinks()) {
                                            try {
                                                link.setValue(SSBPNetUtility.stringByAddingPercentEscapesUsingEncoding(offer_path + link.getValue(), "UTF-8"));
                                            } catch (Exception exp) {

                                            }
                                        }
                                    }
                                }

                                if (mListener != null) {
                                    mListener.ssbpScannerHitBeaconOffers(ssbpOffers, beacon);
                                }
                            } catch (Exception ignore) {

                            }
                        }
                    }
                });
    }

    /**
     * Sends the stored UUID list version with the request and passes a non-null returned list to
     * the listener. ssbpScannerCheckMaster is sent after every response, successful or not, which
     * ends the chain started by checkMaster.
     */
    public void getUuIds() {


        String uuidListVersion = SSBPUtility.storeString(mContext, "ssbp_uuid_list_version");
        SSBPManager.getInstance(mContext).getUuIds(
                uuidListVersion,
                new SSBPEventListener() {
                    @Override
                    public void result(SSBPEvent event) {
                        if (SSBPEventType.RESULT == event.getType()) {
                            try {
                                List<String> uuids = (List<String>) event.getObject();
                                if (mListener != null) {
                                    if (uuids != null) {
                                        mListener.ssbpScannerGetUuid(uuids);
                                    }
                                }



                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }

                        if (mListener != null) {
                            mListener.ssbpScannerCheckMaster();
                        }
                    }
                });
    }

    //endregion

    //region location

    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;
    /**
     * ジオフェンスの寿命ミリ秒
     */
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void startLocationService() {
        // The location listener is replaced on every start. Setting and recovery prompts and
        // failures are forwarded to the scanner listener, and geofence events are not acted on.
        SSBPLocation.getInstance().setListener(new SSBPLocation.SSBPLocationListener() {
            @Override
            public void confirmSettingGPS() {
                if (mListener != null) {
                    mListener.ssbpScannerConfirmSettingGPS();
                }

            }

            @Override
            public void confirmUserRecoverGPS(int resultCode) {
                if (mListener != null) {
                    mListener.ssbpScannerConfirmUserRecoverGPS(resultCode);
                }
            }

            @Override
            public void didFailCheck() {
                if (mListener != null) {
                    mListener.ssbpScannerLocation(false);
                }
            }

            @Override
            public void didSuccessLocationUpdate() {
                // On each fix the coordinate strings are cached and parsed as floats to compute
                // the magnetic declination for the current time in degrees; calcHeadingMagAcc adds
                // it to the magnetic heading when GPS is in use.
                LogUtil.i(TAG, String.format(Locale.getDefault(), "didSuccessLocationUpdate : %s", SSBPLocation.getInstance().loc), null);

                if (SSBPLocation.getInstance().hasLocation()) {
                    latitude = SSBPLocation.getInstance().latitude;
                    longitude = SSBPLocation.getInstance().longitude;
                    altitude = SSBPLocation.getInstance().altitude;
                    accuracy = SSBPLocation.getInstance().accuracy;

                    /*
                    * 磁気偏角処理
                    */

                    // 磁気偏角獲得
                    float f_latitude = Float.valueOf(latitude);
                    float f_longitude = Float.valueOf(longitude);
                    float f_altitude = Float.valueOf(altitude);
                    GeomagneticField geomagnetic = new GeomagneticField(
                            f_latitude,
                            f_longitude,
                            f_altitude,
                            new java.util.Date().getTime());
                    declination = geomagnetic.getDeclination();

                    if (mListener != null) {
                        mListener.ssbpScannerLocation(true);
                    }
                }
            }

            @Override
            public void enterGeofences(List<String> geofenceIdentifiers) {

            }

            @Override
            public void exitGeofences(List<String> geofenceIdentifiers) {

            }

            @Override
            public void enteredGeofences(List<String> geofenceIdentifiers) {

            }
        });

        // The listener is installed even without permission, but the location setting check that
        // starts updates runs only when coarse location is granted.
        if (checkPermission()) {
            SSBPLocation.getInstance().checkLocationSetting(mContext, true);
        }
    }

    /**
     * Disposes the shared location service; scanStart calls it whenever GPS use is off.
     */
    public void stopLocationService() {
        SSBPLocation.getInstance().Dispose();
    }
    //endregion

    //region sensor

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Unreliable readings are dropped without touching the filters, so the stored readings
        // keep their last filtered values.
        if (Objects.equals(sensorEvent.accuracy, SensorManager.SENSOR_STATUS_UNRELIABLE)) {
            // センサ値が信頼できる情報かを取得できる
            // SENSOR_STATUS_ACCURACY_LOW     低精度
            // SENSOR_STATUS_ACCURACY_MEDIUM  中精度
            // SENSOR_STATUS_ACCURACY_HIGH    高精度
            // SENSOR_STATUS_UNRELIABLE       信頼できない(キャリブレーションが必要など)
            return;
        }

        // With the compass disabled, both headings are held at 0.0 rather than keeping their last
        // computed values.
        if (isHeading) {
            calcHeadingMagAcc(sensorEvent);
        } else {
            magneticHeading = 0.0;
            trueHeading = 0.0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 磁気センサの方位角取得処理
    private void calcHeadingMagAcc(SensorEvent sensorEvent) {
        // センサの種類ごとに値を保持する
        switch (sensorEvent.sensor.getType()) {
            // Each sensor type updates only its own filtered array, so the rotation matrix below
            // combines the latest filtered reading of each sensor.
            case Sensor.TYPE_ACCELEROMETER:
                // values[ ] ローパスフィルタをかける
                accelerometerValues = lowPass(sensorEvent.values.clone(), accelerometerValues);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // values[ ] ローパスフィルタをかける
                magneticValues = lowPass(sensorEvent.values.clone(), magneticValues);
                break;

        }
        // 加速度センサの値
        //       accelerometerValues[0] = x方向
        //       accelerometerValues[1] = y方向
        //       accelerometerValues[2] = z方向

        // 磁気センサーの値
        //       magneticValues[0] = x方向
        //       magneticValues[1] = y方向
        //       magneticValues[2] = z方向

        // センサ値が両方とも取得できたことが条件
        if(magneticValues != null && accelerometerValues != null){
            // getRotationMatrix returns false when the readings cannot give an orientation, for
            // example when the device is in free fall, and the headings then keep their previous
            // values. The 16-element arrays are accepted as 4x4 matrices.
            float[] inR = new float[16];
            float[] I = new float[16];
            // 回転行列を取得
            // スマホの向き方向に関係なくX軸がEast,Y軸がNorth,Z軸がEarthの地球座標系で取得される
            if(SensorManager.getRotationMatrix(inR,I,accelerometerValues,magneticValues)) {

                float[] outR = new float[16];

                // スクリーンの回転方向を取得する
                WindowManager wm =
                        (WindowManager) mContext
                                .getSystemService(Context.WINDOW_SERVICE);

                Display display = wm.getDefaultDisplay();
                // The rotation matrix is remapped by the display rotation so that the azimuth
                // follows the top of the screen in whichever orientation the UI is shown.
                switch (display.getRotation()){

                    case Surface.ROTATION_0:
                        // スマホが縦向きのときに画面の上方向が向いている方位角
                        SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
                        break;
                    case Surface.ROTATION_90:
                        // スマホが横向きで左が回転方向のときに画面の上方向が向いている方位角
                        SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
                        break;
                    case Surface.ROTATION_180:
                        // スマホが縦逆向きのときに画面の上方向が向いている方位角
                        SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outR);
                        break;
                    case Surface.ROTATION_270:
                        // スマホが横向きで右が回転方向のときに画面の上方向が向いている方位角
                        SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
                        break;
                }


                // スマホの向きを方位角でゲット
                SensorManager.getOrientation(outR, orientationValues);

                // 傾き(単位は度)
                float pitch = (float) (Math.toDegrees(orientationValues[1]) * -1);
                float roll = (float) (Math.toDegrees(orientationValues[2]) + 90);

                // 地磁気方位角を求める（単位は度）
                magneticHeading = (float) Math.toDegrees(orientationValues[0]);
                // マイナス値の処理
                magneticHeading %= 360.0;
                if (magneticHeading < 0.0) {
                    magneticHeading += 360.0;
                }

                // GPS利用時は偏角で補正して真方位角を求める
                //  0° = 北　90° = 東　180° = 南　270° = 西
                if (useGPS) {
                    trueHeading = magneticHeading + declination;
                } else {
                    trueHeading = magneticHeading;
                }
                // マイナス値の処理
                trueHeading %= 360.0;
                if (trueHeading < 0.0) {
                    trueHeading += 360.0;
                }

                // 方位角センサ地磁気処理の必要値
                // 0      [Float]    azimuth:スマホの向いている方向
                // 1      [Float]    pitch:スマホ縦向きのときに画面の上方向の傾き  [-90,90]
                // 2      [Float]    roll:スマホ横向きのとき上方向の遷移  [-180, 180]

            }
        }
    }

    // ローパスフィルタを作る
    private float[] lowPass(float input[], float output[]) {

        // Exponential smoothing with weight 0.25: from a stored 0 and an input of 8 the output
        // becomes 2, then 3.5 on a second 8. The output array is updated in place and returned; a
        // null output simply adopts the input.
        final float alpha = 0.25f;

        if (output == null) {
            return input;
        }
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Reports foreground only when the running process named after this package has
     * IMPORTANCE_FOREGROUND; a null process list, a missing entry or any exception counts as
     * background.
     */
    public boolean checkForeground() {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (processInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                    if (info != null) {
                        if (Objects.equals(info.processName, mContext.getPackageName())) {
                            if (Objects.equals(info.importance, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return false;
    }

    /**
     * Classifies now against a range whose bounds are inclusive: 2 when start is later than now, 3
     * when end is earlier than now, 0 otherwise, and -1 when a date is null. For example a start
     * of 10:00 and end of 12:00 give 2 at 09:59, 0 at 10:00 and 12:00, and 3 at 12:01.
     */
    private int checkBetween(Date nowDate, Date startDate, Date endDate) {
        try {
            boolean before = false;
            boolean after = false;

            if (startDate.getTime() > nowDate.getTime()) {
                before = true;
            }
            if (endDate.getTime() < nowDate.getTime()) {
                after = true;
            }
            // 残り(未達)
            if (before) {
                return 2;
            } else if (after) {
                return 3;
            }

            return 0;
        } catch (Exception exp) {
            return -1;
        }
    }
    //endregion

    //region gps log

    private Timer mTimer;
    /**
     * Timer and task are created together in setGpsLogInterval and cancelled together, so a new
     * interval never leaves a second upload schedule running.
     */
    private TimerTask mTimerTask;

    /**
     * @param interval 間隔(min)
     */
    public void setGpsLogInterval(int interval) {
        // The interval is in minutes: 5 schedules uploads every 300000 ms with the first run
        // immediately, while zero or a negative value only cancels the existing schedule. The
        // field is set before the timer is rebuilt because addGpsLogs checks it on every run.
        LogUtil.i(TAG + "setGpsLogInterval - interval=" + interval);

        this.gpsLogInterval = interval;

        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;

                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
            }

            if (gpsLogInterval > 0) {
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG + "setGpsLogInterval - TimerTask - interval=" + interval);
                        addGpsLogs();
                    }
                };
                mTimer.scheduleAtFixedRate(mTimerTask, 0, gpsLogInterval * 60 * 1000);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    //endregion
}
