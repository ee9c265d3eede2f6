/*
 * Holds a post key and a post uid, both Strings set once in the constructor and read through
 * getters.
 */
package com.calrerex.android.recyclerviews;

public class ImageSliderRecyclerView {

    private String post_key;

    public String getPost_key() {
        return post_key;
    }

    public String getPost_uid() {
        return post_uid;
    }

    private String post_uid;

    public ImageSliderRecyclerView(String post_key, String post_uid) {
        this.post_key = post_key;
        this.post_uid = post_uid;
    }
}
