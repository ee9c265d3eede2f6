/*
 * Groups one user's paid monitored fields for a list row. It holds the user uid, a field count, an
 * area and a location as strings, plus the individual field entries. Everything is set once in the
 * constructor and read through getters.
 */
package com.calrerex.android.recyclerviews;

import java.util.List;

public class AllPaidMonitoredFieldsRecyclerView {

    private String UserUID;
    /**
     * A string supplied by the caller; nothing here checks it against the size of
     * individualFieldRecyclerViewList.
     */
    private String FieldCount;
    private String FieldArea;
    private String FieldLocation;
    private List<IndividualFieldRecyclerView> individualFieldRecyclerViewList;

    public AllPaidMonitoredFieldsRecyclerView(String userUid, String fieldCount, String fieldArea, String fieldLocation, List<IndividualFieldRecyclerView> individualFieldRecyclerViewList) {
        UserUID = userUid;
        FieldCount = fieldCount;
        FieldArea = fieldArea;
        FieldLocation = fieldLocation;
        // The same list reference is returned by the getter, so the caller's later edits remain
        // visible.
        this.individualFieldRecyclerViewList = individualFieldRecyclerViewList;
    }

    public String getUserUID() {
        return UserUID;
    }

    public String getFieldCount() {
        return FieldCount;
    }

    public String getFieldArea() {
        return FieldArea;
    }

    public String getFieldLocation() {
        return FieldLocation;
    }

    public List<IndividualFieldRecyclerView> getIndividualFieldRecyclerViewList() {
        return individualFieldRecyclerViewList;
    }
}
