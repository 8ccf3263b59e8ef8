// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * How a new marker looks and where it goes.
 */
public final class MarkerOptions {

    /**
     * Only the position and title are kept here.
     */
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
