/*
 * Records one listener entry as five strings: name, URI, UID, token and type. They are set at
 * construction and exposed only through getters.
 */
package com.calrerex.android.recyclerviews;

public class ObserversRecyclerView {
    private String listener_name;
    private String listener_uri;
    private String listener_uid;
    /**
     * The token is kept as plain text in memory and getListener_token returns it as is.
     */
    private String listener_token;
    /**
     * listener_type is free text, and nothing here limits it to a fixed set of values.
     */
    private String listener_type;

    public String getListener_name() {
        return listener_name;
    }

    public String getListener_uri() {
        return listener_uri;
    }

    public String getListener_uid() {
        return listener_uid;
    }

    public String getListener_token() {
        return listener_token;
    }

    public String getListener_type() {
        return listener_type;
    }

    public ObserversRecyclerView(String listener_name, String listener_uri, String listener_uid, String listener_token, String listener_type) {
        this.listener_name = listener_name;
        this.listener_uri = listener_uri;
        this.listener_uid = listener_uid;
        this.listener_token = listener_token;
        this.listener_type = listener_type;
    }
}
