/*
 * Holds a name, uid and URI string for one entry, set once by the constructor.
 */
package com.calrerex.android.recyclerviews;

public class FollowersRecyclerView {

    private String Name, UID, URI;

    public String getName() {
        return Name;
    }

    public String getUID() {
        return UID;
    }

    public String getURI() {
        return URI;
    }

    /**
     * The URI is kept as a String; nothing here parses or checks it.
     */
    public FollowersRecyclerView(String name, String UID, String URI) {
        this.Name = name;
        this.UID = UID;
        this.URI = URI;
    }
}
