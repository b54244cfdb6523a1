/*
 * Tracks BLE beacons for a configured set of UUIDs and reports them to one listener.
 * startBeaconScan checks the adapter and the UUID list, then startMonitoring starts a low-latency
 * scan whose batched results go through onScanResultProcess. checkMonitoringRegions parses each
 * advertisement, records first sightings in regionInfos and fires didEnter; checkRegionInfos fires
 * didExit for a region unseen for 30 seconds; checkRangedRegions sends a distance-sorted list, but
 * only while scanType is Ranging. scanType, regionInfos and mUUIDs are shared by all these steps,
 * and registerBeaconStateCheck must run first because it is the only place the Context used for
 * flag storage and result processing is set. An inner BroadcastReceiver stops scanning when
 * Bluetooth turns off and restarts monitoring after an off-to-on transition.
 */
package com.lanvitia.ssbp.core.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.model.SSBPBeaconColumn;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;
import com.lanvitia.ssbp.core.model.SSBPServiceData;
import com.lanvitia.ssbp.core.scan.scanner.BluetoothLeScannerCompat;
import com.lanvitia.ssbp.core.scan.scanner.ScanCallback;
import com.lanvitia.ssbp.core.scan.scanner.ScanFilter;
import com.lanvitia.ssbp.core.scan.scanner.ScanRecord;
import com.lanvitia.ssbp.core.scan.scanner.ScanResult;
import com.lanvitia.ssbp.core.scan.scanner.ScanSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SSBPBeaconScan {
    private static final String TAG = SSBPBeaconScan.class.getSimpleName() + " - ";
    /**
     * Key under which setDetectBeacon stores 1 or 0 and getDetectBeacon reads it back.
     */
    private static final String SSBP_DETECT_BEACON = "DetectBeacon";

    /**
     * startMonitoring moves Non to Monitoring, stopRanging drops back to Monitoring, and Ranging
     * is reached only through setScanType; Ranging is the one state in which checkRangedRegions
     * reports beacons.
     */
    public static enum SSBPBeaconScanType {
        Non,        //非スキャン
        Monitoring, //モニタリング中
        Ranging     //ビーコンスキャン中
    }


    /**
     * didNotBLE and didNotEnabled come from startBeaconScan when there is no adapter or Bluetooth
     * is off; didEnter and didExit carry a label "groupN" where N is the UUID's 1-based position
     * in mUUIDs; didRangeBeacon receives columns nearest first. Each call is skipped while no
     * listener is set.
     */
    public interface SSBPBeaconScanListener {
        void didNotBLE();
        void didNotEnabled();
        void didEnter(String UUID, String group);
        void didExit(String UUID, String group);
        void didRangeBeacon(List<SSBPBeaconColumn> beaconColumns);
    }

    private SSBPBeaconScanListener mListener;

    public void setListener(SSBPBeaconScanListener listener) {
        this.mListener = listener;
    }

    /**
     * Starting at Non lets the first startBeaconScan pass its guard, since it refuses to run in
     * any other state.
     */
    private SSBPBeaconScanType scanType = SSBPBeaconScanType.Non;

    /**
     * Lowercase 36-character UUIDs from setUUIDs; their order sets the group numbers, and an empty
     * list makes both startBeaconScan and the Bluetooth-on restart do nothing.
     */
    private List<String> mUUIDs;

    private static SSBPBeaconScan instance = null;

    /**
     * Lazily created shared instance; Dispose resets the field to null so the next call builds a
     * new one. The constructor is public, so instances can also exist outside this field.
     */
    public static SSBPBeaconScan getInstance() {
        if (instance == null) {
            instance = new SSBPBeaconScan();
        }
        return instance;
    }

    /**
     * Uses reflection to set the static DBG field to false on BluetoothAdapter, BluetoothDevice
     * and, from API 21, BluetoothLeScanner. Each class has its own try block, so a missing field
     * in one does not stop the others, and failures are ignored.
     */
    public SSBPBeaconScan() {
        try {
            Field bluetoothAdapterDBfield = BluetoothAdapter.class.getDeclaredField("DBG");
            bluetoothAdapterDBfield.setAccessible(true);
            bluetoothAdapterDBfield.set(null, false);
        } catch (Exception ignored) {}
        try {
            Field bluetoothDeviceDBfield = BluetoothDevice.class.getDeclaredField("DBG");
            bluetoothDeviceDBfield.setAccessible(true);
            bluetoothDeviceDBfield.set(null, false);
        } catch (Exception ignored) {}
        try {
            Field bluetoothLeScannerDBfield = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                bluetoothLeScannerDBfield = BluetoothLeScanner.class.getDeclaredField("DBG");
                bluetoothLeScannerDBfield.setAccessible(true);
                bluetoothLeScannerDBfield.set(null, false);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Stops the scan, drops the listener and clears the singleton; it does not unregister the
     * Bluetooth state receiver, which still needs unregisterBeaconStateCheck.
     */
    public void Dispose() {
        LogUtil.i(TAG, "Dispose", null);

        stopBeaconScan();   // ビーコンスキャンを終了
        mListener = null;   // イベントリスナを削除
        instance = null;    // SSBPBeaconScanインスタンスを削除
    }

    /**
     * Changes the state without starting or stopping the scanner: setting Ranging enables
     * checkRangedRegions, and setting Non while a scan runs makes stopBeaconScan skip stopScan.
     */
    public void setScanType(SSBPBeaconScanType scanType) {
        this.scanType = scanType;
        LogUtil.e(TAG, "setScanType - isScanType=" + scanType);
    }

    public SSBPBeaconScanType getScanType() {
        return  scanType;
    }

    // 　グローバル変数&リスナ
    private BluetoothStateReceiver mReceiver;
    /**
     * Used to register the receiver, store the DetectBeacon flag and look up the Bluetooth service
     * in onScanResultProcess.
     */
    private Context mContext = null;

    // ＜機　能＞ Bluetoothの監視を開始する
    // ＜引　数＞ aContext: コンテキスト
    public void registerBeaconStateCheck(Context aContext) {

        // コンテキストを保存する
        mContext = aContext;

        // A null context is stored but nothing is registered; an existing receiver object is
        // reused across calls.
        if (mContext != null) {
            // ACTION_STATE_CHANGED でフィルタをかける
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // BroadcastReceiver オブジェクトを生成する
            if (mReceiver == null) {
                mReceiver = new BluetoothStateReceiver();
            }
            // BroadcastReceiver に BluetoothState を監視するよう設定する
            mContext.registerReceiver(mReceiver, intentFilter);
        }
    }

    // ＜機　能＞ Bluetoothの監視を終了する
    public void unregisterBeaconStateCheck() {

        // BluetoothStateReceiver の登録を解除する。
        if (mContext != null && mReceiver != null) {
            // Unregisters only when both the context and the receiver are set, but mReceiver is
            // cleared either way, so the next register creates a fresh receiver.
            mContext.unregisterReceiver(mReceiver);
        }

        // 　オブジェクトを開放する
        mReceiver = null;
    }

    // ＜機　能＞ ビーコン検索を開始する
    public void startBeaconScan() {
        LogUtil.e(TAG, "startBeaconScan - isScanType=" + scanType);

        // Returns without any callback while already Monitoring or Ranging, so repeated calls
        // never start a second scan.
        if (!Objects.equals(scanType, SSBPBeaconScanType.Non)){return;}
        BluetoothAdapter mBluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, reported as didNotBLE.
        if (mBluetoothAdapter == null) {
            if (mListener != null) {
                mListener.didNotBLE();
            }
            return;
        }

        // 　ブルートゥースのスイッチをチェック
        boolean isBluetoothON = mBluetoothAdapter.isEnabled();
        if (!isBluetoothON) {
            if (mListener != null) {
                mListener.didNotEnabled();
            }
            return;
        }

        // 　UUIDが存在しない場合
        if (mUUIDs == null || mUUIDs.size() == 0) {return;}
        // Reached only with Bluetooth on and at least one UUID; an empty or missing list returns
        // silently above, leaving the state Non with no callback.
        startMonitoring();
    }

    // ＜機　能＞ ビーコン検索を終了する
    public void stopBeaconScan() {
        LogUtil.e(TAG, "stopBeaconScan");

        // The region list is cleared even when no scan is running, so after any stop the next scan
        // reports every UUID as a fresh entry.
        if (regionInfos == null) {
            regionInfos = new ArrayList<>();
        }
        regionInfos.clear();

        if (Objects.equals(scanType, SSBPBeaconScanType.Non)) {return;}

        scanType = SSBPBeaconScanType.Non;
        LogUtil.e(TAG, "stopBeaconScan - isScanType=" + scanType);

        // Stopping uses the same scanCallback instance that startMonitoring passed in, which
        // identifies the scan to stop.
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(scanCallback);

        // The stored flag is cleared only when a scan was active; the early return above leaves it
        // as it was.
        setDetectBeacon(false);
    }

    // ＜機　能＞ ビーコン検索の稼働フラグを設定する
    // ＜引　数＞ isScan: 稼働フラグ
    // ＜戻り値＞なし
    private void setDetectBeacon(boolean isScan) {
        if (isScan) {
            SSBPUtility.storeInteger(mContext, Integer.valueOf(1), SSBP_DETECT_BEACON);
        }
        else {
            SSBPUtility.storeInteger(mContext, Integer.valueOf(0), SSBP_DETECT_BEACON);
        }
    }

    // ＜機　能＞ ビーコン検索の稼働フラグを取得する
    // ＜引　数＞なし
    // ＜戻り値＞ビーコン検索の稼働フラグ (boolean)
    public boolean getDetectBeacon() {
        // True only when the stored value is exactly 1; reads through mContext, so
        // registerBeaconStateCheck must have run.
        return (SSBPUtility.storeInteger(mContext, SSBP_DETECT_BEACON) == 1);
    }

    // ＜機　能＞ 監視対象のUUIDを設定する（36文字のものを小文字で保持する）
    // ＜引　数＞ UUIDs: UUIDの一覧
    // ＜戻り値＞なし
    public void setUUIDs(List<String> UUIDs) {
        // UUID変数の準備
        if (mUUIDs == null) {
            // The list object is reused, and it is cleared before the null check, so passing null
            // leaves it empty.
            mUUIDs = new ArrayList<>();
        }
        mUUIDs.clear();

        if (UUIDs == null) {return;}
        LogUtil.i(TAG, "setUUIDs [", null);
        for(String uuid : UUIDs) {
            // Only strings of exactly 36 characters, such as the hyphenated 8-4-4-4-12 form, are
            // kept; a 32-character form without hyphens is dropped. Lowercasing means the indexOf
            // lookups in onEnterRegion and onExitRegion match only lowercase UUIDs.
            if (uuid.length() == 36) {
                mUUIDs.add(uuid.toLowerCase());
                LogUtil.i(String.format(Locale.getDefault(), "  %s", uuid));
            }
        }
        LogUtil.i(TAG, "]", null);
    }


    // ＜機　能＞ Beaconの受領を開始する
    private void startMonitoring() {

        // ビーコンスキャンの状態を設定します。
        scanType = SSBPBeaconScanType.Monitoring;
        // The state and the flag are set before startScan. If startScan throws, the state goes
        // back to Non, so a later start can try again; the flag stays as the app asked.
        LogUtil.e(TAG, "startMonitoring - isScanType=" + scanType);

        // Starting from an empty region list means each UUID seen after the start fires didEnter
        // once.
        if (regionInfos == null) {
            regionInfos = new ArrayList<>();
        }
        regionInfos.clear();

        // ＜キー＞ビーコン検出フラグ
        setDetectBeacon(true);

        try {
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // With a 1000 ms report delay, results arrive in batches about once per second through
            // onBatchScanResults, which drives all processing.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            scanner.startScan(getScanFilters(),
                    settings,
                    scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
            scanType = SSBPBeaconScanType.Non;
        }
    }


    /** スキャンフィルター作成 */
    private List<ScanFilter> getScanFilters() {
        // A single filter with no criteria is set; beacon selection happens later, when
        // SSBPBeaconColumn.setSpecificData accepts or rejects each result. The first ArrayList is
        // replaced by an immutable singleton list.
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        ScanFilter filter = builder.build();
        filters = Collections.singletonList(filter);
        return filters;
    }

    /*
    ＜機 能＞ Beaconのスキャン結果を処理する
    ＜引 数＞ result: スキャン結果
    ＜戻り値＞なし
    */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Single results are only logged; beacons are handled from batches.
            LogUtil.i(TAG,"ScanCallback - onScanResult - result:" + result, null);
        }
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            onScanResultProcess(results);
        }
        @Override
        public void onScanFailed(int errorCode) {
            // A failure is only logged and scanType keeps its value, so startBeaconScan will not
            // start again until stopBeaconScan resets it to Non.
            LogUtil.e(TAG,"ScanCallback - onScanFailed - errorCode:" + errorCode);
        }
    };

    private void onScanResultProcess(List<ScanResult> results) {
        // Any exception from the adapter lookup is caught, so a null context does not stop the
        // region checks below.
        try {
            BluetoothManager bluetoothManager = (BluetoothManager)mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The enter check runs before the exit check, so a beacon seen in this batch has its
        // activeDate refreshed before the 30-second timeout is tested.
        checkMonitoringRegions(results);
        checkRegionInfos();
    }


    //region Models
    private List<SSBPRegionInfo> regionInfos;

    // ＜機　能＞ 地域に入ったかどうかチェックする
    private void checkMonitoringRegions(List<ScanResult> bleRegions) {
        // An empty or null batch skips checkRangedRegions, so no didRangeBeacon is sent, although
        // checkRegionInfos still runs afterwards.
        if (bleRegions == null || bleRegions.size() == 0) {return;}

        List<ScanResult> beaconRegions = new ArrayList<>();
        for (ScanResult result : bleRegions) {
            ScanRecord record = result.getScanRecord();
            if (record == null) { continue; }

            byte[] manufacturerSpecificData = null;
            try {
                // Reads manufacturer data under company ID 76; an exception leaves it null, and
                // that null is passed on to setSpecificData.
                manufacturerSpecificData = record.getManufacturerSpecificData(76);
            } catch (Exception e) { e.printStackTrace();}

            SSBPBeaconColumn col = new SSBPBeaconColumn();
            // Only results whose data setSpecificData accepts count as beacons; every other
            // advertisement is skipped.
            if (!col.setSpecificData(manufacturerSpecificData)) { continue; }

            // 電池残
            col.calculateBatteryVoltage(result.getScanRecord().getBytes());

            // beaconが有効かどうか
            col.calculateBeaconType(result.getScanRecord().getBytes());

            //温度計算
            col.calculateTemperature(result.getScanRecord().getBytes());


            // Each accepted result is kept for ranging, and its UUID goes through
            // checkEnterRegion, so a UUID broadcast by several beacons in one batch fires didEnter
            // only for the first of them.
            beaconRegions.add(result);
            checkEnterRegion(col.uuid);
        }

        checkRangedRegions(beaconRegions);
    }

    /*
    ＜機　能＞beacons内のエリアに入ったかどうかをチェックする
     */
    public boolean checkEnterRegion(String uuidNew) {

        boolean isActive = false;
        if (regionInfos == null) {
            regionInfos = new ArrayList<>();
        }
        for (SSBPRegionInfo regionInfo : regionInfos) {
            if (Objects.equals(regionInfo.identifier, uuidNew)) {
                isActive = true;
                regionInfo.activeDate = new Date();
            }
        }
        if (!isActive) {
            SSBPRegionInfo info = new SSBPRegionInfo();
            info.identifier = uuidNew;
            info.activeDate = new Date();
            regionInfos.add(info);
            onEnterRegion(uuidNew);
        }

        return isActive;
    }

    private void checkRegionInfos() {
        if (regionInfos == null) {
            return;
        }
        Date NowDate = new Date();

        for (SSBPRegionInfo regionInfo : regionInfos) {
            // 20 * 1500 = 30000 ms: a region last seen at time t expires at t + 30000 ms, so any
            // check at or after that fires didExit.
            long checkTime = regionInfo.activeDate.getTime() + (20 * 1500);
            if (checkTime <= NowDate.getTime()) {
                onExitRegion(regionInfo.identifier);
                // Returns after the first expired entry and leaves its entry and activeDate
                // unchanged, so later batches report it again until a new sighting refreshes it or
                // stopRanging removes it.
                return;
            }
        }
    }

    private void onEnterRegion(String UUID) {
        LogUtil.i(TAG, "onEnterRegion - proximityUUID=" + UUID, null);
        if (mListener != null) {
            String group = "";
            // indexOf gives -1 for a UUID not in mUUIDs, producing "group0"; the first UUID in the
            // list gives "group1".
            int no = mUUIDs.indexOf(UUID);
            group = String.format(Locale.getDefault(), "group%d", no + 1);
            mListener.didEnter(UUID, group);
        }
    }

    private void onExitRegion(String UUID) {
        LogUtil.i(TAG, "onExitRegion - proximityUUID=" + UUID, null);

        if (mListener != null) {
            String group = "";
            // Group numbering works as in onEnterRegion, so enter and exit for the same UUID carry
            // the same label.
            int no = mUUIDs.indexOf(UUID);
            group = String.format(Locale.getDefault(), "group%d", no + 1);
            mListener.didExit(UUID, group);
        }
    }


    /**
     * Removes the matching entry, the last one if there are duplicates. When that empties the
     * list, scanType returns to Monitoring and ranging reports stop, while the scanner keeps
     * running.
     */
    public void stopRanging(String uuidLost) {
        LogUtil.e(TAG, "stopRanging - uuidLost=" + uuidLost);

        SSBPRegionInfo lostInfo = null;
        for (SSBPRegionInfo regionInfo : regionInfos) {
            if (Objects.equals(regionInfo.identifier, uuidLost)) {
                lostInfo = regionInfo;
            }
        }
        if (lostInfo != null) {
            regionInfos.remove(lostInfo);
            if (regionInfos.size() == 0) {
                // ビーコンスキャンの状態を設定します。
                scanType = SSBPBeaconScanType.Monitoring;
            }
        }
    }

    private void checkRangedRegions(List<ScanResult> beaconRegions) {

        // Does nothing unless the state is Ranging, which in this class only setScanType can set.
        if (!Objects.equals(scanType, SSBPBeaconScanType.Ranging)) {return;}


        if (beaconRegions == null) {
            beaconRegions = new ArrayList<>();
        }

        // 距離が近いビーコンは検索検索でチェックされる
        double lastDistance = Double.MAX_VALUE;
        ScanResult firstBeacon = null;

        List<ScanResult> resultBeacons = new ArrayList<>();

        // パラメータ (Proximity.Immediate, Proximity.Near, Proximity.Far) を満たすビーコンが存在しないか探す
        for (ScanResult result : beaconRegions) {
            ScanRecord record = result.getScanRecord();
            if (record == null) { continue; }

            byte[] manufacturerSpecificData = record.getManufacturerSpecificData(76);
            SSBPBeaconColumn col = new SSBPBeaconColumn();
            if (!col.setSpecificData(manufacturerSpecificData)) { continue; }

            col.rssi = result.getRssi();

            // 距離計算
            col.calculateDistance();

            // 電池残
            col.calculateBatteryVoltage(result.getScanRecord().getBytes());

            // beaconが有効かどうか
            col.calculateBeaconType(result.getScanRecord().getBytes());

            //温度計算
            col.calculateTemperature(result.getScanRecord().getBytes());


            // Beacons with Unknown proximity are left out of both the nearest search and the
            // report.
            if (Objects.equals(col.proximity, SSBPBeaconColumn.Proximity.Unknown)) {
                continue; // proximityがUnknownのBeaconは以降の処理を行わない
            }
            // 　距離チェック
            if (lastDistance > col.distance) {
                firstBeacon = result;
                lastDistance = col.distance;
            }
            resultBeacons.add(result);
        }

        List<SSBPBeaconColumn> hitColList = new ArrayList<>();
        for (ScanResult resultBeacon : resultBeacons) {
            if (firstBeacon == null) { break; }
            ScanRecord record = resultBeacon.getScanRecord();
            // A null record or rejected data in this second pass returns without calling
            // didRangeBeacon for the batch.
            if (record == null) { return; }

            byte[] manufacturerSpecificData = record.getManufacturerSpecificData(76);
            SSBPBeaconColumn hitCol = new SSBPBeaconColumn();
            if (!hitCol.setSpecificData(manufacturerSpecificData)) { return; }
            hitCol.rssi = resultBeacon.getRssi();
            hitCol.calculateDistance();
            // The second pass rebuilds each column from the same RSSI and also adds the device
            // name and address.
            hitCol.localName = record.getDeviceName();
            hitCol.bleAddress = resultBeacon.getDevice().getAddress();

            // 電池残
            hitCol.calculateBatteryVoltage(resultBeacon.getScanRecord().getBytes());

            // beaconが有効かどうか
            hitCol.calculateBeaconType(resultBeacon.getScanRecord().getBytes());

            //温度計算
            hitCol.calculateTemperature(resultBeacon.getScanRecord().getBytes());


            SSBPServiceData ssbpServiceData = new SSBPServiceData();
            // Service data is copied only when analysisData succeeds; otherwise those fields keep
            // the column's defaults.
            if (ssbpServiceData.analysisData(record)) {
                hitCol.moduleId = ssbpServiceData.moduleId;
                hitCol.batteryLevel = ssbpServiceData.batteryLevel;
                hitCol.firmwareVersion = ssbpServiceData.firmwareVersion;
            }

            hitColList.add(hitCol);
        }
        // Sorts ascending by distance; for example 2.5, 0.8 and 4.0 become 0.8, 2.5, 4.0.
        Collections.sort(hitColList, new Comparator<SSBPBeaconColumn>() {
            @Override
            public int compare(SSBPBeaconColumn item1, SSBPBeaconColumn item2) {
                return Double.compare(item1.distance, item2.distance);
            }
        });

        // Called even with an empty list, for example when every beacon in the batch had Unknown
        // proximity.
        if (mListener != null) {
            mListener.didRangeBeacon(hitColList);
        }
    }

    /**
     * Returns the live list, which stopBeaconScan and startMonitoring clear.
     */
    public List<SSBPRegionInfo> getRegionInfos() {
        return regionInfos;
    }


    /**
     *  　BluetoothStateReceiver
     *  　説　明 Bluetoothの状態を監視し、状態に応じた処理を実行する
     **/
    private boolean isTurnedON = false;
    /**
     * Non-static inner class, so it reads and changes the owning instance's scanType, mUUIDs and
     * isTurnedON. isTurnedON records that STATE_TURNING_ON was seen, so only a real off-to-on
     * transition restarts monitoring.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state;
            state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            LogUtil.i(TAG, "BluetoothStateReceiver - onReceive - state = " + state, null);
            switch (state) {
                // Off only logs, because scanning was already stopped during STATE_TURNING_OFF.
                case BluetoothAdapter.STATE_OFF: {
                    //　オフ状態
                    LogUtil.i(TAG, "BluetoothStateReceiver - onReceive - STATE_OFF", null);
                    break;
                }
                case BluetoothAdapter.STATE_ON:
                    // オン状態
                    LogUtil.i(TAG, "BluetoothStateReceiver - onReceive - STATE_ON", null);
                    // Calls startMonitoring directly, bypassing startBeaconScan's state and
                    // adapter checks; it needs a prior STATE_TURNING_ON and a non-empty UUID list,
                    // and the flag is reset afterwards.
                    if (isTurnedON & mUUIDs!= null && mUUIDs.size()>0){
                        startMonitoring();
                    }
                    isTurnedON = false;
                    break;
                case BluetoothAdapter.STATE_TURNING_ON: {
                    // オンにしようとしているときの状態
                    LogUtil.i(TAG, "BluetoothStateReceiver - onReceive - STATE_TURNING_ON", null);
                    isTurnedON = true;
                    break;
                }
                case BluetoothAdapter.STATE_TURNING_OFF: {

                    // オフにしようとしているときの状態
                    LogUtil.i(TAG, "BluetoothStateReceiver - onReceive - STATE_TURNING_OFF", null);

                    // On API 23 and above stopBeaconScan then only clears regionInfos and also
                    // skips setDetectBeacon(false), so the stored flag stays 1; below that it does
                    // a full stop.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        // 　Android 6.0以上では先に状態を非スキャンにするため、stopBeaconScanでstopScanは呼ばれない
                        scanType = SSBPBeaconScanType.Non;

                        LogUtil.e(TAG, "BluetoothStateReceiver - onReceive - STATE_TURNING_OFF - isScanType=" + scanType);
                    }

                    //　スキャンを終了するメソッド「stopBeaconScan」を呼び出して、ビーコンのスキャンを終了する
                    stopBeaconScan();

                    isTurnedON = false;
                    break;
                }
            }
        }
    }

    //endregion
}
