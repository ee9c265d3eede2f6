/*
 * Describes one bug row shown under a chemical's detail view. It holds a bug image view, disease,
 * chemical and vegetable names, and styled active-ingredient, formulation and dilution text. It
 * also carries the share and login dialogs that row actions can open. Values are fixed by the
 * constructor and only read through getters.
 */
package com.calrerex.android.recyclerviews;

import android.app.Dialog;
import android.text.SpannableString;
import android.widget.ImageView;

import com.facebook.share.widget.ShareDialog;

public class ChemicalDetailsBugRecyclerView {
    /**
     * A view instance rather than image data, so it is tied to the layout that inflated it.
     */
    private ImageView BugImage;
    private String DiseaseName;
    /**
     * Spannable text keeps the caller's styling spans for display.
     */
    private SpannableString Ai;
    private SpannableString Formulation;
    private SpannableString Dilution;
    private String ChemicalName;
    private String VegName;

    private ShareDialog ShareFacebook;
    private Dialog ShareNewsFeed;
    private Dialog LoginDialog;

    /**
     * Three adjacent SpannableString parameters (ai, formulation, dilution) come in a different
     * order from the bug-detail chemical row, so positions must be checked at each call.
     */
    public ChemicalDetailsBugRecyclerView(ImageView bugImage, String diseaseName, SpannableString ai, SpannableString formulation, SpannableString dilution, String chemicalName, String vegName, ShareDialog shareFacebook, Dialog shareNewsFeed, Dialog loginDialog) {
        BugImage = bugImage;
        DiseaseName = diseaseName;
        Ai = ai;
        Formulation = formulation;
        Dilution = dilution;
        ChemicalName = chemicalName;
        VegName = vegName;
        ShareFacebook = shareFacebook;
        ShareNewsFeed = shareNewsFeed;
        LoginDialog = loginDialog;
    }

    public ImageView getBugImage() {
        return BugImage;
    }

    public String getDiseaseName() {
        return DiseaseName;
    }

    public SpannableString getAi() {
        return Ai;
    }

    public SpannableString getFormulation() {
        return Formulation;
    }

    public SpannableString getDilution() {
        return Dilution;
    }

    public String getChemicalName() {
        return ChemicalName;
    }

    public String getVegName() {
        return VegName;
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
