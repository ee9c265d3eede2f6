package com.calrerex.android.recyclerviews;

/**
 * Wraps a single vegetable name set once; null is not rejected.
 */
public class CropPostRecyclerView {
    private String veg_name;

    public CropPostRecyclerView(String veg_name) {
        this.veg_name = veg_name;
    }

    public String getVeg_name() {
        return veg_name;
    }
}
