/*
 * Groups the comment items for one image with the keys that locate them and two integer values,
 * all fixed at construction. The list items are ExpertAdviceSingleImageCommentsRecyclerView
 * objects, so this object is a container one level above them.
 */
package com.calrerex.android.recyclerviews;

import java.util.List;

public class ExpertAdviceImagesCommentsRecyclerView {

    private List<ExpertAdviceSingleImageCommentsRecyclerView> expertAdviceSingleImageCommentsRecyclerViews;
    /**
     * ImageIndex is kept as a String here, while ExpertAdviceImagesRecyclerView stores its
     * ImageIndex as an int.
     */
    private String ImageIndex, FieldUID, FieldID, FieldAdviceKey;
    private int expired_paused, user_type;

    public List<ExpertAdviceSingleImageCommentsRecyclerView> getExpertAdviceSingleImageCommentsRecyclerViews() {
        return expertAdviceSingleImageCommentsRecyclerViews;
    }

    public String getImageIndex() {
        return ImageIndex;
    }

    public String getFieldUID() {
        return FieldUID;
    }

    public String getFieldID() {
        return FieldID;
    }

    public String getFieldAdviceKey() {
        return FieldAdviceKey;
    }

    public int getExpired_paused() {
        return expired_paused;
    }

    public int getUser_type() {
        return user_type;
    }

    /**
     * Arguments are positional and fieldUID comes before fieldID, so swapping two String arguments
     * compiles but stores them in the wrong fields.
     */
    public ExpertAdviceImagesCommentsRecyclerView(List<ExpertAdviceSingleImageCommentsRecyclerView> expertAdviceSingleImageCommentsRecyclerViews, String imageIndex, String fieldUID, String fieldID, String fieldAdviceKey, int expired_paused, int user_type) {
        this.expertAdviceSingleImageCommentsRecyclerViews = expertAdviceSingleImageCommentsRecyclerViews;
        ImageIndex = imageIndex;
        FieldUID = fieldUID;
        FieldID = fieldID;
        FieldAdviceKey = fieldAdviceKey;
        this.expired_paused = expired_paused;
        this.user_type = user_type;
    }
}
