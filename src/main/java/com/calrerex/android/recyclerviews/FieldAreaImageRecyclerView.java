/*
 * Identifies one field image by field uid, field id, date string and index type, all fixed at
 * construction and read through getters.
 */
package com.calrerex.android.recyclerviews;

public class FieldAreaImageRecyclerView {

    private String fieldUID, fieldID, date, indexType;

    public String getFieldUID() {
        return fieldUID;
    }

    public String getFieldID() {
        return fieldID;
    }

    public String getDate() {
        return date;
    }

    public String getIndexType() {
        return indexType;
    }

    /**
     * Four String parameters in the order uid, id, date, type; nothing checks them, so nulls pass
     * through to the getters.
     */
    public FieldAreaImageRecyclerView(String fieldUID, String fieldID, String date, String indexType) {
        this.fieldUID = fieldUID;
        this.fieldID = fieldID;
        this.date = date;
        this.indexType = indexType;
    }
}
