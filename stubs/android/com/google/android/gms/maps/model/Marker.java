// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A marker on the map. The stand-in map draws nothing, so only the position and the app's tag
 * are kept.
 */
public final class Marker {

    private LatLng position;
    private Object tag;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setDraggable(boolean draggable) {
    }

    public void setTitle(String title) {
    }

    public void showInfoWindow() {
    }
}
