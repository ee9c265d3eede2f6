/*
 * Keeps one stored entry for display: plain strings, three SpannableString values, a Dialog and a
 * key, all fixed by the constructor and exposed by getters. The SpannableString fields keep
 * whatever styling spans the caller attached, so a view can show them formatted without rebuilding
 * them.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;
import android.text.SpannableString;

public class MyStoredSolutionsRecyclerView {
    private String Veg;
    private String Bug;
    private String Chemical;
    /**
     * A SpannableString's text cannot change, but its spans can still be added or removed on the
     * same object. The reference is kept as given, so span edits made by any other holder show up
     * here too.
     */
    private SpannableString Ai;
    private SpannableString Formulation;
    private SpannableString Dilution;
    private String DateTime;
    private Dialog DeleteDialog;
    private String post_key;

    public String getVeg() {
        return Veg;
    }

    public String getBug() {
        return Bug;
    }

    public String getChemical() {
        return Chemical;
    }

    public SpannableString getAi() {
        return Ai;
    }

    public SpannableString getFormulation() {
        return Formulation;
    }

    public SpannableString getDilution() {
        return Dilution;
    }

    public String getDateTime() {
        return DateTime;
    }

    public Dialog getDeleteDialog() {
        return DeleteDialog;
    }

    public String getPost_key() {
        return post_key;
    }

    public MyStoredSolutionsRecyclerView(String veg, String bug, String chemical, SpannableString ai, SpannableString formulation, SpannableString dilution, String dateTime, Dialog deleteDialog, String post_key) {
        Veg = veg;
        Bug = bug;
        Chemical = chemical;
        Ai = ai;
        Formulation = formulation;
        Dilution = dilution;
        DateTime = dateTime;
        DeleteDialog = deleteDialog;
        this.post_key = post_key;
    }
}
