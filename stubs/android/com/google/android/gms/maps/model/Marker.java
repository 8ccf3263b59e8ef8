// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A marker on the map. The stand-in map draws nothing, so only the position, the title and the
 * app's tag are kept.
 */
public final class Marker {

    private LatLng position;
    private String title;
    private Object tag;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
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

    /**
     * Ignored here, so GoogleMap.drag moves even a marker never made draggable.
     */
    public void setDraggable(boolean draggable) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Does nothing in this stub.
     */
    public void showInfoWindow() {
    }
}
