/*
 * Collects everything one news-feed post needs in a single object: strings for author, crop,
 * query, date and time, an ImageView, lists of comments, posted images and hash tags, several
 * Dialog objects, a Facebook share-library ShareDialog and a comment count. The constructor takes
 * all twenty-one values in one call, getters read them back, and no setters exist. Lists, views
 * and dialogs are stored by reference, so later changes to those objects by whoever built them are
 * visible through the getters.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;
import android.widget.ImageView;

import com.facebook.share.widget.ShareDialog;

import java.util.List;

public class NewsFeedRecyclerView {
    private boolean recycler_end;
    private String post_user;
    private ImageView crop_image;
    private String crop_name;
    private String query_text;
    private String last_item_key;
    private String name;
    private String photouri;
    private String date;
    private String time;
    /**
     * Each comment is a NewsFeedCommentsRecyclerView, so every nested comment carries its own edit
     * and delete dialogs and its own keys.
     */
    private List<NewsFeedCommentsRecyclerView> AllComments;
    private Dialog profileDialog;
    private String poster_uid;
    /**
     * Each element is a UserPostedImagesNewsFeedRecyclerView holding an image index plus the
     * poster UID and post key.
     */
    private List<UserPostedImagesNewsFeedRecyclerView> userPostedImages;
    private Dialog editDialog;
    private Dialog deleteDialog;
    /**
     * commentCount is passed in separately rather than taken from AllComments, so the two can
     * differ. For example, a list of 3 comments built with a count of 10 makes getCommentCount
     * return 10.
     */
    private int commentCount;
    /**
     * This share dialog is the Facebook share library's ShareDialog, while the share, login,
     * profile, edit and delete dialogs are plain android.app.Dialog objects.
     */
    private ShareDialog ShareFacebook;
    private Dialog ShareNewsFeed;
    private Dialog LoginDialog;
    private String Bug;

    public List<HashTagsRecyclerView> getHashTagsRecyclerViews() {
        return hashTagsRecyclerViews;
    }

    /**
     * Declared below its getter. The hash-tag list is stored by reference like the other lists.
     */
    private List<HashTagsRecyclerView> hashTagsRecyclerViews;

    public String getBug() {
        return Bug;
    }

    public Dialog getLoginDialog() {
        return LoginDialog;
    }

    public Dialog getShareNewsFeed() {
        return ShareNewsFeed;
    }

    public ShareDialog getShareFacebook() {
        return ShareFacebook;
    }

    public String getPost_user() {
        return post_user;
    }

    public ImageView getCrop_image() {
        return crop_image;
    }

    public String getCrop_name() {
        return crop_name;
    }

    public String getQuery_text() {
        return query_text;
    }

    public String getLast_item_key() {
        return last_item_key;
    }

    public String getName() {
        return name;
    }

    public String getPhotouri() {
        return photouri;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public List<NewsFeedCommentsRecyclerView> getAllComments() {
        return AllComments;
    }

    public Dialog getProfileDialog() {
        return profileDialog;
    }

    public String getPoster_uid() {
        return poster_uid;
    }

    public List<UserPostedImagesNewsFeedRecyclerView> getUserPostedImages() {
        return userPostedImages;
    }

    public Dialog getEditDialog() {
        return editDialog;
    }

    public Dialog getDeleteDialog() {
        return deleteDialog;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Many adjacent parameters are strings (crop_name, query_text, last_item_key, name, photouri,
     * date, time), so a call that swaps two of them still compiles and silently shows the wrong
     * text. commentCount is the only int.
     */
    public NewsFeedRecyclerView(String post_user, ImageView crop_image, String crop_name, String query_text, String last_item_key, String name, String photouri, String date, String time, List<NewsFeedCommentsRecyclerView> AllComments, Dialog profileDialog, String poster_uid, List<UserPostedImagesNewsFeedRecyclerView> userPostedImages, Dialog editDialog, Dialog deleteDialog, int commentCount, ShareDialog ShareFacebook, Dialog ShareNewsFeed, Dialog LoginDialog, String Bug, List<HashTagsRecyclerView> hashTagsRecyclerViews) {
        this.post_user = post_user;
        this.crop_image = crop_image;
        this.crop_name = crop_name;
        this.query_text = query_text;
        this.last_item_key = last_item_key;
        this.name = name;
        this.photouri = photouri;
        this.date = date;
        this.time = time;
        this.AllComments = AllComments;
        this.profileDialog = profileDialog;
        this.poster_uid = poster_uid;
        this.userPostedImages = userPostedImages;
        this.editDialog = editDialog;
        this.deleteDialog = deleteDialog;
        this.commentCount = commentCount;
        this.ShareFacebook = ShareFacebook;
        this.ShareNewsFeed = ShareNewsFeed;
        this.LoginDialog = LoginDialog;
        this.Bug = Bug;
        this.hashTagsRecyclerViews = hashTagsRecyclerViews;
    }

}
