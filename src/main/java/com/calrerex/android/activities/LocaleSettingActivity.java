/*
 * Routes a user on launch, after first applying the app language saved in their profile. If a user
 * is signed in, one read of their profile returns a language display name, which an equality chain
 * turns into a language code. The code is saved under the Paper key "language", and loadLocale
 * then passes it to setLocale, which applies it to the process and the resources and saves it
 * under "My_Lang" in the "Settings" preferences. Only after that does a second read, in a
 * different database, check for an entry keyed by the uid, sending the user to LandingActivity
 * when one exists and to OnDemandGoogleMapsActivity otherwise. With no signed-in user, no language
 * value or a failed language read, the user goes to LoginActivity instead.
 */
package com.calrerex.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrerex.android.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.paperdb.Paper;

import java.util.Locale;

/**
 * All routing happens in Firebase callbacks, which Firebase runs on the main thread after onCreate
 * has returned, so the layout shows until a result arrives.
 */
public class LocaleSettingActivity extends AppCompatActivity {
   /**
    * uid is set only when a user is signed in and is read again inside the nested callback to key
    * the second lookup; currentAppLang carries the chosen code to loadLocale through the field
    * rather than as an argument.
    */
   private String uid, currentAppLang;
    /**
     * Raw text of the profile value, used only for the comparisons in the first callback.
     */
    private String ShowAppLang;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locale_setting);
        // Paper must be initialised before any Paper.book() call, and every write in this class
        // happens later, inside the callbacks.
        Paper.init(this);

        // getCurrentUser returns null when no one is signed in, and that case goes straight to
        // login without any database read.
        FirebaseUser User = FirebaseAuth.getInstance().getCurrentUser();
        if (User != null) {
            uid = User.getUid();

            // The profile and the paid-fields entry are held in two separate databases, each
            // chosen by its own URL, so this instance serves only the first read.
            FirebaseDatabase rootNodeProfile = FirebaseDatabase.getInstance("https://YOUR_PROFILE_DATABASE.firebaseio.com/");
            // Path is <uid>/MyProfile/AppLang. The value stored there is a language display name
            // such as the english_language string resource, not a code.
            DatabaseReference reference = rootNodeProfile.getReference().child(uid).child("MyProfile").child("AppLang");


            // A single-value listener fires once with the current value and is then removed, so a
            // later change to AppLang does not route the user again while this screen is open.
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A null value means nothing is stored at the path, for example a profile with
                    // no AppLang; that case goes to login instead of assuming a language.
                    if (snapshot.getValue() != null) {
                        // toString turns a value that isn't a string into text as well; such text
                        // matches none of the names below and ends in the English fallback.
                        ShowAppLang = snapshot.getValue().toString();
                        // Each name is compared with exact, case-sensitive equality against a
                        // string resource resolved for the configuration in effect when the
                        // callback runs, and the first match wins. For example, a stored value
                        // equal to R.string.french puts "fr" in currentAppLang and in Paper, and
                        // loadLocale then applies "fr".
                        if (ShowAppLang.equals(getResources().getString(R.string.english_language))) {
                            currentAppLang = "en";
                            Paper.book().write("language", "en");
                            // loadLocale reads currentAppLang instead of taking an argument, so in
                            // each branch the field has to be assigned before this call, or an
                            // older code would be applied.
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.hindi))) {
                            currentAppLang = "hi";
                            Paper.book().write("language", "hi");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.gujarati))) {
                            currentAppLang = "gu";
                            Paper.book().write("language", "gu");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.afrikaans))) {
                            currentAppLang = "af";
                            Paper.book().write("language", "af");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.amharic))) {
                            currentAppLang = "am";
                            Paper.book().write("language", "am");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.arabic))) {
                            currentAppLang = "ar";
                            Paper.book().write("language", "ar");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.armenian))) {
                            currentAppLang = "hy";
                            Paper.book().write("language", "hy");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.azerbaijani))) {
                            currentAppLang = "az";
                            Paper.book().write("language", "az");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.euskara))) {
                            currentAppLang = "eu";
                            Paper.book().write("language", "eu");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.bengali))) {
                            currentAppLang = "bn";
                            Paper.book().write("language", "bn");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.bulgarian))) {
                            currentAppLang = "bg";
                            Paper.book().write("language", "bg");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.catalan))) {
                            currentAppLang = "ca";
                            Paper.book().write("language", "ca");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.traditional_mandarin))) {
                            // The full tag is stored, so anything reading the "language" key or
                            // "My_Lang" gets "zh-TW" and not just "zh"; setLocale then turns it
                            // into language zh with region TW.
                            currentAppLang = "zh-TW";
                            Paper.book().write("language", "zh-TW");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.simplified_mandarin))) {
                            currentAppLang = "zh-CN";
                            Paper.book().write("language", "zh-CN");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.croatian))) {
                            currentAppLang = "hr";
                            Paper.book().write("language", "hr");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.czech))) {
                            currentAppLang = "cs";
                            Paper.book().write("language", "cs");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.dansk))) {
                            currentAppLang = "da";
                            Paper.book().write("language", "da");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.dutch))) {
                            currentAppLang = "nl";
                            Paper.book().write("language", "nl");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.finnish))) {
                            currentAppLang = "fi";
                            Paper.book().write("language", "fi");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.french))) {
                            currentAppLang = "fr";
                            Paper.book().write("language", "fr");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.galego))) {
                            currentAppLang = "gl";
                            Paper.book().write("language", "gl");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.georgian))) {
                            currentAppLang = "ka";
                            Paper.book().write("language", "ka");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.greek))) {
                            currentAppLang = "el";
                            Paper.book().write("language", "el");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.hebrew))) {
                            currentAppLang = "iw";
                            Paper.book().write("language", "iw");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.hindi))) {
                            currentAppLang = "hi";
                            Paper.book().write("language", "hi");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.hungarian))) {
                            currentAppLang = "hu";
                            Paper.book().write("language", "hu");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.icelandic))) {
                            currentAppLang = "is";
                            Paper.book().write("language", "is");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.bahasa))) {
                            currentAppLang = "id";
                            Paper.book().write("language", "id");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.italian))) {
                            currentAppLang = "it";
                            Paper.book().write("language", "it");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.japanese))) {
                            currentAppLang = "ja";
                            Paper.book().write("language", "ja");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.javanese))) {
                            currentAppLang = "jv";
                            Paper.book().write("language", "jv");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.kannada))) {
                            currentAppLang = "kn";
                            Paper.book().write("language", "kn");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.khmer))) {
                            currentAppLang = "km";
                            Paper.book().write("language", "km");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.korean))) {
                            currentAppLang = "ko";
                            Paper.book().write("language", "ko");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.lao))) {
                            currentAppLang = "lo";
                            Paper.book().write("language", "lo");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.latvian))) {
                            currentAppLang = "lv";
                            Paper.book().write("language", "lv");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.lithuanian))) {
                            currentAppLang = "lt";
                            Paper.book().write("language", "lt");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.malayalam))) {
                            currentAppLang = "ml";
                            Paper.book().write("language", "ml");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.marathi))) {
                            currentAppLang = "mr";
                            Paper.book().write("language", "mr");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.nepali))) {
                            currentAppLang = "ne";
                            Paper.book().write("language", "ne");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.bokmal))) {
                            currentAppLang = "no";
                            Paper.book().write("language", "no");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.persian))) {
                            currentAppLang = "fa";
                            Paper.book().write("language", "fa");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.polish))) {
                            currentAppLang = "pl";
                            Paper.book().write("language", "pl");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.portugues))) {
                            currentAppLang = "pt";
                            Paper.book().write("language", "pt");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.romanian))) {
                            currentAppLang = "ro";
                            Paper.book().write("language", "ro");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.russian))) {
                            currentAppLang = "ru";
                            Paper.book().write("language", "ru");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.serbian))) {
                            currentAppLang = "sr";
                            Paper.book().write("language", "sr");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.sinhala))) {
                            currentAppLang = "si";
                            Paper.book().write("language", "si");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.slovak))) {
                            currentAppLang = "sk";
                            Paper.book().write("language", "sk");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.spanish))) {
                            currentAppLang = "es";
                            Paper.book().write("language", "es");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.urang))) {
                            currentAppLang = "su";
                            Paper.book().write("language", "su");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.swahili))) {
                            currentAppLang = "sw";
                            Paper.book().write("language", "sw");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.swedish))) {
                            currentAppLang = "sv";
                            Paper.book().write("language", "sv");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.filipino))) {
                            currentAppLang = "fil";
                            Paper.book().write("language", "fil");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.tamil))) {
                            currentAppLang = "ta";
                            Paper.book().write("language", "ta");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.telugu))) {
                            currentAppLang = "te";
                            Paper.book().write("language", "te");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.thai))) {
                            currentAppLang = "th";
                            Paper.book().write("language", "th");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.turkish))) {
                            currentAppLang = "tr";
                            Paper.book().write("language", "tr");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.ukrainian))) {
                            currentAppLang = "uk";
                            Paper.book().write("language", "uk");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.urdu))) {
                            currentAppLang = "ur";
                            Paper.book().write("language", "ur");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.vietnamese))) {
                            currentAppLang = "vi";
                            Paper.book().write("language", "vi");
                            loadLocale();
                        } else if (ShowAppLang.equals(getResources().getString(R.string.zulu))) {
                            currentAppLang = "zu";
                            Paper.book().write("language", "zu");
                            loadLocale();
                        }else if (ShowAppLang.equals(getResources().getString(R.string.punjabi))) {
                            currentAppLang = "pa";
                            Paper.book().write("language", "pa");
                            loadLocale();
                        }else {
                            // Any name that matches no resource above is treated as English and
                            // saved as "en", so once a value is present the Paper key always ends
                            // up holding a code.
                            currentAppLang = "en";
                            Paper.book().write("language", "en");
                            loadLocale();
                        }
                        // Every branch of the chain reaches this second read, and it starts only
                        // after loadLocale has run, so the new locale is already applied when
                        // either next activity is started.
                        FirebaseDatabase rootNodeFields = FirebaseDatabase.getInstance("https://YOUR_FIELDS_DATABASE.firebaseio.com/");
                        // The lookup path is PaidMonitoredFields/PMF/<uid>; only whether a value
                        // exists there is checked, and its contents are never read.
                        DatabaseReference referencePaidmonFields = rootNodeFields.getReference().child("PaidMonitoredFields").child("PMF");
                        // uid is still the value set in onCreate, because this code runs only
                        // inside the branch where a user was found.
                        referencePaidmonFields.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Any non-null value, whatever its shape, counts as an entry and
                                // leads to LandingActivity.
                                if (snapshot.getValue() != null) {
                                    // Inside the anonymous listeners, this would mean the
                                    // listener, so the activity is named as
                                    // LocaleSettingActivity.this to build the intent.
                                    Intent pm = new Intent(LocaleSettingActivity.this, LandingActivity.class);
                                    startActivity(pm);
                                } else {
                                    // With no entry for this uid, the user is sent to the
                                    // on-demand maps screen instead.
                                    Intent ondemand = new Intent(LocaleSettingActivity.this, OnDemandGoogleMapsActivity.class);
                                    startActivity(ondemand);
                                }


                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                // An entry that can't be read is taken as a missing one, so the
                                // user is not left on this screen.
                                startActivity(new Intent(LocaleSettingActivity.this, OnDemandGoogleMapsActivity.class));
                            }
                        });


                    } else {
                        // All three login routes in this class send the same "comingfrom" extra
                        // with the value "LandingActivity", so LoginActivity cannot tell from it
                        // which of the three cases sent the user.
                        Intent logini = new Intent(LocaleSettingActivity.this, LoginActivity.class);
                        logini.putExtra("comingfrom", "LandingActivity");
                        startActivity(logini);
                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A language that can't be read is taken as a missing one: login, as below.
                    Intent logini = new Intent(LocaleSettingActivity.this, LoginActivity.class);
                    logini.putExtra("comingfrom", "LandingActivity");
                    startActivity(logini);
                }
            });


        } else {

            // This runs directly in onCreate and not in a listener, so plain this refers to the
            // activity here.
            Intent logini = new Intent(this, LoginActivity.class);
            logini.putExtra("comingfrom", "LandingActivity");
            startActivity(logini);
        }


    }

    /**
     * Applies a language tag in three places: the JVM default locale, the configuration of the
     * base context's resources, and the "Settings" preferences under "My_Lang", where the tag
     * string, not the Locale, is stored.
     */
    private void setLocale(String lang) {
        // On null, the english string resource, the code "en", is used as lang.
        if (lang == null) {
            lang = getResources().getString(R.string.english);
        }
        // A tag such as "zh-TW" carries a region, which new Locale(lang) would take as part of the
        // language.
        Locale locale = Locale.forLanguageTag(lang);
        // setDefault is process-wide, so locale-sensitive calls that don't pass a locale, such as
        // String.format or date formatting, follow the new language from here on.
        Locale.setDefault(locale);
        // The configuration object is changed in place and then pushed back with
        // updateConfiguration below, so setting config.locale alone has no effect until that call.
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        // The current display metrics are passed back unchanged, so only the locale of the
        // configuration differs and string lookups through these resources now resolve for the new
        // language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Both setLocale and loadLocale open the preferences file by the same name, "Settings", so
        // they refer to the same store.
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", lang);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read of "My_Lang" right after this already sees the new tag.
        editor.apply();

    }

    /**
     * Applies whatever code currentAppLang holds. Every call in this class comes right after an
     * assignment, so the null fallback below is reached only when the field was never set before a
     * call.
     */
    public void loadLocale() {
        getSharedPreferences("Settings", MODE_PRIVATE);
        // Like setLocale, the fallback puts the english resource, the code "en", in currentAppLang.
        if (currentAppLang == null) {
            // The fallback writes into the field itself, so the value stays in currentAppLang
            // after this call and setLocale never receives null from here.
            currentAppLang = getResources().getString(R.string.english);
        }
        // setLocale both applies the code and saves it, so this one call keeps the live locale and
        // "My_Lang" the same.
        setLocale(currentAppLang);
    }
}
