/* Stand-in for the Google Maps SDK: a polygon on the map stand-in. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * setClickable only stores the flag here; the real polygon then answers taps on the rendered map.
 */
public final class Polygon {

    private final List<Polygon> map;
    private final String id;
    public final List<LatLng> points;
    public boolean clickable;

    public Polygon(List<Polygon> map, String id, List<LatLng> points) {
        this.map = map;
        this.id = id;
        this.points = points;
    }

    public String getId() {
        return id;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void remove() {
        map.remove(this);
    }
}
