/*
 * Groups one vegetable under a chemical's detail view: its name, an image view, and the bug rows
 * that apply to it. The list is kept by reference and returned unchanged.
 */
package com.calrerex.android.recyclerviews;

import android.widget.ImageView;

import java.util.List;

public class ChemicalDetailsRecyclerView {
    private List<ChemicalDetailsBugRecyclerView> AllBugs;
    private String Vegetable;
    private ImageView Veg_image;

    public ChemicalDetailsRecyclerView(List<ChemicalDetailsBugRecyclerView> allBugs, String vegetable, ImageView veg_image) {
        AllBugs = allBugs;
        Vegetable = vegetable;
        Veg_image = veg_image;
    }

    public List<ChemicalDetailsBugRecyclerView> getAllBugs() {
        return AllBugs;
    }

    public String getVegetable() {
        return Vegetable;
    }

    public ImageView getVeg_image() {
        return Veg_image;
    }
}
