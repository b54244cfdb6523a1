// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.network.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit API of the beacon server, one instance per host; callbacks run on the main looper.
 */
public class CDAdRetrofit {

    public interface Api {
        @POST("v1/ssbp/authenticate")
        Call<JsonObject> ssbAuthenticate(@Body HashMap<String, Object> params);

        @POST("v1/ssbp/getLocales")
        Call<JsonObject> ssbGetLocales(@Body HashMap<String, Object> params);

        @POST("v1/ssbp/getUuids")
        Call<JsonObject> ssbFetchUuids(@Body HashMap<String, Object> params);

        @POST("v1/ssbp/getBeaconOffers")
        Call<JsonObject> ssbGetBeaconOffers(@Body HashMap<String, Object> params);

        @POST("v1/ssbp/getAdvertisement")
        Call<JsonObject> ssbGetAdvertisements(@Body HashMap<String, Object> params);

        @POST("v1/ssbp/updateDeviceInfo")
        Call<JsonObject> ssbUpdateDeviceInfo(@Body HashMap<String, Object> params);
    }

    private static final Map<String, Api> sApis = new HashMap<>();

    /** host must end with "/" (Retrofit requires it of a base URL with a path). */
    public static synchronized Api getsharedDebugRequestAPIInstance(String host) {
        Api api = sApis.get(host);
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(Api.class);
            sApis.put(host, api);
        }
        return api;
    }
}
