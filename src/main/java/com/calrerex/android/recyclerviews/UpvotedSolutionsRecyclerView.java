/*
 * Holds a crop, a bug and a chemical string for one upvoted entry. The three values are set once
 * by the constructor and only read afterward.
 */
package com.calrerex.android.recyclerviews;

public class UpvotedSolutionsRecyclerView {
    private String Crop;
    private String Bug;
    private String Chemical;

    public String getCrop() {
        return Crop;
    }

    public String getBug() {
        return Bug;
    }

    public String getChemical() {
        return Chemical;
    }

    public UpvotedSolutionsRecyclerView(String crop, String bug, String chemical) {
        Crop = crop;
        Bug = bug;
        Chemical = chemical;
    }
}
