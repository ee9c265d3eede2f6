package com.calrerex.android.recyclerviews;

/**
 * One point of a polygon being drawn on the map.
 */
public class OnDemandLatLongRecyclerView {

    private String Latitude, Longitude;

    public OnDemandLatLongRecyclerView(String latitude, String longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }
}
