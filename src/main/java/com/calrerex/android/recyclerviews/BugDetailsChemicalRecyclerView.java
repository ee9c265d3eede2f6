/*
 * Describes one chemical row shown under a bug's detail view. It holds the chemical name, the
 * disease and vegetable names, and styled formulation, dilution and active-ingredient text. It
 * also carries three prepared dialogs (a Facebook share dialog, a news feed dialog and a login
 * dialog) that the row's actions can open. All values come in through the constructor and are only
 * read back.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;
import android.text.SpannableString;

import com.facebook.share.widget.ShareDialog;

public class BugDetailsChemicalRecyclerView {
    private String ChemicalBugDetailsActivity;
    /**
     * SpannableString keeps the styling spans the caller built, so the text can be bound to a view
     * with its formatting intact.
     */
    private SpannableString FormulationBugDetailsActivity;
    private SpannableString DilutionBugDetailsActivity;
    private SpannableString AiBugDetailsActivity;
    private String DiseaseBugDetailsActivity;
    private String VegBugDetailsActivity;

    /**
     * These are live UI objects tied to the context that created them, so a row should not outlive
     * the screen that built its dialogs.
     */
    private ShareDialog ShareFacebook;
    private Dialog ShareNewsFeed;
    private Dialog LoginDialog;

    public ShareDialog getShareFacebook() {
        return ShareFacebook;
    }

    /**
     * Three SpannableString parameters sit next to each other, so swapping formulation, dilution
     * or active ingredient still compiles. Callers have to match the positions exactly.
     */
    public BugDetailsChemicalRecyclerView(String chemicalBugDetailsActivity, SpannableString formulationBugDetailsActivity, SpannableString dilutionBugDetailsActivity, SpannableString aiBugDetailsActivity, String diseaseBugDetailsActivity, String vegBugDetailsActivity, ShareDialog shareFacebook, Dialog shareNewsFeed, Dialog loginDialog) {
        ChemicalBugDetailsActivity = chemicalBugDetailsActivity;
        FormulationBugDetailsActivity = formulationBugDetailsActivity;
        DilutionBugDetailsActivity = dilutionBugDetailsActivity;
        AiBugDetailsActivity = aiBugDetailsActivity;
        DiseaseBugDetailsActivity = diseaseBugDetailsActivity;
        VegBugDetailsActivity = vegBugDetailsActivity;
        ShareFacebook = shareFacebook;
        ShareNewsFeed = shareNewsFeed;
        LoginDialog = loginDialog;
    }

    public String getChemicalBugDetailsActivity() {
        return ChemicalBugDetailsActivity;
    }

    public SpannableString getFormulationBugDetailsActivity() {
        return FormulationBugDetailsActivity;
    }

    public SpannableString getDilutionBugDetailsActivity() {
        return DilutionBugDetailsActivity;
    }

    public SpannableString getAiBugDetailsActivity() {
        return AiBugDetailsActivity;
    }

    public String getDiseaseBugDetailsActivity() {
        return DiseaseBugDetailsActivity;
    }

    public String getVegBugDetailsActivity() {
        return VegBugDetailsActivity;
    }

    public Dialog getShareNewsFeed() {
        return ShareNewsFeed;
    }

    public Dialog getLoginDialog() {
        return LoginDialog;
    }
}
