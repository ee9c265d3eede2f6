/*
 * Groups one crop under a bug's detail view: the crop name, a view to show its image, and the list
 * of chemical rows for that crop.
 */
package com.calrerex.android.recyclerviews;

import android.widget.ImageView;

import java.util.List;

public class BugDetailsRecyclerView {
    private List<BugDetailsChemicalRecyclerView> AllBugChemicals;
    private String CropBugDetailsActivity;
    /**
     * Holds an ImageView, which is a view object rather than image data, so it belongs to the
     * layout that created it.
     */
    private ImageView CropImageBugDetailsActivity;

    public BugDetailsRecyclerView(String cropBugDetailsActivity, ImageView cropImageBugDetailsActivity, List<BugDetailsChemicalRecyclerView> allBugChemicals) {
        CropBugDetailsActivity = cropBugDetailsActivity;
        CropImageBugDetailsActivity = cropImageBugDetailsActivity;
        // The list is stored by reference and returned unchanged by getAllBugChemicals.
        AllBugChemicals = allBugChemicals;
    }

    public String getCropBugDetailsActivity() {
        return CropBugDetailsActivity;
    }

    public ImageView getCropImageBugDetailsActivity() {
        return CropImageBugDetailsActivity;
    }

    public List<BugDetailsChemicalRecyclerView> getAllBugChemicals() {
        return AllBugChemicals;
    }
}
