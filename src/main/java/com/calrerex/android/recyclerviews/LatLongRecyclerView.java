/*
 * Pairs latitude and longitude strings with a JSONObject, all stored at construction.
 */
package com.calrerex.android.recyclerviews;

import org.json.JSONObject;

public class LatLongRecyclerView {

    private String Latitude, Longitude;

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public JSONObject getNewFieldJSON() {
        return newFieldJSON;
    }

    /**
     * Kept by reference, so edits made through the getter change the caller's object too.
     */
    private JSONObject newFieldJSON;

    public LatLongRecyclerView(String latitude, String longitude, JSONObject newFieldJSON) {
        Latitude = latitude;
        Longitude = longitude;
        this.newFieldJSON = newFieldJSON;
    }
}
