/*
 * Wraps one hashtag string, fixed at construction and returned as is by its getter.
 */
package com.calrerex.android.recyclerviews;

public class HashTagsRecyclerView {
    private String hashtag;

    public HashTagsRecyclerView(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }
}
