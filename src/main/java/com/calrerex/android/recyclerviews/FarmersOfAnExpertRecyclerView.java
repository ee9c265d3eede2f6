/*
 * Pairs one user uid with the list of IndividualFieldRecyclerView items given for that user, both
 * fixed at construction.
 */
package com.calrerex.android.recyclerviews;

import java.util.List;

public class FarmersOfAnExpertRecyclerView {

    private String UserUID;

    /**
     * Stored as passed, not copied; the getter returns that same list, so changes to it are shared
     * with the caller.
     */
    private List<IndividualFieldRecyclerView> individualFieldRecyclerViews;

    public String getUserUID() {
        return UserUID;
    }

    public List<IndividualFieldRecyclerView> getIndividualFieldRecyclerViews() {
        return individualFieldRecyclerViews;
    }

    public FarmersOfAnExpertRecyclerView(String userUID, List<IndividualFieldRecyclerView> individualFieldRecyclerViews) {
        UserUID = userUID;
        this.individualFieldRecyclerViews = individualFieldRecyclerViews;
    }
}
