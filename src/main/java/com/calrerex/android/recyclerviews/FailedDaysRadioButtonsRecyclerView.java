/*
 * Holds a field uid, a sensed-day string and a field id, set once by the constructor.
 */
package com.calrerex.android.recyclerviews;

public class FailedDaysRadioButtonsRecyclerView {

    private String FieldUID, SensedDay, FieldID;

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
     * Order is fieldUID, then sensedDay, then fieldID; all three are Strings, so a swap still
     * compiles.
     */
    public FailedDaysRadioButtonsRecyclerView(String fieldUID, String sensedDay, String fieldID) {
        FieldUID = fieldUID;
        SensedDay = sensedDay;
        FieldID = fieldID;
    }
}
