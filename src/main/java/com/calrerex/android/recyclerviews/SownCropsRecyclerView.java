/*
 * Holds one sown-crops entry: eight strings plus a JSONObject of crop data. All are set in the
 * constructor and read through getters.
 */
package com.calrerex.android.recyclerviews;

import org.json.JSONObject;

public class SownCropsRecyclerView {
    private String UID;
    /**
     * The JSONObject is stored by reference and is mutable, so a put on the object returned by
     * getJsonObjectCrops changes this entry too.
     */
    private JSONObject jsonObjectCrops;
    private String Area;
    private String Date;
    private String Address;
    private String URI;
    private String SownCropKey;
    /**
     * Date and LatestDate are separate strings, and nothing here compares them or checks that one
     * comes after the other.
     */
    private String LatestDate;
    private String Name;

    public String getUID() {
        return UID;
    }

    public JSONObject getJsonObjectCrops() {
        return jsonObjectCrops;
    }

    public String getArea() {
        return Area;
    }

    public String getDate() {
        return Date;
    }

    public String getAddress() {
        return Address;
    }

    public String getURI() {
        return URI;
    }

    public String getSownCropKey() {
        return SownCropKey;
    }

    public String getLatestDate() {
        return LatestDate;
    }

    public String getName() {
        return Name;
    }

    public SownCropsRecyclerView(String UID, JSONObject jsonObjectCrops, String area, String date, String address, String URI, String sownCropKey, String latestDate, String name) {
        this.UID = UID;
        this.jsonObjectCrops = jsonObjectCrops;
        Area = area;
        Date = date;
        Address = address;
        this.URI = URI;
        SownCropKey = sownCropKey;
        LatestDate = latestDate;
        Name = name;
    }
}
