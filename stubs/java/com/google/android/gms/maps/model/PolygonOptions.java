/* Stand-in for the Google Maps SDK: what a polygon is made from. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * strokeColor, fillColor and strokeWidth ignore their values, unlike the real options, which keep
 * them for drawing.
 */
public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) points.add(latLng);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
