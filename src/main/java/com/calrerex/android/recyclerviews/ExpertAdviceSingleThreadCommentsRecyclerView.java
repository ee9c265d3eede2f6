/*
 * Carries the same nine String fields, getters and constructor order as
 * ExpertAdviceSingleImageCommentsRecyclerView, but is a separate type, so instances of one cannot
 * go into a list typed for the other. ExpertAdviceRecyclerView's thread-comment list is typed with
 * the image-comment class, not this one.
 */
package com.calrerex.android.recyclerviews;

public class ExpertAdviceSingleThreadCommentsRecyclerView {
    private String CommentUserName, UserComment, CommentDateTime, CommentUid, FieldID, FieldUID, ExpertAdviceMiliKey, CommentKey, CommentURI;

    public String getCommentUserName() {
        return CommentUserName;
    }

    public String getUserComment() {
        return UserComment;
    }

    public String getCommentDateTime() {
        return CommentDateTime;
    }

    public String getCommentUid() {
        return CommentUid;
    }

    public String getFieldID() {
        return FieldID;
    }

    public String getFieldUID() {
        return FieldUID;
    }

    public String getExpertAdviceMiliKey() {
        return ExpertAdviceMiliKey;
    }

    public String getCommentKey() {
        return CommentKey;
    }

    public String getCommentURI() {
        return CommentURI;
    }

    /**
     * Parameter order matches ExpertAdviceSingleImageCommentsRecyclerView exactly, so one can be
     * built from the other by passing the nine getter results in the same order.
     */
    public ExpertAdviceSingleThreadCommentsRecyclerView(String commentUserName, String userComment, String commentDateTime, String commentUid, String fieldID, String fieldUID, String expertAdviceMiliKey, String commentKey, String commentURI) {
        CommentUserName = commentUserName;
        UserComment = userComment;
        CommentDateTime = commentDateTime;
        CommentUid = commentUid;
        FieldID = fieldID;
        FieldUID = fieldUID;
        ExpertAdviceMiliKey = expertAdviceMiliKey;
        CommentKey = commentKey;
        CommentURI = commentURI;
    }
}
