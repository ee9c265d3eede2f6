/*
 * Holds one reply under a feed comment. It has the same author, text, time, photo and UID fields
 * and the same edit and delete dialogs as a comment entry, plus a third key for the reply itself.
 * Values are set once in the constructor and read through getters.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;

public class NewsFeedSubCommentsRecyclerView {
    private String CommentUserName;
    private String UserComment;
    private String CommentTime;
    private String photuUri;
    private String CommentUid;
    /**
     * Both dialogs are stored by reference, so entries built with the same Dialog share that
     * instance and its state.
     */
    private Dialog editDialog;
    private Dialog deleteDialog;
    /**
     * Three keys are kept: post_key, comment_post_key and SubCommentKey, and the constructor takes
     * them in that order. Because all three are strings, a swapped argument still compiles and
     * stores the wrong key.
     */
    private String post_key;
    private String comment_post_key;
    private String SubCommentKey;

    public String getComment_post_key() {
        return comment_post_key;
    }


    public NewsFeedSubCommentsRecyclerView(String commentUserName, String userComment, String commentTime, String photuUri, String commentUid, Dialog editDialog, Dialog deleteDialog, String post_key, String comment_post_key, String subCommentKey) {
        this.CommentUserName = commentUserName;
        this.UserComment = userComment;
        this.CommentTime = commentTime;
        this.photuUri = photuUri;
        this.CommentUid = commentUid;
        this.editDialog = editDialog;
        this.deleteDialog = deleteDialog;
        this.post_key = post_key;
        this.comment_post_key = comment_post_key;
        this.SubCommentKey = subCommentKey;
    }

    public String getCommentUserName() {
        return CommentUserName;
    }

    public String getUserComment() {
        return UserComment;
    }

    public String getCommentTime() {
        return CommentTime;
    }

    public String getPhotuUri() {
        return photuUri;
    }

    public String getCommentUid() {
        return CommentUid;
    }

    public Dialog getEditDialog() {
        return editDialog;
    }

    public Dialog getDeleteDialog() {
        return deleteDialog;
    }

    public String getPost_key() {
        return post_key;
    }

    public String getSubCommentKey() {
        return SubCommentKey;
    }


}
