/* A plain stand-in for Google Maps, which no registry serves in a usable form (see README). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain stand-in for the Google Maps CameraUpdate: the target, and the zoom when one is given
 * (NaN keeps the current zoom), that GoogleMap.moveCamera/animateCamera apply at once.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
