/*
 * Holds three Strings for one fetched day: sensing date, cloud cover and a day tag, fixed at
 * construction.
 */
package com.calrerex.android.recyclerviews;

public class FetchedDaysRecyclerView {

    private String sensing_date;
    /**
     * cloud_cover is a String, so any numeric use needs parsing by the reader.
     */
    private String cloud_cover;

    public String getSensing_date() {
        return sensing_date;
    }

    public String getCloud_cover() {
        return cloud_cover;
    }

    public String getDaytag() {
        return daytag;
    }

    private String daytag;

    public FetchedDaysRecyclerView(String sensing_date, String cloud_cover, String daytag) {
        this.sensing_date = sensing_date;
        this.cloud_cover = cloud_cover;
        this.daytag = daytag;
    }
}
