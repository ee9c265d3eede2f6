/*
 * Holds the same nine person strings as AllPeopleRecyclerView, in the same constructor order.
 * These are name, uid, uri, iVeg, three language settings and two follow counts. The two classes
 * share no supertype, so moving data between them means copying each value field by field.
 */
package com.calrerex.android.recyclerviews;

public class AllPeopleRecyclerView2 {
    private String Name;
    private String Uid;
    private String Uri;
    private String iVeg;
    private String AppLang;

    private String SpeechLang;
    private String TransLang;

    /**
     * Counts stay as strings, so the caller parses them before comparing or adding.
     */
    private String FollowedCount;
    private String FollowersCount;

    public AllPeopleRecyclerView2(String name, String uid, String uri, String iVeg, String appLang, String speechLang, String transLang, String followedCount, String followersCount) {
        Name = name;
        Uid = uid;
        Uri = uri;
        this.iVeg = iVeg;
        AppLang = appLang;
        SpeechLang = speechLang;
        TransLang = transLang;
        FollowedCount = followedCount;
        FollowersCount = followersCount;
    }

    public String getFollowedCount() {
        return FollowedCount;
    }

    public String getFollowersCount() {
        return FollowersCount;
    }

    public String getName() {
        return Name;
    }

    public String getiVeg() {
        return iVeg;
    }

    public String getAppLang() {
        return AppLang;
    }

    public String getSpeechLang() {
        return SpeechLang;
    }

    public String getTransLang() {
        return TransLang;
    }


    public String getUid() {
        return Uid;
    }

    public String getUri() {
        return Uri;
    }
}
