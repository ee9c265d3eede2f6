/*
 * Describes one comment under a feed post: author name, text, time, photo string and UID, plus
 * edit and delete Dialog objects and two keys. Values are set once by the constructor, and only
 * getters follow.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;

public class NewsFeedCommentsRecyclerView {
    private String CommentUserName;
    private String UserComment;
    private String CommentTime;
    private String photuUri;
    private String CommentUid;
    /**
     * Both dialogs are held by reference, so entries given the same edit or delete Dialog all act
     * on that one instance.
     */
    private Dialog editDialog;
    private Dialog deleteDialog;
    /**
     * post_key and comment_post_key are separate values that must both be supplied. The
     * constructor takes post_key first, so passing the two in reverse order swaps them silently.
     */
    private String post_key;

    public String getComment_post_key() {
        return comment_post_key;
    }

    private String comment_post_key;

    public NewsFeedCommentsRecyclerView(String commentUserName, String userComment, String commentTime, String photuUri, String commentUid, Dialog editDialog, Dialog deleteDialog, String post_key, String comment_post_key) {
        CommentUserName = commentUserName;
        UserComment = userComment;
        CommentTime = commentTime;
        this.photuUri = photuUri;
        CommentUid = commentUid;
        this.editDialog = editDialog;
        this.deleteDialog = deleteDialog;
        this.post_key = post_key;
        this.comment_post_key = comment_post_key;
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

}
