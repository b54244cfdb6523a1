// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
