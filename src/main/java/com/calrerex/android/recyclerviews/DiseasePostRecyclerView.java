/*
 * Wraps a single disease name string, fixed at construction and returned unchanged by its getter.
 */
package com.calrerex.android.recyclerviews;

public class DiseasePostRecyclerView {
    private String disease_name;

    public DiseasePostRecyclerView(String disease_name) {
        this.disease_name = disease_name;
    }

    public String getDisease_name() {
        return disease_name;
    }
}
