/*
 * Holds five strings for one conversation list entry: a last-message time, the myuid and rec_uid
 * values, a name and a uri. They are set once in the constructor and returned unchanged by
 * getters, with no parsing or null checks.
 */
package com.calrerex.android.recyclerviews;

public class AllMessagesRecyclerView {
    private String lastmessagetime;
    private String myuid;
    private String name;
    private String uri;
    private String rec_uid;

    public AllMessagesRecyclerView(String lastmessagetime, String myuid, String name, String uri, String rec_uid) {
        this.lastmessagetime = lastmessagetime;
        this.myuid = myuid;
        this.name = name;
        this.uri = uri;
        this.rec_uid = rec_uid;
    }

    public String getLastmessagetime() {
        return lastmessagetime;
    }

    public String getMyuid() {
        return myuid;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getRec_uid() {
        return rec_uid;
    }
}
