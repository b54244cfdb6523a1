/*
 * Sends signed requests to a beacon ad server whose app key and host come from Android string
 * resources. One shared instance reads the key and host once. Each public method then builds a
 * fresh parameter map that starts with appKey, a Unix-seconds timestamp and a digest from
 * SSBRequestToken, adds fields for that call, and passes it to CDAdService.performCall with a
 * service call name and a response class. Every callback reports to the caller's
 * SSBRequestListener with the apiType it was given: onSuccess when the body's result code is "0",
 * onFailure otherwise. With no host configured, no request is sent and the listener is never
 * called.
 */
package com.valdanix.beacon;

import android.content.Context;
import android.webkit.URLUtil;

import com.valdanix.common.CDAdDeviceInfo;
import com.valdanix.common.CDAdSize;
import com.valdanix.common.SharedPreferencesHelper;
import com.valdanix.common.logging.CDAdLog;
import com.valdanix.network.response.AdResponse;
import com.valdanix.network.response.GetAdvertisementResponse;
import com.valdanix.network.response.GetBeaconOffers;
import com.valdanix.network.response.GetLocalesResponse;
import com.valdanix.network.response.GetUUidsResponse;
import com.valdanix.network.response.SSBBaseResponse;
import com.valdanix.network.response.UpdateDeviceInfoResponse;
import com.valdanix.network.retrofit.CDAdCallback;
import com.valdanix.network.retrofit.CDAdRetrofit;
import com.valdanix.network.retrofit.CDAdService;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SSBCommunicator {
    /**
     * Created lazily by getSharedCommunicator and kept for the life of the process.
     */
    private static SSBCommunicator sSSBCommunicator;
    /**
     * Both start as empty strings and stay empty if their resource is missing; host.length() then
     * gates every request method.
     */
    private String appKey, host;

    private SSBCommunicator(Context context) {
        CDAdLog.d("SSBCommunicator initialisation start");

        // Kept as the default when the lookup throws, for example when getIdentifier finds no such
        // resource and returns 0, so getText fails.
        this.appKey = "";
        try {
            this.appKey = context.getResources().getText(context.getResources().getIdentifier("CD_BEACON_KEY", "string", context.getPackageName())).toString();
        } catch (Throwable throwable) {
        }

        this.host = "";
        try {
            this.host = context.getResources().getText(context.getResources().getIdentifier("CD_BEACON_HOST", "string", context.getPackageName())).toString();
            // The trailing slash is added only when URLUtil accepts the value as a URL and it
            // lacks one; any other non-empty value is kept unchanged and still enables requests.
            if (this.host != null)    if (URLUtil.isValidUrl(host)) if (!host.endsWith("/")) host += "/";
        } catch (Throwable throwable) {
        }

        CDAdLog.d("SSBCommunicator initialisation finished");
    }

    /**
     * The first call builds the instance from the application context, not the one passed, so no
     * Activity is held; later calls ignore their context argument.
     */
    public static SSBCommunicator getSharedCommunicator(Context context) {
        if (SSBCommunicator.sSSBCommunicator == null)
            SSBCommunicator.sSSBCommunicator = new SSBCommunicator(context.getApplicationContext());

        return SSBCommunicator.sSSBCommunicator;
    }

    /**
     * Sends only the three signing fields to the ssbAuthenticate call; a new token is made per
     * request, so its timestamp is the time of this call.
     */
    public void authenticate(final SSBRequestListener ssbRequestListener, Context context, final SSBRequestListener.SSBApiType apiType) {

        SSBRequestToken ssbRequestToken = SSBRequestToken.generateToken(context);

        final Map<String, Object> params = new HashMap<>();
        params.put("appKey", this.appKey);
        params.put("t", ssbRequestToken.getTimestamp());
        params.put("digest", ssbRequestToken.getDigest());

        // An empty host skips the call entirely, so the listener gets neither onSuccess nor
        // onFailure.
        if (this.host.length() > 0) {

            // The argument type is given as HashMap.class, matching the map built above, and the
            // callback is built with null data and request code 0.
            CDAdService.performCall(CDAdRetrofit.getsharedDebugRequestAPIInstance(host), "ssbAuthenticate", SSBBaseResponse.class, new Class[]{HashMap.class}, new Object[]{params}, new CDAdCallback<SSBBaseResponse>(null, 0) {

                @Override
                public void onNetworkResponse(Call<SSBBaseResponse> call, Response<SSBBaseResponse> response, Object data, int requestCode) {
                    // A missing response or body is reported as a failure with a null message.
                    if (response == null || response.body() == null) {
                        ssbRequestListener.onFailure(apiType, null);
                        return;
                    }

                    // Result code "0" means success and the whole body is handed on; any other
                    // code forwards the server's result message instead.
                    if (response.body().getResultCode().equals("0")) {

                        ssbRequestListener.onSuccess(apiType, response.body());

                    } else {

                        ssbRequestListener.onFailure(apiType, response.body().getResultMess());
                    }
                }

                @Override
                public void onNetworkFailure(Call<SSBBaseResponse> call, Throwable t, Object data, int requestCode) {

                    // Transport errors pass the Throwable's message, which can be null.
                    ssbRequestListener.onFailure(apiType, t.getMessage());
                }
            });
        }
    }

    /**
     * Same flow as authenticate, against ssbGetLocales with a GetLocalesResponse body.
     */
    public void fetchLocales(final SSBRequestListener ssbRequestListener, Context context, final SSBRequestListener.SSBApiType apiType) {

        SSBRequestToken ssbRequestToken = SSBRequestToken.generateToken(context);

        final Map<String, Object> params = new HashMap<>();
        params.put("appKey", this.appKey);
        params.put("t", ssbRequestToken.getTimestamp());
        params.put("digest", ssbRequestToken.getDigest());

        if (this.host.length() > 0) {
            CDAdService.performCall(CDAdRetrofit.getsharedDebugRequestAPIInstance(host), "ssbGetLocales", GetLocalesResponse.class, new Class[]{HashMap.class}, new Object[]{params}, new CDAdCallback<GetLocalesResponse>(null, 0) {

                @Override
                public void onNetworkResponse(Call<GetLocalesResponse> call, Response<GetLocalesResponse> response, Object data, int requestCode) {

                    if (response == null || response.body() == null) {
                        ssbRequestListener.onFailure(apiType, null);
                        return;
                    }

                    if (response.body().getResultCode().equals("0")) {

                        ssbRequestListener.onSuccess(apiType, response.body());

                    } else {

                        ssbRequestListener.onFailure(apiType, response.body().getResultMess());
                    }
                }

                @Override
                public void onNetworkFailure(Call<GetLocalesResponse> call, Throwable t, Object data, int requestCode) {

                    ssbRequestListener.onFailure(apiType, t.getMessage());
                }
            });
        }
    }

    /**
     * Same flow as authenticate, against ssbFetchUuids with a GetUUidsResponse body.
     */
    public void fetchUuids(final SSBRequestListener ssbRequestListener, Context context, final SSBRequestListener.SSBApiType apiType) {

        SSBRequestToken ssbRequestToken = SSBRequestToken.generateToken(context);

        final Map<String, Object> params = new HashMap<>();
        params.put("appKey", this.appKey);
        params.put("t", ssbRequestToken.getTimestamp());
        params.put("digest", ssbRequestToken.getDigest());

        if (this.host.length() > 0) {
            CDAdService.performCall(CDAdRetrofit.getsharedDebugRequestAPIInstance(host), "ssbFetchUuids", GetUUidsResponse.class, new Class[]{HashMap.class}, new Object[]{params}, new CDAdCallback<GetUUidsResponse>(null, 0) {

                @Override
                public void onNetworkResponse(Call<GetUUidsResponse> call, Response<GetUUidsResponse> response, Object data, int requestCode) {
                    if (response == null || response.body() == null) {
                        ssbRequestListener.onFailure(apiType, null);
                        return;
                    }

                    if (response.body().getResultCode().equals("0")) {

                        ssbRequestListener.onSuccess(apiType, response.body());

                    } else {

                        ssbRequestListener.onFailure(apiType, response.body().getResultMess());
                    }
                }

                @Override
                public void onNetworkFailure(Call<GetUUidsResponse> call, Throwable t, Object data, int requestCode) {

                    ssbRequestListener.onFailure(apiType, t.getMessage());
                }
            });
        }
    }

    /**
     * Adds locale, stored deviceId and advertising id to the signing fields before calling
     * ssbGetBeaconOffers.
     */
    public void getBeaconOffers(Object beacon, int proximity, final SSBRequestListener ssbRequestListener, Context context, final SSBRequestListener.SSBApiType apiType) {

        SSBRequestToken ssbRequestToken = SSBRequestToken.generateToken(context);

        final Map<String, Object> params = new HashMap<>();
        params.put("appKey", this.appKey);
        params.put("t", ssbRequestToken.getTimestamp());
        params.put("digest", ssbRequestToken.getDigest());

        CDAdDeviceInfo deviceInfo = CDAdDeviceInfo.deviceInfo(context);

        params.put("localeId", deviceInfo.getLanguage());
        // deviceId is read from shared preferences and is an empty string if it was never stored.
        params.put("deviceId", SharedPreferencesHelper.getStringFromSharedPreferences("deviceId", "", context));
        params.put("idfa", deviceInfo.getAdid());

        // With a non-null beacon, major and minor are sent as empty strings next to the given
        // proximity; with a null beacon none of the three keys are present.
        if (beacon != null) {
            params.put("major", "");
            params.put("minor", "");
            params.put("proximity", proximity);
        }

        if (this.host.length() > 0) {
            CDAdService.performCall(CDAdRetrofit.getsharedDebugRequestAPIInstance(host), "ssbGetBeaconOffers", GetBeaconOffers.class, new Class[]{HashMap.class}, new Object[]{params}, new CDAdCallback<GetBeaconOffers>(null, 0) {

                @Override
                public void onNetworkResponse(Call<GetBeaconOffers> call, Response<GetBeaconOffers> response, Object data, int requestCode) {
                    if (response == null || response.body() == null) {
                        ssbRequestListener.onFailure(apiType, null);
                        return;
                    }

                    if (response.body().getResultCode().equals("0")) {

                        ssbRequestListener.onSuccess(apiType, response.body());

                    } else {

                        ssbRequestListener.onFailure(apiType, response.body().getResultMess());
                    }
                }

                @Override
                public void onNetworkFailure(Call<GetBeaconOffers> call, Throwable t, Object data, int requestCode) {

                    ssbRequestListener.onFailure(apiType, t.getMessage());
                }
            });
        }
    }

    /**
     * Unlike getBeaconOffers, deviceId here comes from SSBPUtility.storeString under "DeviceID",
     * and ad type, size and the beacon's own fields are added.
     */
    public void getAdvertisementForBeacon(AdResponse.CDAdType adType, CDAdSize adSize, TSsbpBeacon beacon, final SSBRequestListener ssbRequestListener, Context context, final SSBRequestListener.SSBApiType apiType) {

        SSBRequestToken ssbRequestToken = SSBRequestToken.generateToken(context);

        final Map<String, Object> params = new HashMap<>();
        params.put("appKey", this.appKey);
        params.put("t", ssbRequestToken.getTimestamp());
        params.put("digest", ssbRequestToken.getDigest());

        CDAdDeviceInfo deviceInfo = CDAdDeviceInfo.deviceInfo(context);

        params.put("localeId", deviceInfo.getLanguage());
        params.put("deviceId", SSBPUtility.storeString(context, "DeviceID"));
        params.put("idfa", deviceInfo.getAdid());
        // Any type other than popup or text, including null, is sent as "banner".
        params.put("adType", adType == AdResponse.CDAdType.CDAdTypePopup ? "popup" : (adType == AdResponse.CDAdType.CDAdTypeText ? "text" : "banner"));
        // Width and height are joined with an "x", e.g. 320 and 50 give "320x50".
        params.put("size", String.format("%dx%d", adSize.getWidth(), adSize.getHeight()));

        // Without a beacon, major, minor, proximity and uuid are left out of the request.
        if (beacon != null) {

            params.put("major", beacon.major);
            params.put("minor", beacon.minor);
            params.put("proximity", beacon.proximity);
            params.put("uuid", beacon.uuid);
        }

        if (this.host.length() > 0) {
            CDAdService.performCall(CDAdRetrofit.getsharedDebugRequestAPIInstance(host), "ssbGetAdvertisements", GetAdvertisementResponse.class, new Class[]{HashMap.class}, new Object[]{params}, new CDAdCallback<GetAdvertisementResponse>(null, 0) {

                @Override
                public void onNetworkResponse(Call<GetAdvertisementResponse> call, Response<GetAdvertisementResponse> response, Object data, int requestCode) {
                    if (response == null || response.body() == null) {
                        ssbRequestListener.onFailure(apiType, null);
                        return;
                    }

                    if (response.body().getResultCode().equals("0")) {

                        ssbRequestListener.onSuccess(apiType, response.body());

                    } else {

                        ssbRequestListener.onFailure(apiType, response.body().getResultMess());
                    }
                }

                @Override
                public void onNetworkFailure(Call<GetAdvertisementResponse> call, Throwable t, Object data, int requestCode) {

                    ssbRequestListener.onFailure(apiType, t.getMessage());
                }
            });
        }
    }

    /**
     * Reports device details to ssbUpdateDeviceInfo: stored deviceToken and deviceId (empty if
     * absent), advertising id, locale, model, OS version and package name.
     */
    public void updateDeviceInfo(final SSBRequestListener ssbRequestListener, Context context, final SSBRequestListener.SSBApiType apiType) {

        SSBRequestToken ssbRequestToken = SSBRequestToken.generateToken(context);

        final Map<String, Object> params = new HashMap<>();
        params.put("appKey", this.appKey);
        params.put("t", ssbRequestToken.getTimestamp());
        params.put("digest", ssbRequestToken.getDigest());

        CDAdDeviceInfo deviceInfo = CDAdDeviceInfo.deviceInfo(context);

        params.put("deviceToken", SharedPreferencesHelper.getStringFromSharedPreferences("deviceToken", "", context));
        params.put("deviceId", SharedPreferencesHelper.getStringFromSharedPreferences("deviceId", "", context));
        params.put("idfa", deviceInfo.getAdid());
        params.put("sysLocale", deviceInfo.getLanguage());
        params.put("sysModel", deviceInfo.getHwv());
        params.put("sysVer", deviceInfo.getOsv());
        params.put("bundleId", context.getApplicationContext().getPackageName());
        // Sent as the integer 2, not as a string.
        params.put("platform", 2);

        if (this.host.length() > 0) {
            CDAdService.performCall(CDAdRetrofit.getsharedDebugRequestAPIInstance(host), "ssbUpdateDeviceInfo", UpdateDeviceInfoResponse.class, new Class[]{HashMap.class}, new Object[]{params}, new CDAdCallback<UpdateDeviceInfoResponse>(null, 0) {

                @Override
                public void onNetworkResponse(Call<UpdateDeviceInfoResponse> call, Response<UpdateDeviceInfoResponse> response, Object data, int requestCode) {
                    if (response == null || response.body() == null) {
                        ssbRequestListener.onFailure(apiType, null);
                        return;
                    }

                    if (response.body().getResultCode().equals("0")) {

                        ssbRequestListener.onSuccess(apiType, response.body());

                    } else {

                        ssbRequestListener.onFailure(apiType, response.body().getResultMess());
                    }
                }

                @Override
                public void onNetworkFailure(Call<UpdateDeviceInfoResponse> call, Throwable t, Object data, int requestCode) {

                    ssbRequestListener.onFailure(apiType, t.getMessage());
                }
            });
        }
    }
}
