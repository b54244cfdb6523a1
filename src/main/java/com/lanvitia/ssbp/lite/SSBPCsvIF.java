/*
 * Reads app configuration and beacon definitions from CSV files bundled in the app's assets.
 * getAppInfos parses app_info.csv into TSsbpApp records. getBeaconCSV parses a named beacon file
 * into SSBPBeacon records and tracks the newest update time it sees, which it stores for
 * getLastUpdate. Both parsers skip the first row that splits into at least one column as a header,
 * drop rows whose first column is empty, and strip the quotes around each field. They log failures
 * instead of throwing and return whatever rows were read.
 */
package com.lanvitia.ssbp.lite;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.model.SSBPBeacon;
import com.lanvitia.ssbp.core.model.TSsbpApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SSBPCsvIF {
    private static final String TAG = SSBPCsvIF.class.getSimpleName() + " - ";

    /**
     * Newest update time from the latest getBeaconCSV call, as a UTC string; it keeps its previous
     * value when that call finds no date.
     */
    private String lastUpdate = "";


// --------------------------------------------------------------------------------------------------------------------
//	Method
// --------------------------------------------------------------------------------------------------------------------
    List<TSsbpApp> getAppInfos(Context context) {

        AssetManager assets = context.getResources().getAssets();

        List<TSsbpApp> appInfos = new ArrayList<>();

        // try-with-resources closes the asset stream even when parsing throws; a failure to open
        // or read ends parsing, and the rows collected so far are returned.
        try (BufferedReader bufferReader = new BufferedReader(new InputStreamReader(assets.open("app_info.csv")))) {
            String line;
            boolean isCSVHeader = true;
            while ((line = bufferReader.readLine()) != null) {

                // Fields are split on every comma, and quotes are removed per field afterwards.
                // String.split drops trailing empty fields, so a line of only commas gives zero
                // columns and is skipped without counting as the header. An empty line gives one
                // empty column, and past the header it is dropped for its empty id.
                String[] columnStrings = line.split(",");
                if (columnStrings.length == 0) continue;
                if (isCSVHeader) {
                    isCSVHeader = false;
                    continue;
                }

                TSsbpApp appInfo = new TSsbpApp();
                int col = 0;
                // Columns map by position: 0 id, 1 name, 2 and 3 keys, 4 host, 5 to 9 flags, 10
                // device id, 11 beacon file; any further columns are ignored.
                for (String tempColumnString : columnStrings) {
                    try {
                        final String columnString = removeStartAndEndQuotes(tempColumnString);
                        if (col == 0) {

                            appInfo.appId = columnString;
                            // An empty id throws away the whole row: break leaves the column loop,
                            // and the null check below keeps the row out of the list.
                            if (TextUtils.isEmpty(appInfo.appId)) {
                                appInfo = null;
                                break;
                            }
                        }

                        switch (col) {
                            case 1:
                                appInfo.appName = columnString;
                                break;
                            case 2:
                                appInfo.appKey = columnString;
                                break;
                            case 3:
                                appInfo.secretKey = columnString;
                                break;
                            case 4:
                                appInfo.host = columnString;
                                break;
                            case 5:
                                // Boolean.valueOf gives true only for "true" in any letter case;
                                // anything else, including an empty field, gives false.
                                appInfo.useBeaconLog = Boolean.valueOf(columnString);
                                break;
                            case 6:
                                appInfo.useOfferLog = Boolean.valueOf(columnString);
                                break;
                            case 7:
                                appInfo.useNotification = Boolean.valueOf(columnString);
                                break;
                            case 8:
                                appInfo.useAdsLog = Boolean.valueOf(columnString);
                                break;
                            case 9:
                                appInfo.useLaunchLog = Boolean.valueOf(columnString);
                                break;
                            case 10:
                                appInfo.deviceId = columnString;
                                break;
                            case 11: {
                                if (!TextUtils.isEmpty(columnString)) {
                                    // An empty field leaves csvBeacons unset; otherwise .csv is
                                    // appended, so shop becomes shop.csv.
                                    appInfo.csvBeacons = columnString + ".csv";
                                }
                            }
                            break;
                            default:
                                break;
                        }
                        col++;
                    } catch (Exception e) {
                        LogUtil.e(TAG, "", e);
                    }
                }

                if (appInfo != null) {
                    appInfos.add(appInfo);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }

        return appInfos;
    }

    /**
     * A non-empty since is the starting value for the newest-update search, so the stored
     * lastUpdate is never earlier than it.
     */
    List<SSBPBeacon> getBeaconCSV(Context context, String since, String csvBeacons) {

        AssetManager assets = context.getResources().getAssets();

        List<SSBPBeacon> beaconCSV = new ArrayList<>();

        try (BufferedReader bufferReader = new BufferedReader(new InputStreamReader(assets.open(csvBeacons)))) {
            String line;
            boolean isCSVHeader = true;
            Date updated_at = null;
            if (!TextUtils.isEmpty(since)) {
                updated_at = SSBPUtility.makeUTCDateFromString(since);
            }
            while ((line = bufferReader.readLine()) != null) {

                String[] columnStrings = line.split(",");
                if (columnStrings.length == 0) continue;
                if (isCSVHeader) {
                    isCSVHeader = false;
                    continue;
                }

                SSBPBeacon ssbpBeacon = new SSBPBeacon();
                int col = 0;
                for (String tempColumnString : columnStrings) {
                    try {
                        final String columnString = removeStartAndEndQuotes(tempColumnString);
                        if (col == 0) {
                            ssbpBeacon.setBeaconId(columnString);
                            if (TextUtils.isEmpty(columnString)) {
                                ssbpBeacon = null;
                                break;
                            }
                        }

                        switch (col) {
                            case 1:
                                ssbpBeacon.setMajor(columnString);
                                break;
                            case 2:
                                ssbpBeacon.setMinor(columnString);
                                break;
                            case 3:
                                // Integer.valueOf throws on non-numeric text; the catch below logs
                                // it, skips this setter and moves on to the next column.
                                ssbpBeacon.setProximity(Integer.valueOf(columnString));
                                break;
                            case 4:
                                ssbpBeacon.setBeaconName(columnString);
                                break;
                            case 5:
                                ssbpBeacon.setLocalName(columnString);
                                break;
                            case 6:
                                ssbpBeacon.setModuleId(columnString);
                                break;
                            case 7:
                                ssbpBeacon.setLatitude(columnString);
                                break;
                            case 8:
                                ssbpBeacon.setLongitude(columnString);
                                break;
                            case 9:
                                ssbpBeacon.setAltitude(columnString);
                                break;
                            case 10:
                                ssbpBeacon.setFacilityId(columnString);
                                break;
                            case 11:
                                ssbpBeacon.setActions(columnString);
                                break;
                            case 12: {
                                // Column 12 is not stored on the beacon; it only raises the
                                // running maximum. Example: with a maximum of 1000 ms, a row at
                                // 1500 ms makes it 1500, while a row at 800 ms leaves it at 1000.
                                final Date csvUpdated_at = SSBPUtility.makeUTCDateFromString(columnString);
                                if (null == updated_at) {
                                    updated_at = csvUpdated_at;
                                } else if (updated_at.getTime() < csvUpdated_at.getTime()) {
                                    updated_at = csvUpdated_at;
                                }
                            }
                            break;
                            case 13:
                                ssbpBeacon.setRelativeX(Integer.valueOf(columnString));
                                break;
                            case 14:
                                ssbpBeacon.setRelativeY(Integer.valueOf(columnString));
                                break;
                            case 15:
                                ssbpBeacon.setFloorId(columnString);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "", e);
                    }
                    // col advances outside the try, so a field that fails to parse still moves the
                    // next value on to the following column.
                    col++;
                }

                if (ssbpBeacon != null) {
                    beaconCSV.add(ssbpBeacon);
                }

            }

            // Written once after every row has been read.
            if (null != updated_at) {
                this.lastUpdate = SSBPUtility.makeUTCDateToString(updated_at);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }

        return beaconCSV;
    }

    /**
     * Strips one pair of quotes only when the field both starts and ends with a double quote:
     * "abc" becomes abc, while "abc or a"bc stay as they are. Quotes inside the pair are kept, and
     * an empty field is returned unchanged.
     */
    private String removeStartAndEndQuotes(final String inputStr) {

        String rtnStr = inputStr;

        int startQuotes = rtnStr.indexOf("\"");
        int endQuotes = rtnStr.lastIndexOf("\"");
        if (startQuotes == 0 && endQuotes == rtnStr.length() - 1) {
            rtnStr = rtnStr.substring(1, rtnStr.length() - 1);
        }

        return rtnStr;
    }

    String getLastUpdate() {
        return lastUpdate;
    }
}
