/*
 * Talks to a remote beacon, offer and advertising server through one shared manager object. The
 * manager keeps the device identifiers in memory and mirrors them to a key-value store through
 * SSBPUtility. Each request method reads the app key, license key, host and endpoint path back
 * from that store, builds a signed request object, posts it as JSON through SSBPNetUtility, and
 * reports through SSBPEventListener with a RESULT or ERROR event. Callers must run getInstance
 * with a Context and then initialize before any request, because initialize writes the paths and
 * the license key that every request checks. Beacon and offer logs wait in the store until a
 * chunked upload gets a parsable reply. Device registration runs as a chain: registerDeviceToken
 * calls getDeviceInfo, which calls updateDeviceInfo, and each success stores the server-issued
 * device ID and MqttUUID value.
 */
package com.lanvitia.ssbp.lite;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPNetUtility;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.event.SSBPEvent;
import com.lanvitia.ssbp.core.event.SSBPEventListener;
import com.lanvitia.ssbp.core.event.SSBPEventType;
import com.lanvitia.ssbp.core.model.SSBPBeaconLog;
import com.lanvitia.ssbp.core.model.SSBPLocale;
import com.lanvitia.ssbp.core.model.SSBPOfferLog;
import com.lanvitia.ssbp.core.request.AdsLogRequest;
import com.lanvitia.ssbp.core.request.AdsRequest;
import com.lanvitia.ssbp.core.request.BaseRequest;
import com.lanvitia.ssbp.core.request.BeaconLogRequest;
import com.lanvitia.ssbp.core.request.BeaconOfferRequest;
import com.lanvitia.ssbp.core.request.DeviceInfoRequest;
import com.lanvitia.ssbp.core.request.DeviceRequest;
import com.lanvitia.ssbp.core.request.GpsLogRequest;
import com.lanvitia.ssbp.core.request.LaunchLogRequest;
import com.lanvitia.ssbp.core.request.OfferLogRequest;
import com.lanvitia.ssbp.core.request.OfferRequest;
import com.lanvitia.ssbp.core.request.UuIdRequest;
import com.lanvitia.ssbp.core.response.AdsResponse;
import com.lanvitia.ssbp.core.response.BaseResponse;
import com.lanvitia.ssbp.core.response.DeviceInfoResponse;
import com.lanvitia.ssbp.core.response.LocalesResponse;
import com.lanvitia.ssbp.core.response.OffersResponse;
import com.lanvitia.ssbp.core.response.SysParamsResponse;
import com.lanvitia.ssbp.core.response.UuIdResponse;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * SSBPマネージャー
 *
 */
@SuppressWarnings("All")
public class SSBPManager {
    /**
     * Tag string passed as the first argument to every LogUtil call in this class. It already ends
     * in a separator, so each message text starts with the method name.
     */
    private static final String TAG = SSBPManager.class.getSimpleName() +  " - ";

    /**
     * Largest record count per chunk handed to SSBPUtility.divideList by addBeaconLogs and
     * addOfferLogs. Together with the one-second pause after each chunk, it sets how many requests
     * a large stored backlog turns into, and for how long the caller is held.
     */
    private static final Integer SSBP_DEVIDE_RECORD_NUM = 100;

    /**
     * Shared instance, created lazily by getInstance. The private constructor ignores its argument
     * and leaves every field at its default, so nothing works until getInstance has assigned a
     * non-null Context.
     */
    private static SSBPManager instance = null;
    /**
     * Context used by every store and network call. getInstance replaces it on each call, even
     * with null, so the Context of the most recent caller is the one all later methods use.
     */
    private Context mContext;
    /**
     * Locale ID sent with ad and offer requests. It is loaded from "LocaleID", replaced and stored
     * by checkLocale, and changed in memory only by setLocaleId.
     */
    private String localeId;
    /**
     * Default locale ID of the server's locale list. It is loaded from "LocaleDefault", but
     * checkLocale clears and recomputes it in memory without writing it back to the store.
     */
    private String localeDefault;
    /**
     * Device ID issued by the server. It is loaded from "DeviceID", replaced and stored after
     * getDeviceInfo or updateDeviceInfo succeeds, and sent by most requests. It can be null until
     * then; updateDeviceInfo turns null into an empty string.
     */
    private String deviceId;
    /**
     * Push token for this device, written by registerDeviceToken. getDeviceInfo compares it with
     * the token the server returns, and a mismatch starts updateDeviceInfo.
     */
    private String deviceToken;
    /**
     * Value stored under "MqttUUID", taken from DeviceInfoResponse.getUUID() whenever device info
     * is fetched or updated. This class only holds and stores it.
     */
    private String mqUUID;
    /**
     * Advertising ID, held only in memory. It is never read from or written to the store, so after
     * a restart it stays null until setIdfa is called again.
     */
    private String idfa;

    /**
     * Number of beacon-log chunk requests still waiting for their callback. addBeaconLogs starts
     * no new send while it is above zero, and each chunk's callback lowers it by one.
     */
    private int mCountConntectingAddBeaconLog = 0;

    /**
     * コンストラクタ
     * @param context
     */
    private SSBPManager(Context context) {
    }

    /**
     * マネージャーのインスタンスを取得します。
     * @param context
     * @return
     */
    public synchronized static SSBPManager getInstance(@NonNull Context context) {
        // Creation happens inside a synchronized static method, so concurrent first calls still
        // end up sharing one instance.
        if (instance == null) {
            instance = new SSBPManager(context);
        }
        try {
            // 初回のみ保存済みの値を読み込む
            if (instance.mContext == null && context != null) {
                // The stored values load only while mContext is null. That holds on the first
                // call, and again after any call that passed null, so a later non-null Context
                // reloads them. Values set in memory since the last load are then overwritten.
                instance.localeId = SSBPUtility.storeString(context, "LocaleID");
                instance.localeDefault = SSBPUtility.storeString(context, "LocaleDefault");
                instance.deviceId = SSBPUtility.storeString(context, "DeviceID");
                instance.deviceToken = SSBPUtility.storeString(context, "DeviceToken");
                instance.mqUUID = SSBPUtility.storeString(context, "MqttUUID");
            }
        } catch(Exception exp) {
            // A failed read is only printed. The fields keep what they held, and mContext is still
            // assigned below.
            exp.printStackTrace();
        }
        // The assignment comes after the load so that the null check above sees the previous
        // Context. A null argument clears mContext, and every later store call then receives null.
        instance.mContext = context;

        return instance;
    }

    /**
     * マネージャーの初期化
     * @param parameters
     * @return
     */
    public synchronized Boolean initialize(Map<String, String> parameters, String secretKey) {
        // Starts as false, so any exception below, for example a null parameters map, returns
        // false. Anything stored before the failure, such as the endpoint paths and the license
        // key, stays stored.
        Boolean status = false;
        try {
            // Rereads the identifiers even if getInstance already loaded them. This replaces
            // in-memory values, such as one set through setLocaleId, with the stored ones. It
            // needs mContext from getInstance.
            localeId = SSBPUtility.storeString(mContext, "LocaleID");
            localeDefault = SSBPUtility.storeString(mContext, "LocaleDefault");
            deviceId = SSBPUtility.storeString(mContext, "DeviceID");
            deviceToken = SSBPUtility.storeString(mContext, "DeviceToken");
            mqUUID = SSBPUtility.storeString(mContext, "MqttUUID");

            // The three-argument storeString is used here to write the first string under the key
            // given last. Every request method reads its path back by that key and appends it to
            // the "TargetHost" value.
            SSBPUtility.storeString(mContext, "/v1/ssbp/getSysParams", "EndpointSysParams");
            SSBPUtility.storeString(mContext, "/v1/ssbp/getLocales", "EndpointLocales");
            SSBPUtility.storeString(mContext, "/v1/ssbp/getBeaconOffers", "EndpointBeaconOffers");
            SSBPUtility.storeString(mContext, "/v1/ssbp/getAdvertisement", "EndpointAdvertisement");
            SSBPUtility.storeString(mContext, "/v1/ssbp/getPushCampaign", "EndpointPushCampaign");
            SSBPUtility.storeString(mContext, "/v1/ssbp/getPushAd", "EndpointPushAds");
            SSBPUtility.storeString(mContext, "/v1/ssbp/getDeviceInfo", "EndpointDeviceInfo");
            SSBPUtility.storeString(mContext, "/v1/ssbp/updateDeviceInfo", "EndpointUpdateDeviceInfo");
            SSBPUtility.storeString(mContext, "/v1/ssbp/getUuids", "EndpointUUID");

            // Paths for the log uploads. "EndpointLunchLogs" is the exact key that
            // addAppLaunchLogs reads, so the spelling has to match on both sides.
            SSBPUtility.storeString(mContext, "/v1/ssbp/addBeaconLogs", "EndpointAddBeaconLogs");
            SSBPUtility.storeString(mContext, "/v1/ssbp/addOfferLogs", "EndpointAddOfferLogs");
            SSBPUtility.storeString(mContext, "/v1/ssbp/addAdTapLogs", "EndpointAdsLogs");
            SSBPUtility.storeString(mContext, "/v1/ssbp/addGpsLogs", "EndpointGpsLogs");
            SSBPUtility.storeString(mContext, "/v1/ssbp/addAppLaunchLogs", "EndpointLunchLogs");

            // The license key has its own store call. Every request reads it back through
            // getLicenseKey for makeDigest, and an empty key makes every request stop at its setup
            // check.
            SSBPUtility.storeLicenseKey(mContext, secretKey);

            // Caller entries are written after the built-in paths, so an entry keyed
            // "EndpointLocales" replaces that path. "AppKey" and "TargetHost", which every request
            // needs, are written in this class only through this map.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                SSBPUtility.storeString(mContext, entry.getValue(), entry.getKey());
            }
            status = true;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return status;
    }

    /**
     * タイムアウトとリトライ回数を設定します。
     * @param timeoutInterval - タイムアウト
     * @param retryCount - リトライ回数
     * @return - True:データストアの登録成功 False:データストアの登録失敗
     */
    public synchronized Boolean setSessionParam(Integer timeoutInterval, Integer retryCount) {
        // Without a Context nothing is stored and the method returns false. Nothing in this class
        // reads "TimeoutInterval" or "RetryCount" back.
        if (mContext != null) {
            SSBPUtility.storeInteger(mContext,timeoutInterval, "TimeoutInterval");
            SSBPUtility.storeInteger(mContext,retryCount, "RetryCount");
            return true;
        }
        return false;
    }

    /**
     * システムパラメータ一覧を取得します。
     * @param listener
     */
    public void getSysParams(SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            String endpoint = SSBPUtility.storeString(mContext, "EndpointSysParams");

            // Every request method starts with this check. A missing app key, license key, host or
            // endpoint path gives an ERROR event with a fixed message saying that the app key or
            // other parameters are not set, and no request goes out. Calling before initialize
            // ends here.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            // Plain concatenation. The built-in paths begin with a slash, so a "TargetHost" value
            // that ends in a slash produces a doubled one.
            String url = host + endpoint;

            // A default Gson serializes the request and parses the reply. This method registers no
            // date adapter.
            GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();

            // makeDigest is called last, after the app key is set, with the license key read
            // above. This is the order in every request builder here, so a field added later
            // belongs before it.
            BaseRequest req = new BaseRequest();
            req.setAppKey(appKey);
            req.makeDigest(sKey);

            // Gson output is parsed again into org.json because postJson takes a JSONObject body.
            // A failure here reaches the outer catch and becomes ERROR.
            JSONObject content = new JSONObject(gson.toJson(req));
            // The reply arrives later through one of the two callbacks below. Only setup failures
            // reach the listener before this method returns.
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        SysParamsResponse sysParamsResponse = gson.fromJson(response.toString(), SysParamsResponse.class);
                        // Inside an anonymous class, this refers to that callback object, not the
                        // manager. Events built in callbacks therefore carry the callback as their
                        // source.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, sysParamsResponse.getSysParams());
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        // A reply that Gson cannot map ends here as ERROR with the exception
                        // message. The listener therefore gets either the parsed value or an
                        // error, never the raw JSONObject.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "getSysParams - onErrorResponse - error=" + error);
                    // Network and HTTP failures are logged in full, then passed on as ERROR
                    // carrying only the VolleyError message.
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            // Catches setup failures, such as a JSONException from the body conversion. The
            // listener then receives ERROR before this method returns.
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * ロケール一覧を取得します。
     * @param listener
     */
    public void getLocales(SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads the "EndpointLocales" path. setDeviceLocale calls this method and depends on
            // its RESULT shape.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointLocales");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();

            BaseRequest req = new BaseRequest();
            req.setAppKey(appKey);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LocalesResponse localesResponse = gson.fromJson(response.toString(), LocalesResponse.class);
                        // setDeviceLocale casts this RESULT payload to List<SSBPLocale>, so the
                        // type returned by getLocales() and that cast must stay in step.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, localesResponse.getLocales());
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "getLocales - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            // Same synchronous error path as in getSysParams. setDeviceLocale forwards such events
            // to its own listener unchanged.
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * 広告を取得します。
     * @param beaconId
     * @param uuid
     * @param major
     * @param minor
     * @param proximity
     * @param adsType
     * @param adsSize
     * @param listener
     */
    public void getAdvertisement(String beaconId, String uuid, String major, String minor, int proximity, String adsType, String adsSize, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointAdvertisement". Beacon-triggered ads and push ads use separate paths
            // but the same request and reply classes.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointAdvertisement");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            // Date fields in the reply must have the form "yyyy-MM-dd HH:mm:ss" and are read as
            // UTC. Any other text becomes a JsonParseException, which the onResponse catch turns
            // into ERROR.
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    // A new formatter is made for each value, so no SimpleDateFormat, which is not
                    // thread-safe, is shared between parses.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            final Gson gson = builder.create();

            AdsRequest req = new AdsRequest();
            req.setAppKey(appKey);
            // deviceId, localeId and idfa come from the manager's fields, so the request reflects
            // whatever getDeviceInfo, setDeviceLocale and setIdfa last left there. Gson leaves
            // null fields out of the JSON by default, so unset fields are simply absent.
            req.setDeviceId(deviceId);
            req.setLocaleId(localeId);
            req.setBeaconId(beaconId);
            req.setUUId(uuid);
            req.setMajorId(major);
            req.setMinorId(minor);
            // Proximity is passed through as given. No range check is made here.
            req.setProximity(proximity);
            req.setIdfa(idfa);
            req.setAdsType(adsType);
            req.setSize(adsSize);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            // The whole body is logged at verbose level before sending, including the digest.
            LogUtil.v(TAG, "getAdvertisement - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.w(TAG, "getAdvertisement - onResponse - response=" + response);
                        AdsResponse adsResponse = gson.fromJson(response.toString(), AdsResponse.class);
                        SSBPEvent event;

                        // Three reply shapes are checked in order: first a tag object with a
                        // non-null body, then a tagSs string that is not blank after trimming,
                        // then the ads value. For example, a tag with a null body plus a tagSs of
                        // two spaces falls through to getAds(). The listener must check the
                        // runtime type of the RESULT object.
                        if (adsResponse != null && adsResponse.getTag() != null && adsResponse.getTag().getBody() != null) {
                            event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTag());
                        } else if (adsResponse != null && adsResponse.getTagSs() != null && adsResponse.getTagSs().trim().length() > 0) {
                            event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTagSs());
                        } else {
                            event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getAds());
                        }
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        // Parse errors from the date adapter land here, as do exceptions from the
                        // branch checks, and are reported as ERROR.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "getAdvertisement - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * プッシュ広告を取得します。
     * @param pushId
     * @param adsType
     * @param size
     * @param listener
     */
    public void getPushAd(String pushId, String adsType, String size, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointPushAds", the key initialize writes for the push-ad path.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointPushAds");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            final Gson gson = builder.create();

            // Uses the same AdsRequest as getAdvertisement, but with pushId set and the beacon
            // fields left unset, so Gson omits them.
            AdsRequest req = new AdsRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setLocaleId(localeId);
            req.setIdfa(idfa);
            req.setPushId(pushId);
            req.setAdsType(adsType);
            req.setSize(size);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            LogUtil.e(TAG, "getPushAd - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "getPushAd - onResponse - response=" + response);
                        AdsResponse adsResponse = gson.fromJson(response.toString(), AdsResponse.class);
                        SSBPEvent event;
                        // Same three-way choice as getAdvertisement: a tag object with a body,
                        // then a non-blank tagSs string, then the ads value.
                        if (adsResponse != null && adsResponse.getTag() != null && adsResponse.getTag().getBody() != null) {
                            event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTag());
                        } else if (adsResponse != null && adsResponse.getTagSs() != null && adsResponse.getTagSs().trim().length() > 0) {
                            event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getTagSs());
                        } else {
                            event = new SSBPEvent(this, SSBPEventType.RESULT, adsResponse.getAds());
                        }
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "getPushAd - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * プッシュキャンペーンを取得します。
     * @param pushId
     * @param listener
     */
    public void getPushCampaign(String pushId, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext, "AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointPushCampaign". The reply has the same OffersResponse shape as beacon
            // offers.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointPushCampaign");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }
            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            final Gson gson = builder.create();

            // OfferRequest carries the pushId plus the device, locale and ad identifiers from the
            // manager's fields.
            OfferRequest req = new OfferRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setLocaleId(localeId);
            req.setIdfa(idfa);
            req.setPushId(pushId);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            LogUtil.e(TAG, "getPushCampaign - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "getPushCampaign - onResponse - response=" + response);
                        OffersResponse offersResponse = gson.fromJson(response.toString(), OffersResponse.class);
                        // RESULT carries the offers value from the reply, which is the same
                        // payload type as in getBeaconOffers.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, offersResponse.getOffers());
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "getPushCampaign - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * 広告のクリック/タップログを送信します。
     * @param adsId - 広告ID
     * @param type - 広告種類
     * @param listener
     */
    public void addAdTapLogs(String adsId, int type, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointAdsLogs", which initialize maps to the tap-log path.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointAdsLogs");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            // The timestamp uses the pattern the reply adapter parses, in UTC. Locale.US keeps the
            // digits ASCII whatever the device language is.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The time is taken when this method runs, so the server records the call time.
            // Callers should call it at the moment of the tap.
            String dateTime = df.format(Calendar.getInstance().getTime());

            final Gson gson = builder.create();

            AdsLogRequest req = new AdsLogRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setIdfa(idfa);
            req.setAdsId(adsId);
            // The ad type is an int passed through unchecked.
            req.setType(type);
            req.setTapTimestamp(dateTime);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            LogUtil.e(TAG, "addAdTapLogs - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "addAdTapLogs - onResponse - response=" + response);
                        // RESULT carries the raw JSONObject reply, not a parsed model. addGpsLogs
                        // and addAppLaunchLogs do the same.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, response);
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "addAdTapLogs - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            // Setup failures, including a JSONException from building the body, are reported as
            // ERROR right away.
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * GPSログを送信します。
     * @param latitude - 緯度
     * @param longitude - 経度
     * @param accuracy - 精度
     * @param listener
     */
    public void addGpsLogs(String latitude, String longitude, String accuracy, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointGpsLogs". The rest of the flow matches addAdTapLogs.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointGpsLogs");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Same UTC, Locale.US timestamp as the tap log, taken at call time.
            String dateTime = df.format(Calendar.getInstance().getTime());

            final Gson gson = builder.create();

            GpsLogRequest req = new GpsLogRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setIdfa(idfa);
            // Latitude, longitude and accuracy are strings passed through untouched. No parsing or
            // range check happens here, so formatting is the caller's task.
            req.setLatitude(latitude);
            req.setLongitude(longitude);
            req.setAccuracy(accuracy);
            // The GPS request uses the tap-timestamp setter for the time of this call.
            req.setTapTimestamp(dateTime);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            LogUtil.e(TAG, "addGpsLogs - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "addGpsLogs - onResponse - response=" + response);
                        // The raw reply is handed back as RESULT. Gson never parses it here.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, response);
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "addGpsLogs - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * アプリの起動ログを送信します。
     * @param listener
     */
    public void addAppLaunchLogs(SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // "EndpointLunchLogs" must match the key written in initialize.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointLunchLogs");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            String dateTime = df.format(Calendar.getInstance().getTime());

            final Gson gson = builder.create();

            // The body holds only the app key, device ID, idfa and call time. Before device
            // registration deviceId is null, and Gson then omits it.
            LaunchLogRequest req = new LaunchLogRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setIdfa(idfa);
            req.setTapTimestamp(dateTime);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            LogUtil.e(TAG, "addAppLaunchLogs - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "addAppLaunchLogs - onResponse - response=" + response);
                        // Success returns the raw reply object as RESULT.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, response);
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "addAppLaunchLogs - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * ビーコンに紐づくオファーを取得します。
     * @param beaconId - beaconId
     * @param uuid - UUID
     * @param major - Major
     * @param minor - Minor
     * @param proximity - Proximity
     * @param listener
     */
    public void getBeaconOffers(String beaconId, String uuid, String major, String minor, int proximity, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointBeaconOffers". The request mirrors getAdvertisement without the ad
            // type and size.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointBeaconOffers");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            final Gson gson = builder.create();

            // Same beacon identifiers as getAdvertisement. The locale ID sent decides which
            // localized offers the server can return.
            BeaconOfferRequest req = new BeaconOfferRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setLocaleId(localeId);
            req.setBeaconId(beaconId);
            req.setUUId(uuid);
            req.setMajorId(major);
            req.setMinorId(minor);
            req.setProximity(proximity);
            req.setIdfa(idfa);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        OffersResponse offersResponse = gson.fromJson(response.toString(), OffersResponse.class);
                        // RESULT carries the offers value. Unlike the ad methods, there is no
                        // branching on the reply's shape.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, offersResponse.getOffers());
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "getBeaconOffers - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * UUIDリストのバージョンを指定して最新版のUUIDリストを返します。
     * 結果はデータストアに保存されるUUIDリストバージョン「ssbp_uuid_list_version」と
     * 「ssbp_uuid_list」を更新します。
     * @param uuidListVersion - UUIDリストのバージョン
     * @param listener
     */
    public void getUuIds(String uuidListVersion, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointUUID".
            String endpoint = SSBPUtility.storeString(mContext, "EndpointUUID");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }
            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = jsonElement.getAsString();
                    try {
                        return df.parse(date);
                    } catch (Exception exp) {
                        throw new JsonParseException(exp.getMessage());
                    }
                }
            });
            final Gson gson = builder.create();

            // Only the app key and the caller's version go out, with no device ID, so this request
            // does not wait for device registration.
            UuIdRequest req = new UuIdRequest();
            req.setAppKey(appKey);
            req.setUuidListVersion(uuidListVersion);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "getUuIds - onResponse - response=" + response);
                        UuIdResponse uuIdResponse = gson.fromJson(response.toString(), UuIdResponse.class);
                        // The version is always stored, but the list only when it is non-empty.
                        // For example, a reply with a new version and an empty list updates
                        // "ssbp_uuid_list_version" and keeps the earlier "ssbp_uuid_list". The
                        // listener still receives the reply's list, which may be null or empty.
                        SSBPUtility.storeString(mContext, uuIdResponse.getUuIdListVersion(), "ssbp_uuid_list_version");
                        if (uuIdResponse.getUuIdList() != null && uuIdResponse.getUuIdList().size() > 0) {
                            SSBPUtility.storeArray(mContext, uuIdResponse.getUuIdList(), "ssbp_uuid_list");
                        }
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, uuIdResponse.getUuIdList());
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "getUuIds - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * デバイス情報を取得し、デバイスIDとMQTT用UUIDを保存します。
     * @param listener
     */
    public void getDeviceInfo(SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointDeviceInfo". This method is called by registerDeviceToken and also
            // works with a null listener.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointDeviceInfo");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();

            // Sends the current deviceId, which may be null before the first registration; Gson
            // then omits the field.
            DeviceRequest req = new DeviceRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            LogUtil.e(TAG, "getDeviceInfo - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "getDeviceInfo - onResponse - response=" + response);
                        DeviceInfoResponse deviceInfoResponse = gson.fromJson(response.toString(), DeviceInfoResponse.class);
                        // Server values replace both memory and store, even when the reply lacks
                        // them, in which case null is what gets stored.
                        deviceId = deviceInfoResponse.getDeviceId();
                        mqUUID = deviceInfoResponse.getUUID();
                        SSBPUtility.storeString(mContext, deviceId, "DeviceID");
                        SSBPUtility.storeString(mContext, mqUUID, "MqttUUID");
                        // RESULT has a null payload. A caller that needs the new ID reads
                        // getDeviceId afterwards.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, null);
                        if (listener != null) {
                            listener.result(event);
                        }
                        // The listener has already seen success before this check. An update
                        // started by a token mismatch therefore reports to no one. For example,
                        // registerDeviceToken with a token different from the server's leads here
                        // and then to updateDeviceInfo.
                        if (!Objects.equals(deviceInfoResponse.getDeviceToken(), deviceToken)) {
                            updateDeviceInfo(null);
                        }
                    } catch(Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only an HTTP 400 whose body parses to result code 905 clears the device ID
                    // in memory (the stored one is kept) and registers again through
                    // updateDeviceInfo with an empty ID; the listener is not notified in that
                    // case. Other 400 codes give ERROR, and a 400 body that fails to parse gives
                    // ERROR through the catch. Any other error, such as a timeout or a different
                    // status, gives ERROR too.
                    try {
						LogUtil.e(TAG, "getDeviceInfo - onErrorResponse - error=" + error);
                        // HTTP 400 BAD REQUEST のオンエラーの場合
                        if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode == 400) {
                            // エラー内容を取得
                            String json = new String(error.networkResponse.data);
                            // レスポンスデータを設定
                            BaseResponse baseResponse = gson.fromJson(json, BaseResponse.class);
                            // リザルトコードチェック
                            if (!(baseResponse.getResultCode() == 905)) {
                                // エラーを出力
                                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                                if (listener != null) {
                                    listener.result(event);
                                }
                                return;
                            }
                            // デバイスIDをクリア
                            deviceId = "";
                            // デバイス情報を更新
                            updateDeviceInfo(null);
                        } else {
                            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                            if (listener != null) {
                                listener.result(event);
                            }
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * デバイス情報を更新します。
     * @param listener
     */
    public void updateDeviceInfo(SSBPEventListener listener) {
        try {

            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointUpdateDeviceInfo". getDeviceInfo and setIdfa both call this method
            // with a null listener.
            String endpoint = SSBPUtility.storeString(mContext, "EndpointUpdateDeviceInfo");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            // Null identifiers become empty strings and stay that way in memory, so Gson always
            // writes both fields into the body. An empty deviceId is also what the result-code-905
            // path in getDeviceInfo sends after clearing the ID.
            if (deviceId == null) deviceId = "";
            if (deviceToken == null) {
                try {
                    if (deviceToken == null) deviceToken = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();

            DeviceInfoRequest req = new DeviceInfoRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setDeviceToken(deviceToken);
            // Sends the fixed platform value 2 with every update.
            req.setPlatform(2);
            req.setSysVer(Build.VERSION.RELEASE);
            // The model field is filled from Build.PRODUCT, and the system version from
            // Build.VERSION.RELEASE.
            req.setSysModel(Build.PRODUCT);
            req.setAppVersion(SSBPUtility.getApplicationVersionName(mContext));
            req.setPackageName(mContext.getPackageName());
            req.setIdfa(idfa);
            // From Android N on, the first entry of the system locale list is sent; before that,
            // the single configuration locale is sent. Resources.getSystem() reads the system
            // configuration, not any override on this app's resources. A typical value is "ja_JP".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                req.setSysLocale(Resources.getSystem().getConfiguration().getLocales().get(0).toString());
            } else {
                req.setSysLocale(Resources.getSystem().getConfiguration().locale.toString());
            }
            req.makeDigest(sKey);

            JSONObject content = new JSONObject(gson.toJson(req));
            LogUtil.w(TAG, "updateDeviceInfo - url=" + url + " - request=" + content);
            SSBPNetUtility.getInstance().postJson(mContext, url, content, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtil.e(TAG, "updateDeviceInfo - onResponse - response=" + response);
                        DeviceInfoResponse deviceInfoResponse = gson.fromJson(response.toString(), DeviceInfoResponse.class);
                        // Same storing as getDeviceInfo. Both calls update deviceId and the
                        // MqttUUID value in memory and in the store.
                        deviceId = deviceInfoResponse.getDeviceId();
                        mqUUID = deviceInfoResponse.getUUID();
                        SSBPUtility.storeString(mContext, deviceId, "DeviceID");
                        SSBPUtility.storeString(mContext, mqUUID, "MqttUUID");
                        // Unlike getDeviceInfo, RESULT here carries the new device ID string.
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, deviceId);
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch(Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.e(TAG, "updateDeviceInfo - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * -----------------------------------------------------------------------------------------
     *  Beaconログ送信
     * -----------------------------------------------------------------------------------------
     */
    /**
     * Beaconログを保存します。
     * @param logs
     */
    public void storeBeaconLog(List logs) {
        // Reads the whole stored list, appends to it, and writes it back in one pass with no lock.
        // A missing list starts empty.
        List store_logs = SSBPUtility.storeArray(mContext, "ssbp_beacon_logs", List.class);
        if (store_logs == null) {
            store_logs = new ArrayList<>();
        }
        // A null logs argument throws here, outside any catch.
        for (Object obj : logs) {
            try {
                // Requires an exact class match, so subclasses and other types are skipped. A null
                // element throws in getClass and is dropped by the empty catch. For example, [log,
                // null, "x"] stores only log.
                if (Objects.equals(obj.getClass(), SSBPBeaconLog.class)) {
                    store_logs.add(obj);
                }
            } catch (Exception exp) {
            }
        }
        // The list is written back even when nothing was added.
        SSBPUtility.storeArray(mContext, store_logs, "ssbp_beacon_logs");
    }

    /**
     * 保存されたBeaconログをクリア
     * @param logs
     */
    private void clearBeaconLog(List logs) {
        try {
            // Removes each sent entry from the current stored list by equals, so logs stored while
            // the chunk was in flight stay. If anything here throws, the outer catch drops the
            // clear silently and the entries are sent again next time.
            List store_logs = SSBPUtility.storeArray(mContext, "ssbp_beacon_logs", List.class);
            for (Object obj : logs) {
                try {
                    store_logs.remove(obj);
                } catch(Exception exp) {
                }
            }
            SSBPUtility.storeArray(mContext, store_logs, "ssbp_beacon_logs");
        } catch (Exception exp) {
        }
    }

    /**
     * 全てのBeaconログをクリア
     */
    public void allClearBeaconLog() {
        // Stores an empty list rather than removing the key. Later reads then see size zero, and
        // addBeaconLogs returns at its size check.
        List<SSBPBeaconLog> store_logs = new ArrayList<>();
        SSBPUtility.storeArray(mContext, store_logs, "ssbp_beacon_logs");
    }

    /**
     * Beaconログを送信します。
     * @param listener
     */
    public void addBeaconLogs(SSBPEventListener listener) {
        // The cast is unchecked: the list is whatever the store returns for List.class. When
        // nothing is stored, the method returns without calling the listener.
        final List<SSBPBeaconLog> logs = (List<SSBPBeaconLog>)SSBPUtility.storeArray(mContext, "ssbp_beacon_logs", List.class);
        if (logs == null || logs.size() == 0) {
            return;
        }

        // 送信中のリクエストがある間は新たに送信しない
        if (mCountConntectingAddBeaconLog > 0) {
            return;
        }
        mCountConntectingAddBeaconLog = 0;

        // If divideList cuts chunks of at most 100, then 250 stored logs become three requests,
        // and the listener is called once for each.
        List<List<SSBPBeaconLog>> sendLogsArray = SSBPUtility.divideList(logs, SSBP_DEVIDE_RECORD_NUM);
        for(List<SSBPBeaconLog> chunk : sendLogsArray) {
            if (chunk == null) continue;
            try {
                // The count is raised before the send. Every path in the private overload ends in
                // a call to its listener, so the wrapper lowers it once per chunk and it returns
                // to zero after all chunks have answered.
                mCountConntectingAddBeaconLog++;
                addBeaconLogs(chunk, new SSBPEventListener() {
                    @Override
                    public void result(SSBPEvent event) {
                        mCountConntectingAddBeaconLog--;
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                });
                // Holds the calling thread one second after each chunk; three chunks keep it about
                // three seconds. Holding the UI thread that long would freeze it.
                Thread.sleep(1000);
            } catch (Exception exp) {
                // An interrupted sleep or a throwing call lands here. The loop goes on to the next
                // chunk.
                exp.printStackTrace();
            }
        }
    }
    /**
     * Sends one chunk. Exactly these entries are removed from the store only after a reply that
     * Gson can parse as BaseResponse, so any failure leaves them stored for the next run.
     */
    private void addBeaconLogs(final List<SSBPBeaconLog> logs, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            String endpoint = SSBPUtility.storeString(mContext, "EndpointAddBeaconLogs");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();

            BeaconLogRequest req = new BeaconLogRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setBeacons(logs);
            req.makeDigest(sKey);

            JSONObject beaconLog = new JSONObject(gson.toJson(req));
            SSBPNetUtility.getInstance().postJson(mContext, url, beaconLog, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The parsed value is not examined. Only a parse exception keeps the logs
                        // stored and turns the outcome into ERROR.
                        gson.fromJson(response.toString(), BaseResponse.class);
                        clearBeaconLog(logs);
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, "BeaconLogを送信しました。");
                        if (listener != null) {
                            listener.result(event);
                        }
                    } catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.w(TAG, "addBeaconLogs - onErrorResponse - error=" + error);
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * -----------------------------------------------------------------------------------------
     *  Offerログ送信
     * -----------------------------------------------------------------------------------------
     */
    /**
     * Offerログを保存します。
     * @param logs
     */
    public void storeOfferLog(List logs) {
        // Same rules as storeBeaconLog, but it takes exact SSBPOfferLog instances and stores them
        // under "ssbp_offer_logs".
        List store_logs = SSBPUtility.storeArray(mContext, "ssbp_offer_logs", List.class);
        if (store_logs == null) {
            store_logs = new ArrayList<>();
        }
        for (Object obj : logs) {
            try {
                if (Objects.equals(obj.getClass(), SSBPOfferLog.class))
                    store_logs.add(obj);
            } catch(Exception exp) {
            }
        }
        SSBPUtility.storeArray(mContext, store_logs, "ssbp_offer_logs");
    }

    /**
     * 保存されたオファーログをクリア
     * @param logs
     */
    private void clearOfferLog(List logs) {
        // There is no outer catch here. If the stored list is null, each remove throws into the
        // inner catch, and null is then handed to storeArray.
        List store_logs = SSBPUtility.storeArray(mContext, "ssbp_offer_logs", List.class);
        for (Object obj : logs) {
            try {
                store_logs.remove(obj);
            } catch(Exception exp) {
            }
        }
        SSBPUtility.storeArray(mContext, store_logs, "ssbp_offer_logs");
    }

    /**
     * すべてのOfferログをクリア
     */
    public void allClearOfferLog() {
        // Writes an empty list, so addOfferLogs returns early until new logs are stored.
        List<SSBPOfferLog> store_logs = new ArrayList<>();
        SSBPUtility.storeArray(mContext, store_logs, "ssbp_offer_logs");
    }

    /**
     * Offerログを送信します。
     * @param listener
     */
    public void addOfferLogs(SSBPEventListener listener) {
        // No in-flight count is kept on this path. Each call reads and sends the whole stored
        // list, so overlapping calls can send the same entries more than once before they are
        // cleared.
        final List<SSBPOfferLog> logs = (List<SSBPOfferLog>) SSBPUtility.storeArray(mContext, "ssbp_offer_logs", List.class);
        if (logs == null) {
            return;
        }
        if (logs.size() == 0) {
            return;
        }

        List<List<SSBPOfferLog>> sendLogsArray = SSBPUtility.divideList(logs, SSBP_DEVIDE_RECORD_NUM);
        for(List<SSBPOfferLog> chunk : sendLogsArray) {
            if (chunk == null) continue;
            try {
                // The caller's listener is called once per chunk, and nothing reports when the
                // whole batch is done.
                addOfferLogs(chunk, listener);
                // Same one-second hold of the calling thread per chunk as the beacon path.
                // Failures here are swallowed without a trace.
                Thread.sleep(1000);
            } catch (Exception exp) {
            }
        }
    }
    private void addOfferLogs(final List<SSBPOfferLog> logs, SSBPEventListener listener) {
        try {
            String appKey = SSBPUtility.storeString(mContext,"AppKey");
            String sKey = SSBPUtility.getLicenseKey(mContext);
            String host = SSBPUtility.storeString(mContext, "TargetHost");
            // Reads "EndpointAddOfferLogs".
            String endpoint = SSBPUtility.storeString(mContext, "EndpointAddOfferLogs");

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(sKey) ||
                    TextUtils.isEmpty(host) || TextUtils.isEmpty(endpoint)) {
                SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, "appKeyまたはその他のパラメータが設定されていません。");
                if (listener != null) {
                    listener.result(event);
                }
                return;
            }

            String url = host + endpoint;

            GsonBuilder builder = new GsonBuilder();
            final Gson gson = builder.create();

            OfferLogRequest req = new OfferLogRequest();
            req.setAppKey(appKey);
            req.setDeviceId(deviceId);
            req.setOffers(logs);
            req.makeDigest(sKey);

            JSONObject offerUseLog = new JSONObject(gson.toJson(req));
            SSBPNetUtility.getInstance().postJson(mContext, url, offerUseLog, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // As with beacon logs, only a parse failure blocks the clear. The result
                        // code is not checked.
                        gson.fromJson(response.toString(), BaseResponse.class);
                        clearOfferLog(logs);
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.RESULT, "OfferLogを送信しました。");
                        if (listener != null) {
                            listener.result(event);
                        }
                    }catch (Exception exp) {
                        SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
                        if (listener != null) {
                            listener.result(event);
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, error.getMessage());
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            });

        } catch(Exception exp) {
            SSBPEvent event = new SSBPEvent(this, SSBPEventType.ERROR, exp.getMessage());
            if (listener != null) {
                listener.result(event);
            }
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
    *  端末ロケールを設定します。
    * ------------------------------------------------------------------------------------------
     * @param listener - 結果
     */
    public void setDeviceLocale(final SSBPEventListener listener) {
        // Chains getLocales and checkLocale. The outcome is RESULT true when the locale ID changed
        // and was stored, RESULT false when it was unchanged, and ERROR false for an empty or
        // missing list. Errors from getLocales pass through unchanged.
        getLocales(new SSBPEventListener(){
            @Override
            public void result(SSBPEvent event) {
                if (SSBPEventType.RESULT == event.getType()) {
                    // This cast depends on getLocales putting LocalesResponse.getLocales() in the
                    // event.
                    List<SSBPLocale> ssbpLocales = (List<SSBPLocale>)event.getObject();
                    int ret = checkLocale(ssbpLocales);
                    if (listener != null) {
                        if (ret > 0) {
                            listener.result(new SSBPEvent(this, SSBPEventType.RESULT, true));
                        } else if (ret == 0) {
                            listener.result(new SSBPEvent(this, SSBPEventType.RESULT, false));
                        } else {
                            listener.result(new SSBPEvent(this, SSBPEventType.ERROR, false));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.result(event);
                    }
                }
            }
        });
    }

    /**
     * Picks the server locale that matches the device locale, falling back to the default entry.
     * Returns 1 after storing a changed ID, 0 when the ID is unchanged, and -1 for a null or empty
     * list or no device locale.
     */
    private int checkLocale(List<SSBPLocale> ssbpLocales) {
        // サーバ側ロケールを取得
        if (ssbpLocales == null) return -1;
        if (ssbpLocales.size() == 0) return -1;

        // ローカル端末のロケール情報を取得
        Locale lang = Locale.getDefault();
        if (lang == null) return -1;

        // Locale.toString gives forms such as "ja_JP", or "en" when there is no country.
        String langString = lang.toString();
        LogUtil.i(TAG, "langString = " + langString, null);

        String checkNo = "";
        // Cleared before the scan, so a list where no entry has flag 1 leaves it empty. The new
        // value is kept in memory only.
        localeDefault = "";

        /// デフォルトロケールを取得
        for (SSBPLocale locale : ssbpLocales) {
            // The first entry flagged 1 becomes the default.
            if (locale.getLocaleDefault() == 1) {
                localeDefault = locale.getLocaleId();
                break;
            }
        }
        // 端末のロケールが入っているかチェックする
        for (SSBPLocale locale : ssbpLocales) {
            String localeStrings = locale.getLocaleStrings();
            // Splits on commas without trimming. "ja, en" yields " en", which never matches.
            String localeCodes[] = localeStrings.split(",");
            // An exact match stops the whole scan at this entry.
            if (Arrays.asList(localeCodes).contains(langString)) {
                checkNo = locale.getLocaleId();
                LogUtil.i(TAG, "preferredLanguages = " + locale.getLocaleName(), null);
                break;
            }
            // A prefix match, for example code "ja" against device "ja_JP". This break leaves only
            // the inner loop, so later entries are still checked, and a later prefix or exact
            // match replaces checkNo.
            for (String code : localeCodes) {
                if (langString.startsWith(String.format(Locale.getDefault(), "%s_", code))) {
                    checkNo = locale.getLocaleId();
                    LogUtil.i(TAG, "preferredLanguages = " + locale.getLocaleName(), null);
                    break;
                }
                // Same prefix check, with a hyphen after the code.
                if (langString.startsWith(String.format(Locale.getDefault(), "%s-", code))) {
                    checkNo = locale.getLocaleId();
                    LogUtil.i(TAG, "preferredLanguages = " + locale.getLocaleName(), null);
                    break;
                }
            }
        }
        // Falls back to the default ID, which is empty when no entry was flagged.
        if (TextUtils.isEmpty(checkNo)) {
            checkNo = localeDefault;
            LogUtil.i(TAG, "Not fit - Default Language", null);
        }
        // For example, with stored "2" and a match of "3", localeId becomes "3", is stored, and 1
        // is returned; a match of "2" returns 0.
        if (!Objects.equals(checkNo, localeId)) {
            localeId = checkNo;
            SSBPUtility.storeString(mContext, localeId, "LocaleID");
            return 1;
        }
        return 0;
    }

    /**
     * ------------------------------------------------------------------------------------------
     *  デバイストークンを保存します。
     * ------------------------------------------------------------------------------------------
     * @param token - デバイストークン
     */
    public void registerDeviceToken(String token) {
        LogUtil.e(TAG, "registerDeviceToken - " + String.format(Locale.getDefault(), "token(%s)", token), null);
        // The token is saved in memory and in the store before getDeviceInfo runs. That comparison
        // therefore sees the new token and calls updateDeviceInfo when the server's token differs.
        // Nothing reports back, since the listener is null.
        this.deviceToken = token;
        SSBPUtility.storeString(mContext, deviceToken, "DeviceToken");
        getDeviceInfo(null);
    }

    /**
     * ロケールIDを取得します。
     * @return ロケールID
     */
    public String getLocaleId() {
        return localeId;
    }

    /**
     * ロケールIDを設定します。
     * @param localeId ロケールID
     */
    public void setLocaleId(String localeId) {
        // Memory only. The store is not written, so the next initialize or a checkLocale run
        // replaces this value.
        this.localeId = localeId;
    }

    /**
     * デフォルトロケールIDを取得します。
     * @return ロケールID
     */
    public String getLocaleDefault() {
        // Holds the result of the last checkLocale run. After a restart it is the stored
        // "LocaleDefault" value, which checkLocale never writes.
        return localeDefault;
    }

    /**
     * デバイスIDを取得します。
     * @return デバイスID
     */
    public String getDeviceId() {
        // Null or empty until getDeviceInfo or updateDeviceInfo has stored a server-issued ID.
        return deviceId;
    }

    /**
     * デバイストークンを取得します。
     * @return デバイストークン
     */
    public String getDeviceToken() {
        return this.deviceToken;
    }

    /**
     * IDFAを取得します。
     * @return IDFA
     */
    public String getIdfa() {
        return idfa;
    }

    /**
     * IDFAを設定します。
     * @param idfa
     */
    public void setIdfa(String idfa) {
        // Memory only. A null or blank value just replaces the field. Any non-blank value starts
        // updateDeviceInfo with no listener, even when it is unchanged.
        this.idfa = idfa;
        if (idfa != null && idfa.trim().length() > 0) {
            updateDeviceInfo(null);
        }
    }

    /**
     * アプリキーを取得します。
     * @return アプリキー
     */
    public String getAppKey() {
        // Read from the store on each call, so it is empty until initialize has stored "AppKey"
        // from its parameter map.
        return SSBPUtility.storeString(mContext, "AppKey");
    }
    /**
     * ライセンスキーから取得したT値を取得します。
     * @return T値の値
     */
    public Integer getT() {
        String appKey = SSBPUtility.storeString(mContext, "AppKey");
        String sKey = SSBPUtility.getLicenseKey(mContext);
        // Computed fresh on each call from the stored app key and license key. Nothing is cached
        // in the manager.
        Integer T = SSBPUtility.makeDigest(appKey, sKey);
        return T;
    }

    /**
     * Digest値を取得します。
     * @return Digest値の値
     */
    public String getDigest() {
        String appKey = SSBPUtility.storeString(mContext, "AppKey");
        String sKey = SSBPUtility.getLicenseKey(mContext);
        // The return value of makeDigest is dropped. The string comes from
        // SSBPUtility.getResult(), which is called right after it.
        SSBPUtility.makeDigest(appKey, sKey);

        return SSBPUtility.getResult();
    }
}
