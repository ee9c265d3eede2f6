/*
 * Models one message in an advice thread: sender name, text, time string and URI, keys for the
 * field it belongs to, and an audio marker, plus nested lists of image entries and comment items,
 * several counters and a Dialog. It is the top of a tree: each ExpertAdviceImagesRecyclerView in
 * its image list in turn holds lists of image-comment containers. Every value is set once in the
 * eighteen-argument constructor and only read afterwards through getters.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;

import java.util.List;

public class ExpertAdviceRecyclerView {

    /**
     * AudioPresent is held as a String rather than a boolean, so readers compare its contents
     * rather than test it directly.
     */
    private String messagersName, message, dateTime, messagersURI, UID, AudioPresent, FieldKey, FieldKeyDateTime, FieldUID;
    private List<ExpertAdviceImagesRecyclerView> expertAdviceImagesRecyclerViews;
    /**
     * Both this list and expertAdviceSingleThreadCommentsRecyclerViews hold
     * ExpertAdviceSingleImageCommentsRecyclerView items, not
     * ExpertAdviceSingleThreadCommentsRecyclerView, whatever the second field's name suggests.
     */
    private List<ExpertAdviceSingleImageCommentsRecyclerView> expertAdviceImagesCommentsRecyclerViews;
    /**
     * Five ints passed straight through; none is range-checked, so any value, negative included,
     * is stored as given.
     */
    private int seen_thread, seen_thread_comments, thread_comment_count, expired_paused, user_type;
    private Dialog ExpertAdviceSingleThreadCommentsDialog;
    private List<ExpertAdviceSingleImageCommentsRecyclerView> expertAdviceSingleThreadCommentsRecyclerViews;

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

    public String getUID() {
        return UID;
    }

    public List<ExpertAdviceImagesRecyclerView> getExpertAdviceImagesRecyclerViews() {
        return expertAdviceImagesRecyclerViews;
    }

    public String getAudioPresent() {
        return AudioPresent;
    }

    public String getFieldKey() {
        return FieldKey;
    }

    public String getFieldKeyDateTime() {
        return FieldKeyDateTime;
    }

    public List<ExpertAdviceSingleImageCommentsRecyclerView> getExpertAdviceImagesCommentsRecyclerViews() {
        return expertAdviceImagesCommentsRecyclerViews;
    }

    public int getSeen_thread() {
        return seen_thread;
    }

    public int getSeen_thread_comments() {
        return seen_thread_comments;
    }

    public int getThread_comment_count() {
        return thread_comment_count;
    }

    public Dialog getExpertAdviceSingleThreadCommentsDialog() {
        return ExpertAdviceSingleThreadCommentsDialog;
    }

    public List<ExpertAdviceSingleImageCommentsRecyclerView> getExpertAdviceSingleThreadCommentsRecyclerViews() {
        return expertAdviceSingleThreadCommentsRecyclerViews;
    }

    public int getExpired_paused() {
        return expired_paused;
    }

    public String getFieldUID() {
        return FieldUID;
    }

    public int getUser_type() {
        return user_type;
    }

    /**
     * Arguments are positional and many share a type: there are three List parameters, two of them
     * with the same element type, and five int parameters. A misordered call therefore compiles
     * and silently stores values in the wrong fields, so check the order against the assignments
     * below.
     */
    public ExpertAdviceRecyclerView(String messagersName, String message, String dateTime, String messagersURI, String UID, List<ExpertAdviceImagesRecyclerView> expertAdviceImagesRecyclerViews, String AudioPresent, String FieldKey, String FieldKeyDateTime, List<ExpertAdviceSingleImageCommentsRecyclerView> expertAdviceImagesCommentsRecyclerViews, int seen_thread, int seen_thread_comments, int thread_comment_count, Dialog ExpertAdviceSingleThreadCommentsDialog, List<ExpertAdviceSingleImageCommentsRecyclerView> expertAdviceSingleThreadCommentsRecyclerViews, int expired_paused, String fieldUID, int user_type) {
        this.messagersName = messagersName;
        this.message = message;
        this.dateTime = dateTime;
        this.messagersURI = messagersURI;
        this.UID = UID;
        this.expertAdviceImagesRecyclerViews = expertAdviceImagesRecyclerViews;
        this.AudioPresent = AudioPresent;
        this.FieldKey = FieldKey;
        this.FieldKeyDateTime = FieldKeyDateTime;
        this.expertAdviceImagesCommentsRecyclerViews = expertAdviceImagesCommentsRecyclerViews;
        this.seen_thread = seen_thread;
        this.seen_thread_comments = seen_thread_comments;
        this.thread_comment_count = thread_comment_count;
        this.ExpertAdviceSingleThreadCommentsDialog = ExpertAdviceSingleThreadCommentsDialog;
        this.expertAdviceSingleThreadCommentsRecyclerViews = expertAdviceSingleThreadCommentsRecyclerViews;
        this.expired_paused = expired_paused;
        this.FieldUID = fieldUID;
        this.user_type = user_type;
    }
}
