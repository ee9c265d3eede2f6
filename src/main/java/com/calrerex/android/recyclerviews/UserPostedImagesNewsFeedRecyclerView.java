/*
 * Identifies one posted image by an int index plus the poster UID and post key, all fixed at
 * construction.
 */
package com.calrerex.android.recyclerviews;

public class UserPostedImagesNewsFeedRecyclerView {
    /**
     * The index is stored without a range check, so a negative value passes through unchanged.
     */
    private int ImageIndex;
    private String poster_uid;

    public UserPostedImagesNewsFeedRecyclerView(int imageIndex, String poster_uid, String post_key) {
        this.ImageIndex = imageIndex;
        this.poster_uid = poster_uid;
        this.post_key = post_key;
    }

    public int getImageIndex() {
        return ImageIndex;
    }

    public String getPoster_uid() {
        return poster_uid;
    }

    public String getPost_key() {
        return post_key;
    }

    private String post_key;
}
