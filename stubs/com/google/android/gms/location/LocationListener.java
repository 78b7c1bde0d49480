// Stand-in for Google Play services (the phone's Play services app, which no machine here has): fused location listener.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
