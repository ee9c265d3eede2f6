/*
 * Groups one disease under a crop's detail view: its name, a bug image view, and the chemical rows
 * that treat it.
 */
package com.calrerex.android.recyclerviews;

import android.widget.ImageView;

import java.util.List;

public class CropDetailsRecyclerView {
    private String DiseaseCropDetailsActivity;
    private ImageView BugImageCropDetailsActivity;
    private List<CropDetailsChemicalRecyclerView> AllChemicals;

    /**
     * The raw List parameter is assigned unchecked, so an element of another type only fails with
     * ClassCastException when it is read as CropDetailsChemicalRecyclerView.
     */
    public CropDetailsRecyclerView(String diseaseCropDetailsActivity, ImageView bugImageCropDetailsActivity, List allChemicals) {
        DiseaseCropDetailsActivity = diseaseCropDetailsActivity;
        BugImageCropDetailsActivity = bugImageCropDetailsActivity;
        AllChemicals = allChemicals;
    }

    public String getDiseaseCropDetailsActivity() {
        return DiseaseCropDetailsActivity;
    }

    public ImageView getBugImageCropDetailsActivity() {
        return BugImageCropDetailsActivity;
    }

    public List<CropDetailsChemicalRecyclerView> getAllChemicals() {
        return AllChemicals;
    }
}
