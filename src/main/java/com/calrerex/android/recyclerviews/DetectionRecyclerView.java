/*
 * Holds one detection entry: crop, disease, original and translated text, a status string and a
 * list of FireBaseResultsRecyclerView items. All are set once through the constructor and read
 * back through getters; nothing in the class changes them afterwards.
 */
package com.calrerex.android.recyclerviews;

import java.util.List;

public class DetectionRecyclerView{
    private String Crop, Disease, Orig_text, Trans_text, DetectionStatus;

    public String getCrop() {
        return Crop;
    }

    public String getDisease() {
        return Disease;
    }

    public String getOrig_text() {
        return Orig_text;
    }

    public String getTrans_text() {
        return Trans_text;
    }

    /**
     * Kept as the very list passed in, not a copy, so later changes to that list show through the
     * getter.
     */
    private List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViewList;

    public List<FireBaseResultsRecyclerView> getFireBaseResultsRecyclerViewList() {
        return fireBaseResultsRecyclerViewList;
    }

    public String getDetectionStatus() {
        return DetectionStatus;
    }

    public DetectionRecyclerView(String crop, String disease, String orig_text, String trans_text, List<FireBaseResultsRecyclerView> fireBaseResultsRecyclerViewList, String detectionStatus) {
        Crop = crop;
        Disease = disease;
        Orig_text = orig_text;
        Trans_text = trans_text;
        this.fireBaseResultsRecyclerViewList = fireBaseResultsRecyclerViewList;
        DetectionStatus = detectionStatus;
    }
}
