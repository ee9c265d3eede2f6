/*
 * Describes one chemical row shown under a crop's detail view. It holds chemical, disease and
 * vegetable names and styled formulation, dilution and active-ingredient text. It also holds the
 * Facebook share dialog and two Android dialogs that its actions open. All values are supplied
 * once to the constructor and read back through getters, with no validation or copying.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;
import android.text.SpannableString;

import com.facebook.share.widget.ShareDialog;

public class CropDetailsChemicalRecyclerView {
    private String ChemicalCropDetailsActivity;
    /**
     * SpannableString preserves the styling spans the caller built, so binding the text keeps its
     * formatting.
     */
    private SpannableString FormulationCropDetailsActivity;
    private SpannableString DilutionCropDetailsActivity;
    private SpannableString AiCropDetailsActivity;
    private String DiseaseCropDetailsActivity;
    private String VegetableCropDetailsActivity;
    /**
     * These are live UI objects bound to the context that created them, so the row should not be
     * kept past that screen.
     */
    private ShareDialog ShareFacebook;
    private Dialog ShareNewsFeed;
    private Dialog LoginDialog;

    /**
     * The formulation, dilution and active-ingredient parameters are all SpannableString and sit
     * next to each other. A swapped call still compiles and simply shows the wrong text in the
     * wrong slot.
     */
    public CropDetailsChemicalRecyclerView(String chemicalCropDetailsActivity, SpannableString formulationCropDetailsActivity, SpannableString dilutionCropDetailsActivity, SpannableString aiCropDetailsActivity, String diseaseCropDetailsActivity, String vegetableCropDetailsActivity, ShareDialog shareFacebook, Dialog shareNewsFeed, Dialog loginDialog) {
        ChemicalCropDetailsActivity = chemicalCropDetailsActivity;
        FormulationCropDetailsActivity = formulationCropDetailsActivity;
        DilutionCropDetailsActivity = dilutionCropDetailsActivity;
        AiCropDetailsActivity = aiCropDetailsActivity;
        DiseaseCropDetailsActivity = diseaseCropDetailsActivity;
        VegetableCropDetailsActivity = vegetableCropDetailsActivity;
        ShareFacebook = shareFacebook;
        ShareNewsFeed = shareNewsFeed;
        LoginDialog = loginDialog;
    }

    public String getChemicalCropDetailsActivity() {
        return ChemicalCropDetailsActivity;
    }

    public SpannableString getFormulationCropDetailsActivity() {
        return FormulationCropDetailsActivity;
    }

    public SpannableString getDilutionCropDetailsActivity() {
        return DilutionCropDetailsActivity;
    }

    public SpannableString getAiCropDetailsActivity() {
        return AiCropDetailsActivity;
    }

    public String getDiseaseCropDetailsActivity() {
        return DiseaseCropDetailsActivity;
    }

    public String getVegetableCropDetailsActivity() {
        return VegetableCropDetailsActivity;
    }

    public ShareDialog getShareFacebook() {
        return ShareFacebook;
    }

    public Dialog getShareNewsFeed() {
        return ShareNewsFeed;
    }

    public Dialog getLoginDialog() {
        return LoginDialog;
    }
}
