/* Stand-in for the Google Maps SDK: what a polyline is made from. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) points.add(latLng);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
