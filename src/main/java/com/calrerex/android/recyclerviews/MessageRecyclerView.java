/*
 * Holds one message: sender name, text, date-time string and sender URI, all fixed at
 * construction. It has the same first four fields, in the same constructor order, as
 * ExpertAdviceRecyclerView.
 */
package com.calrerex.android.recyclerviews;

public class MessageRecyclerView {

    private String messagersName, message, dateTime, messagersURI;

    public String getMessagersName() {
        return messagersName;
    }

    public String getMessage() {
        return message;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getMessagersURI() {
        return messagersURI;
    }

    public MessageRecyclerView(String messagersName, String message, String dateTime, String messagersURI) {
        this.messagersName = messagersName;
        this.message = message;
        this.dateTime = dateTime;
        this.messagersURI = messagersURI;
    }
}
