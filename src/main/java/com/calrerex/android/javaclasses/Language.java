package com.calrerex.android.javaclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.calrerex.android.R;

import io.paperdb.Paper;

import java.util.Locale;

/**
 * Applies the language the user chose (Paper key "language"): to the default locale and the given
 * context's resources (a screen passes its base context), saved under "My_Lang" in the "Settings"
 * preferences. With none chosen yet, "en" is stored for later launches and English is applied.
 */
public class Language {

    public static void apply(Context context) {
        Paper.init(context);
        String language = Paper.book().read("language");
        if (language == null) {
            Paper.book().write("language", "en");
            language = context.getResources().getString(R.string.english);
        }
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }
}
