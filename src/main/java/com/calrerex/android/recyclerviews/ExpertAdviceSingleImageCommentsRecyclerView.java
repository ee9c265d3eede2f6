/*
 * Holds one comment: author name and URI, text, time string, a comment uid, and the field, advice
 * and comment keys it is filed under. All nine values are Strings set in the constructor and only
 * read through getters. ExpertAdviceImagesCommentsRecyclerView and ExpertAdviceRecyclerView keep
 * lists of these.
 */
package com.calrerex.android.recyclerviews;

public class ExpertAdviceSingleImageCommentsRecyclerView {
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
     * All nine parameters are Strings, so order is the only guard: they must follow the field
     * order used in the assignments, or values land behind the wrong getters.
     */
    public ExpertAdviceSingleImageCommentsRecyclerView(String commentUserName, String userComment, String commentDateTime, String commentUid, String fieldID, String fieldUID, String expertAdviceMiliKey, String commentKey, String commentURI) {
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
