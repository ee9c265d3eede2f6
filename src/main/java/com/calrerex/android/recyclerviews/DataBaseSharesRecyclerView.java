/*
 * Holds one shared database entry as ten plain strings: AI, bug, chemical, dilution, formulation,
 * MidText1, name, photo URI, UID and vegetable. Unlike the detail row classes, it carries no spans
 * or dialogs. Values are set once in the constructor and returned unchanged.
 */
package com.calrerex.android.recyclerviews;

public class DataBaseSharesRecyclerView {
    private String AI;
    private String Bug;
    private String Chemical;
    private String Dilution;
    private String Formulation;
    private String MidText1;
    private String Name;
    /**
     * The photo location is kept as a string and is not parsed into a Uri here.
     */
    private String PhotoURI;
    private String UID;
    private String Veg;


    /**
     * All ten parameters are strings, so the compiler cannot catch a misplaced argument; callers
     * must follow this exact order.
     */
    public DataBaseSharesRecyclerView(String AI, String bug, String chemical, String dilution, String formulation, String midText1, String name, String photoURI, String UID, String veg) {
        this.AI = AI;
        Bug = bug;
        Chemical = chemical;
        Dilution = dilution;
        Formulation = formulation;
        MidText1 = midText1;
        Name = name;
        PhotoURI = photoURI;
        this.UID = UID;
        Veg = veg;
    }

    public String getAI() {
        return AI;
    }

    public String getBug() {
        return Bug;
    }

    public String getChemical() {
        return Chemical;
    }

    public String getDilution() {
        return Dilution;
    }

    public String getFormulation() {
        return Formulation;
    }

    public String getMidText1() {
        return MidText1;
    }

    public String getName() {
        return Name;
    }

    public String getPhotoURI() {
        return PhotoURI;
    }

    public String getUID() {
        return UID;
    }

    public String getVeg() {
        return Veg;
    }
}
