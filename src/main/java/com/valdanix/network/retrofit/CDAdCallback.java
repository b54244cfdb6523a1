package com.valdanix.network.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that hands the answer to onNetworkResponse / onNetworkFailure (for subclasses)
 * and then to the listener, if any, each with the caller's requestCode. The data passed on is the
 * response body (null on failure).
 */
public class CDAdCallback<T> implements Callback<T> {
    private final CDAdCallbackListener mListener;
    private final int mRequestCode;

    public CDAdCallback(CDAdCallbackListener listener, int requestCode) {
        this.mListener = listener;
        this.mRequestCode = requestCode;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T data = response == null ? null : response.body();
        onNetworkResponse(call, response, data, mRequestCode);
        if (mListener != null) {
            mListener.onNetworkRequestSuccess(call, response, data, mRequestCode);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onNetworkFailure(call, t, null, mRequestCode);
        if (mListener != null) {
            mListener.onNetworkRequestFailure(call, t, null, mRequestCode);
        }
    }

    public void onNetworkResponse(Call<T> call, Response<T> response, Object data, int requestCode) {
    }

    public void onNetworkFailure(Call<T> call, Throwable t, Object data, int requestCode) {
    }
}
