/*
 * Keeps three strings for one selectable day entry: a field UID, the day text and a field ID, all
 * fixed after construction.
 */
package com.calrerex.android.recyclerviews;

public class SensedDaysRadioButtonsRecyclerView {
    private String FieldUID;
    private String SensedDay;
    private String FieldID;

    public String getFieldUID() {
        return FieldUID;
    }

    public String getSensedDay() {
        return SensedDay;
    }

    public String getFieldID() {
        return FieldID;
    }

    /**
     * FieldUID comes before FieldID, and both are strings, so swapping them at a call site still
     * compiles.
     */
    public SensedDaysRadioButtonsRecyclerView(String fieldUID, String sensedDay, String fieldID) {
        FieldUID = fieldUID;
        SensedDay = sensedDay;
        FieldID = fieldID;
    }
}
