/*
 * Describes one monitored field image: the image date, field id, image type and field uid,
 * together with two Dialog objects. All are passed in once and read through getters.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;

public class MonitoredFieldsRecyclerView {

    private String SatelliteImageDate, FieldID, imagetype, FieldUID;

    /**
     * Both Dialog objects are stored by reference; code that gets them through the getters acts on
     * the same instances the caller built.
     */
    private Dialog ImageDialog, NeedHelpDialog;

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

    public Dialog getNeedHelpDialog() {
        return NeedHelpDialog;
    }

    public String getFieldUID() {
        return FieldUID;
    }

    public MonitoredFieldsRecyclerView(String satelliteImageDate, String fieldID, String imagetype, Dialog imageDialog, Dialog needHelpDialog, String fieldUID) {
        SatelliteImageDate = satelliteImageDate;
        FieldID = fieldID;
        this.imagetype = imagetype;
        ImageDialog = imageDialog;
        NeedHelpDialog = needHelpDialog;
        FieldUID = fieldUID;
    }
}
