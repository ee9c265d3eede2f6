/*
 * Carries the seven text values for one followed-post entry. They are set once by the constructor
 * and exposed only through getters, so an instance stays fixed after creation.
 */
package com.calrerex.android.recyclerviews;

public class MyFollowedPostsRecyclerView {
    private String DateTime;
    private String PostCreatorsName;
    private String PhotoURI;
    private String Post;
    private String PostKey;
    private String Veg;
    private String PostUID;

    public String getDateTime() {
        return DateTime;
    }

    public String getPostCreatorsName() {
        return PostCreatorsName;
    }

    public String getPhotoURI() {
        return PhotoURI;
    }

    public String getPost() {
        return Post;
    }

    public String getPostKey() {
        return PostKey;
    }

    public String getVeg() {
        return Veg;
    }

    public String getPostUID() {
        return PostUID;
    }

    /**
     * All seven parameters are strings, so a call site that swaps two of them still compiles and
     * silently shows the wrong text.
     */
    public MyFollowedPostsRecyclerView(String dateTime, String postCreatorsName, String photoURI, String post, String postKey, String veg, String postUID) {
        DateTime = dateTime;
        PostCreatorsName = postCreatorsName;
        PhotoURI = photoURI;
        Post = post;
        PostKey = postKey;
        Veg = veg;
        PostUID = postUID;
    }
}
