package com.calrerex.android.recyclerviews;

/**
 * Wraps one chemical name string for a list row, set once and read back.
 */
public class ChemicalDatabaseRecyclerView {
    private String chem_name;

    public String getChem_name() {
        return chem_name;
    }

    public ChemicalDatabaseRecyclerView(String chem_name) {
        this.chem_name = chem_name;
    }
}
