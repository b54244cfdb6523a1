// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CDAdService {
    private static final Gson sGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Calls the API method named methodName with args and enqueues it. A successful answer's JSON
     * is read into responseClass; an HTTP error gives a Response with a null body; a transport or
     * parse error goes to onFailure.
     */
    @SuppressWarnings("unchecked")
    public static <T> void performCall(CDAdRetrofit.Api api, String methodName, final Class<T> responseClass,
                                       Class<?>[] parameterTypes, Object[] args, final Callback<T> callback) {
        Call<JsonObject> call;
        try {
            Method method = CDAdRetrofit.Api.class.getMethod(methodName, parameterTypes);
            call = (Call<JsonObject>) method.invoke(api, args);
        } catch (Exception e) {
            throw new IllegalArgumentException("No API call " + methodName, e);
        }

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Call<T> typedCall = (Call<T>) (Call<?>) call;
                if (!response.isSuccessful()) {
                    callback.onResponse(typedCall, Response.<T>error(response.errorBody(), response.raw()));
                    return;
                }
                T body;
                try {
                    body = sGson.fromJson(response.body(), responseClass);
                } catch (RuntimeException e) {
                    callback.onFailure(typedCall, e);
                    return;
                }
                callback.onResponse(typedCall, Response.success(body, response.raw()));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFailure((Call<T>) (Call<?>) call, t);
            }
        });
    }
}
