/*
 * Wraps one bug name string for a list row, set once and read back.
 */
package com.calrerex.android.recyclerviews;

public class BugDatabaseRecyclerView {
    private String bug_name;

    public BugDatabaseRecyclerView(String bug_name) {
        this.bug_name = bug_name;
    }

    public String getBug_name() {
        return bug_name;
    }
}
