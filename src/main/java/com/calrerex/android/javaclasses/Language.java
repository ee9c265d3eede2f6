package com.calrerex.android.javaclasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.calrerex.android.R;

import io.paperdb.Paper;

import java.util.Locale;

/**
 * Applies the language the user chose (Paper key "language") as a screen is created: to the default
 * locale and the base context resources, saved under "My_Lang" in the "Settings" preferences. With
 * none chosen yet, "en" is stored for later launches and English is applied.
 */
public class Language {

    public static void apply(Activity activity) {
        Paper.init(activity);
        String language = Paper.book().read("language");
        if (language == null) {
            Paper.book().write("language", "en");
            language = activity.getResources().getString(R.string.english);
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = activity.getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang", language);
        editor.apply();
    }
}
