/*
 * Stores the seven text values shown for one notification. They are fixed by the constructor and
 * read through getters.
 */
package com.calrerex.android.recyclerviews;

public class NotificationsRecyclerView {
    private String name;
    private String body;
    private String dateTime;
    private String photoUri;
    private String post_key;
    private String post_uid;
    /**
     * sub_comment is a plain String that this class never interprets, so any meaning of its
     * contents is left to the code that builds and reads the entry.
     */
    private String sub_comment;

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getPost_key() {
        return post_key;
    }

    public String getPost_uid() {
        return post_uid;
    }

    public String getSub_comment() {
        return sub_comment;
    }

    /**
     * No argument is checked, so a null is stored and later returned unchanged.
     */
    public NotificationsRecyclerView(String name, String body, String dateTime, String photoUri, String post_key, String post_uid, String sub_comment) {
        this.name = name;
        this.body = body;
        this.dateTime = dateTime;
        this.photoUri = photoUri;
        this.post_key = post_key;
        this.post_uid = post_uid;
        this.sub_comment = sub_comment;
    }
}
