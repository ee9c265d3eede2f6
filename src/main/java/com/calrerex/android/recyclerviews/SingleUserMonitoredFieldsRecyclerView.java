/*
 * Holds a satellite image date, field ID, image type, a Dialog and a user UID for one
 * monitored-field entry. All are set in the constructor and read through getters.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;

public class SingleUserMonitoredFieldsRecyclerView {
    private String SatelliteImageDate;
    private String FieldID;
    private String imagetype;

    public String getSatelliteImageDate() {
        return SatelliteImageDate;
    }

    public String getFieldID() {
        return FieldID;
    }

    public String getImagetype() {
        return imagetype;
    }

    public Dialog getImageDialog() {
        return ImageDialog;
    }

    public String getUserUID() {
        return UserUID;
    }

    public SingleUserMonitoredFieldsRecyclerView(String satelliteImageDate, String fieldID, String imagetype, Dialog imageDialog, String userUID) {
        SatelliteImageDate = satelliteImageDate;
        FieldID = fieldID;
        this.imagetype = imagetype;
        ImageDialog = imageDialog;
        UserUID = userUID;
    }

    /**
     * These fields are declared below the constructor but are assigned by it like the rest. The
     * Dialog is kept by reference, so entries built with the same Dialog share it.
     */
    private Dialog ImageDialog;
    private String UserUID;
}
