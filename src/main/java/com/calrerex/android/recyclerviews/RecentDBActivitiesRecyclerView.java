/*
 * Holds one recent-activity row as seven strings. They are assigned in the constructor, read
 * through getters and never changed after creation.
 */
package com.calrerex.android.recyclerviews;

public class RecentDBActivitiesRecyclerView {
    private String Type;
    private String TypeName;
    private String UID;
    private String Name;
    private String URI;
    /**
     * MidText1 and MidText2 are generic text slots whose content depends entirely on what the
     * caller passes, since nothing here sets or checks them.
     */
    private String MidText1;
    private String MidText2;

    public String getType() {
        return Type;
    }

    public String getTypeName() {
        return TypeName;
    }

    public String getUID() {
        return UID;
    }

    public String getName() {
        return Name;
    }

    public String getURI() {
        return URI;
    }

    public String getMidText1() {
        return MidText1;
    }

    public String getMidText2() {
        return MidText2;
    }

    /**
     * The UID and URI parameters have the same names as their fields, which is why those two
     * assignments need this.
     */
    public RecentDBActivitiesRecyclerView(String type, String typeName, String UID, String name, String URI, String midText1, String midText2) {
        Type = type;
        TypeName = typeName;
        this.UID = UID;
        Name = name;
        this.URI = URI;
        MidText1 = midText1;
        MidText2 = midText2;
    }
}
