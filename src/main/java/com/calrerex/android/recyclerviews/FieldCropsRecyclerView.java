/*
 * Holds a crop name with the field id and uid it belongs to, plus an int aFieldCrop, all set in
 * the constructor.
 */
package com.calrerex.android.recyclerviews;

public class FieldCropsRecyclerView {
    private String veg_name, fieldID, fieldUID;

    public String getVeg_name() {
        return veg_name;
    }

    public String getFieldID() {
        return fieldID;
    }

    public String getFieldUID() {
        return fieldUID;
    }

    public int getaFieldCrop() {
        return aFieldCrop;
    }

    private int aFieldCrop;

    /**
     * The order here is fieldID before fieldUID, the reverse of sibling classes such as
     * FailedDaysRadioButtonsRecyclerView.
     */
    public FieldCropsRecyclerView(String veg_name, String fieldID, String fieldUID, int aFieldCrop) {
        this.veg_name = veg_name;
        this.fieldID = fieldID;
        this.fieldUID = fieldUID;
        this.aFieldCrop = aFieldCrop;
    }
}
