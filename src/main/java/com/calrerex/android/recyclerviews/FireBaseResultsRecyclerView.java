/*
 * Holds one chemical result row: a plain String name plus three SpannableString values, each
 * stored at construction and returned by its getter.
 */
package com.calrerex.android.recyclerviews;

import android.text.SpannableString;

public class FireBaseResultsRecyclerView {
    private String ChemicalFireBaseResultsActivity;
    /**
     * SpannableString keeps any styling spans attached to the text, so formatting set by the
     * caller survives until the values are shown. The getters return these same objects, not
     * copies.
     */
    private SpannableString FormulationFireBaseResultsActivity, DilutionFireBaseResultsActivity, AiFireBaseResultsActivity;

    public String getChemicalFireBaseResultsActivity() {
        return ChemicalFireBaseResultsActivity;
    }

    public SpannableString getFormulationFireBaseResultsActivity() {
        return FormulationFireBaseResultsActivity;
    }

    public SpannableString getDilutionFireBaseResultsActivity() {
        return DilutionFireBaseResultsActivity;
    }

    public SpannableString getAiFireBaseResultsActivity() {
        return AiFireBaseResultsActivity;
    }

    /**
     * No value is checked; a null SpannableString is stored and returned as null.
     */
    public FireBaseResultsRecyclerView(String chemicalFireBaseResultsActivity, SpannableString formulationFireBaseResultsActivity, SpannableString dilutionFireBaseResultsActivity, SpannableString aiFireBaseResultsActivity) {
        ChemicalFireBaseResultsActivity = chemicalFireBaseResultsActivity;
        FormulationFireBaseResultsActivity = formulationFireBaseResultsActivity;
        DilutionFireBaseResultsActivity = dilutionFireBaseResultsActivity;
        AiFireBaseResultsActivity = aiFireBaseResultsActivity;
    }
}
