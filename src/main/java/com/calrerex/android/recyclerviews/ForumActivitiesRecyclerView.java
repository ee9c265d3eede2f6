/*
 * Describes one forum activity entry with twelve Strings: the vegetable, poster and commenter
 * names, URIs and uids, the post key, post text, a middle text, and comment and listener counts.
 * Everything is fixed in the constructor and read through getters.
 */
package com.calrerex.android.recyclerviews;

public class ForumActivitiesRecyclerView {
    /**
     * CommentCount and ListernersCount are Strings, not ints, so callers must parse them before
     * any arithmetic.
     */
    private String Veg, PosterName, CommentorName, PosterURI, CommentorURI, PostKey, MidText1, CommentCount, ListernersCount, Post, PosterUID, CommentorUID;

    public String getVeg() {
        return Veg;
    }

    public String getPosterName() {
        return PosterName;
    }

    public String getCommentorName() {
        return CommentorName;
    }

    public String getPosterURI() {
        return PosterURI;
    }

    public String getCommentorURI() {
        return CommentorURI;
    }

    public String getPostKey() {
        return PostKey;
    }

    public String getMidText1() {
        return MidText1;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public String getListernersCount() {
        return ListernersCount;
    }

    public String getPost() {
        return Post;
    }

    public String getPosterUID() {
        return PosterUID;
    }

    public String getCommentorUID() {
        return CommentorUID;
    }

    /**
     * Twelve String parameters in a row make order the only guard. A swapped pair, such as
     * posterUID and commentorUID at the end, compiles and fills the wrong getters.
     */
    public ForumActivitiesRecyclerView(String veg, String posterName, String commentorName, String posterURI, String commentorURI, String postKey, String midText1, String commentCount, String listernersCount, String post, String posterUID, String commentorUID) {
        Veg = veg;
        PosterName = posterName;
        CommentorName = commentorName;
        PosterURI = posterURI;
        CommentorURI = commentorURI;
        PostKey = postKey;
        MidText1 = midText1;
        CommentCount = commentCount;
        ListernersCount = listernersCount;
        Post = post;
        PosterUID = posterUID;
        CommentorUID = commentorUID;
    }
}
