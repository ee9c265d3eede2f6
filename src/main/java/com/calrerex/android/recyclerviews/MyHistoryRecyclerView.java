/*
 * Bundles four strings, a Dialog and an item key for one history entry. All are fixed at
 * construction and read back through getters.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;

public class MyHistoryRecyclerView {
    private String Query;
    private String Crop;
    private String Bug;
    private String Time;
    /**
     * The Dialog is stored as the reference passed in, so every entry built with the same Dialog
     * shares that one instance and its state.
     */
    private Dialog deleteDialog;
    private String item_key;

    public String getQuery() {
        return Query;
    }

    public String getCrop() {
        return Crop;
    }

    public String getBug() {
        return Bug;
    }

    public String getTime() {
        return Time;
    }

    public Dialog getDeleteDialog() {
        return deleteDialog;
    }

    public String getItem_key() {
        return item_key;
    }

    public MyHistoryRecyclerView(String query, String crop, String bug, String time, Dialog deleteDialog, String item_key) {
        Query = query;
        Crop = crop;
        Bug = bug;
        Time = time;
        this.deleteDialog = deleteDialog;
        this.item_key = item_key;
    }
}
