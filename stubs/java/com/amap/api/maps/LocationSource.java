// Stand-in for the AMap SDK class: the source of the map's own-location fixes. AMap activates it
// when setMyLocationEnabled(true) is called and deactivates it when disabled or destroyed.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
