/*
 * Wraps a single string for one list row, which is set once and only read.
 */
package com.calrerex.android.recyclerviews;

public class VegDatabaseRecyclerView {
    private String veg_name;

    public String getVeg_name() {
        return veg_name;
    }

    public VegDatabaseRecyclerView(String veg_name) {
        this.veg_name = veg_name;
    }
}
