/* Stand-in for the Google Maps SDK: a polyline on the map stand-in. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> map;
    public final List<LatLng> points;

    public Polyline(List<Polyline> map, List<LatLng> points) {
        this.map = map;
        this.points = points;
    }

    public void remove() {
        map.remove(this);
    }
}
