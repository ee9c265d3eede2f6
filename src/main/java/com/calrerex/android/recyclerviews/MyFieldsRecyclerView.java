/*
 * Holds one row of field data for a list as eight strings, handed to the constructor and read back
 * through getters. No setters exist, so the values cannot change after creation. Nothing is
 * checked, so null or empty strings pass straight through.
 */
package com.calrerex.android.recyclerviews;

public class MyFieldsRecyclerView {
    private String CloudCover;
    private String DateOfImagery;
    private String FieldArea;
    private String UserUID;
    private String ImageID;
    private String ImageInt;
    /**
     * Latitude and longitude are kept as text like every other value here, so a caller that needs
     * numbers must parse them and handle a parse failure.
     */
    private String Latitude;
    private String Longitude;

    public String getCloudCover() {
        return CloudCover;
    }

    public String getDateOfImagery() {
        return DateOfImagery;
    }

    public String getFieldArea() {
        return FieldArea;
    }

    public String getUserUID() {
        return UserUID;
    }

    public String getImageID() {
        return ImageID;
    }

    public String getImageInt() {
        return ImageInt;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public MyFieldsRecyclerView(String cloudCover, String dateOfImagery, String fieldArea, String userUID, String imageID, String imageInt, String latitude, String longitude) {
        CloudCover = cloudCover;
        DateOfImagery = dateOfImagery;
        FieldArea = fieldArea;
        UserUID = userUID;
        ImageID = imageID;
        ImageInt = imageInt;
        Latitude = latitude;
        Longitude = longitude;
    }
}
