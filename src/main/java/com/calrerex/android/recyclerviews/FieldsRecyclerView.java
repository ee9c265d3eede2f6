/*
 * Holds a field's address, id and uid as Strings, fixed by the constructor.
 */
package com.calrerex.android.recyclerviews;

public class FieldsRecyclerView {

    private String FieldAddress, FieldID, FieldUID;

    public String getFieldAddress() {
        return FieldAddress;
    }

    public String getFieldID() {
        return FieldID;
    }

    public String getFieldUID() {
        return FieldUID;
    }

    /**
     * Order is address, id, uid; all are Strings, so a swap compiles unnoticed.
     */
    public FieldsRecyclerView(String fieldAddress, String fieldID, String fieldUID) {
        FieldAddress = fieldAddress;
        FieldID = fieldID;
        FieldUID = fieldUID;
    }
}
