/*
 * Describes one image entry: an int index, user and field keys, a Dialog object, a list of
 * per-image comment containers and two counters. All are passed to the constructor and exposed
 * only through getters. It sits between ExpertAdviceRecyclerView, which holds a list of these, and
 * ExpertAdviceImagesCommentsRecyclerView, whose instances fill its own list.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;

import java.util.List;

public class ExpertAdviceImagesRecyclerView {
    private int ImageIndex ;
    private String UID, FieldKey, FieldKeyDateTime, FieldUID;
    /**
     * The Dialog is stored by reference, so every caller of the getter works on the same dialog
     * instance.
     */
    private Dialog ExpertAdviceImagesDialog;
    private List<ExpertAdviceImagesCommentsRecyclerView> expertAdviceImagesCommentsRecyclerViewList;

    /**
     * Two independent ints that the constructor takes as given, with no relation enforced between
     * them.
     */
    private int com_count, seen_image_comments;

    public int getImageIndex() {
        return ImageIndex;
    }

    public String getUID() {
        return UID;
    }

    public String getFieldKey() {
        return FieldKey;
    }

    public String getFieldKeyDateTime() {
        return FieldKeyDateTime;
    }

    public Dialog getExpertAdviceImagesDialog() {
        return ExpertAdviceImagesDialog;
    }

    public List<ExpertAdviceImagesCommentsRecyclerView> getExpertAdviceImagesCommentsRecyclerViewList() {
        return expertAdviceImagesCommentsRecyclerViewList;
    }

    public int getCom_count() {
        return com_count;
    }

    public int getSeen_image_comments() {
        return seen_image_comments;
    }

    public String getFieldUID() {
        return FieldUID;
    }

    public ExpertAdviceImagesRecyclerView(int imageIndex, String UID, String fieldKey, String fieldKeyDateTime, Dialog expertAdviceImagesDialog, List<ExpertAdviceImagesCommentsRecyclerView> expertAdviceImagesCommentsRecyclerViewList, int com_count, int seen_image_comments, String fieldUID) {
        ImageIndex = imageIndex;
        this.UID = UID;
        FieldKey = fieldKey;
        FieldKeyDateTime = fieldKeyDateTime;
        ExpertAdviceImagesDialog = expertAdviceImagesDialog;
        this.expertAdviceImagesCommentsRecyclerViewList = expertAdviceImagesCommentsRecyclerViewList;
        this.com_count = com_count;
        this.seen_image_comments = seen_image_comments;
        this.FieldUID = fieldUID;
    }
}
