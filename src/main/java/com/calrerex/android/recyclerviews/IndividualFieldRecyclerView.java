/*
 * Holds one field's id, uid and location text; FarmersOfAnExpertRecyclerView keeps lists of these.
 */
package com.calrerex.android.recyclerviews;

public class IndividualFieldRecyclerView {

    private String FieldID, FieldUID, FieldLocation;

    public String getFieldID() {
        return FieldID;
    }

    public String getFieldUID() {
        return FieldUID;
    }

    public String getFieldLocation() {
        return FieldLocation;
    }

    /**
     * Order is id, uid, location, unlike FieldsRecyclerView, which takes the address first.
     */
    public IndividualFieldRecyclerView(String fieldID, String fieldUID, String fieldLocation) {
        FieldID = fieldID;
        FieldUID = fieldUID;
        FieldLocation = fieldLocation;
    }
}
