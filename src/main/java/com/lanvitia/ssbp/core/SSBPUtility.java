package com.lanvitia.ssbp.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the SDK: preference storage, request digests, date texts and lists.
 */
public class SSBPUtility {
    private static final String TAG = SSBPUtility.class.getSimpleName();
    private static final String PREFERENCES_NAME = "ssbp_sdk";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Digest made by the last makeDigest call.
     */
    private static String result = "";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String storeString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    /**
     * Value first, key last. A null value removes the key.
     */
    public static void storeString(Context context, String value, String key) {
        if (value == null) preferences(context).edit().remove(key).apply();
        else preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when nothing is stored under the key.
     */
    public static Integer storeInteger(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void storeInteger(Context context, Integer value, String key) {
        if (value == null) preferences(context).edit().remove(key).apply();
        else preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Reads a value stored as JSON. Returns null when it is absent or cannot be read as the class.
     */
    public static <T> T storeArray(Context context, String key, Class<T> cls) {
        String json = storeString(context, key);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            LogUtil.w(TAG, "storeArray - " + key + " - " + e.getMessage());
            return null;
        }
    }

    public static void storeArray(Context context, Object value, String key) {
        storeString(context, new Gson().toJson(value), key);
    }

    /**
     * The app's secret key, used for every request digest.
     */
    public static void storeLicenseKey(Context context, String secretKey) {
        storeString(context, secretKey, SSBPCommon.SECRET_KEY);
    }

    public static String getLicenseKey(Context context) {
        return storeString(context, SSBPCommon.SECRET_KEY);
    }

    /**
     * Returns t, the current Unix time in seconds, and keeps the digest of appKey + t + sKey
     * (lowercase hex SHA-256) for getResult.
     */
    public static Integer makeDigest(String appKey, String sKey) {
        Integer t = (int) (System.currentTimeMillis() / 1000);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((appKey + t + sKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            result = hex.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "makeDigest", e);
            result = "";
        }
        return t;
    }

    public static String getResult() {
        return result;
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    /**
     * "" for null.
     */
    public static String makeUTCDateTimeToString(Date date) {
        if (date == null) return "";
        return utcFormat().format(date);
    }

    /**
     * null when the text cannot be read.
     */
    public static Date makeUTCDateTimeFromString(String date) {
        if (date == null) return null;
        try {
            return utcFormat().parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * In the device's time zone, for display.
     */
    public static String makeLocaleDateTimeToString(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    public static Date makeUTCDateFromString(String date) {
        return makeUTCDateTimeFromString(date);
    }

    public static String makeUTCDateToString(Date date) {
        return makeUTCDateTimeToString(date);
    }

    /**
     * True when the text is a number, such as "127", "-1.5" or "35.6".
     */
    public static boolean isCreatable(String text) {
        return text != null && text.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }

    /**
     * Consecutive chunks of at most size items each.
     */
    public static <T> List<List<T>> divideList(List<T> list, int size) {
        List<List<T>> lists = new ArrayList<>();
        if (list == null || size <= 0) return lists;
        for (int i = 0; i < list.size(); i += size) {
            lists.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return lists;
    }

    /**
     * "" when it cannot be read.
     */
    public static String getApplicationVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
