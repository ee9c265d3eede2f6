/*
 * Stores one unpaid field as four strings: owner UID, area, location and field ID, all fixed at
 * construction.
 */
package com.calrerex.android.recyclerviews;

public class UnpaidFieldsRecyclerView {
    private String UserUID;
    /**
     * The area stays text, so any numeric use needs the caller to parse it first.
     */
    private String FieldArea;
    private String FieldLocation;
    private String FieldID;

    public String getUserUID() {
        return UserUID;
    }

    public String getFieldArea() {
        return FieldArea;
    }

    public String getFieldLocation() {
        return FieldLocation;
    }

    public String getFieldID() {
        return FieldID;
    }

    public UnpaidFieldsRecyclerView(String userUID, String fieldArea, String fieldLocation, String fieldID) {
        UserUID = userUID;
        FieldArea = fieldArea;
        FieldLocation = fieldLocation;
        FieldID = fieldID;
    }
}
