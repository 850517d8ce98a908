/* A plain stand-in for Google Maps, which no registry serves in a usable form (see README). */
package com.google.android.gms.maps.model;

/**
 * A plain stand-in for the Google Maps Marker: a pin kept in memory by the stand-in GoogleMap.
 * Nothing is drawn; showInfoWindow only marks the info window as shown. Equality is identity, so
 * each added marker is its own HashMap key.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker from the given options. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
