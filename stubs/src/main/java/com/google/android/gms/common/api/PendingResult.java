// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** An already known result, handed to the callback on the main looper. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
