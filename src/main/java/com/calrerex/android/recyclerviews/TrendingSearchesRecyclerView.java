/*
 * Holds one trending-search row as six strings, set by the constructor and read through getters.
 */
package com.calrerex.android.recyclerviews;

public class TrendingSearchesRecyclerView {
    private String Asked;
    private String Original;
    private String Veg;
    private String Problem;
    private String post;

    public String getAsked() {
        return Asked;
    }

    public String getOriginal() {
        return Original;
    }

    public String getVeg() {
        return Veg;
    }

    public String getProblem() {
        return Problem;
    }

    public String getPost() {
        return post;
    }

    public String getPublicUserUID() {
        return PublicUserUID;
    }

    /**
     * Declared after its getter and filled from the constructor's last parameter, publicUserUID.
     */
    private String PublicUserUID;

    /**
     * The parameters reuse the capitalized field names, so this is needed on each assignment;
     * without it, each assignment would set a parameter to itself and leave the fields null.
     */
    public TrendingSearchesRecyclerView(String Asked, String Original, String Veg, String Problem, String post, String publicUserUID) {
        this.Asked = Asked;
        this.Original = Original;
        this.Veg = Veg;
        this.Problem = Problem;
        this.post = post;
        this.PublicUserUID = publicUserUID;
    }
}
