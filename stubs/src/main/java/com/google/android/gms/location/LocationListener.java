// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
