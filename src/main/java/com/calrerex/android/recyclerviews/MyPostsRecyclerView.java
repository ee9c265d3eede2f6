/*
 * Holds five strings describing one post entry. They are assigned once in the constructor and read
 * through getters.
 */
package com.calrerex.android.recyclerviews;

public class MyPostsRecyclerView {
    /**
     * The field is spelled DateTIme with a capital I, and the getter and constructor parameter use
     * the same spelling, so callers must match it.
     */
    private String DateTIme;
    private String Veg;
    private String Query;
    private String PostKey;
    private String poster_uid;

    public String getDateTIme() {
        return DateTIme;
    }

    public String getVeg() {
        return Veg;
    }

    public String getQuery() {
        return Query;
    }

    public String getPostKey() {
        return PostKey;
    }

    public String getPoster_uid() {
        return poster_uid;
    }

    public MyPostsRecyclerView(String dateTIme, String veg, String query, String postKey, String poster_uid) {

        DateTIme = dateTIme;
        Veg = veg;
        Query = query;
        PostKey = postKey;
        this.poster_uid = poster_uid;
    }
}
