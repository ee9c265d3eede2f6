/*
 * Holds a crop name, a field ID and a user UID for one entry in a per-user field list. The three
 * strings are set once and only read after that.
 */
package com.calrerex.android.recyclerviews;

public class SingleUserFieldsRecyclerView {
    private String CropName;
    private String FieldID;
    private String UserUID;

    public String getCropName() {
        return CropName;
    }

    public String getFieldID() {
        return FieldID;
    }

    public String getUserUID() {
        return UserUID;
    }

    public SingleUserFieldsRecyclerView(String cropName, String fieldID, String userUID) {
        CropName = cropName;
        FieldID = fieldID;
        UserUID = userUID;
    }
}
