/*
 * Drives the launcher screen, the two policy screens and the TCP client through Robolectric,
 * checking which screen each one starts and what state it leaves behind. LocaleSettingActivity
 * routes by sign-in state. With no account it starts login, tagged as coming from the landing
 * screen. With a paid field it starts the landing screen, and otherwise the map. It also applies
 * the signed-in profile's language to the default Locale, the Paper store and the screen's
 * resources. Launching, signing in and waiting go through helpers inherited from AppTest.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrerex.android.activities.LandingActivity;
import com.calrerex.android.activities.LocaleSettingActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.activities.OnDemandGoogleMapsActivity;
import com.calrerex.android.activities.PrivacyPolicyActivity;
import com.calrerex.android.activities.TermsOfServicesActivity;
import com.calrerex.android.javaclasses.TcpClient;

import org.junit.Test;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.paperdb.Paper;
import standin.TcpServer;

public class LaunchTest extends AppTest {

    @Test
    public void withNoAccountTheLauncherOpensLogin() {
        launch(LocaleSettingActivity.class);
        // The launcher's outcome is read from the intent it starts, not from anything it displays.
        Intent login = awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LandingActivity", login.getStringExtra("comingfrom"));
    }

    @Test
    public void signingInWithAPaidFieldOpensLanding() {
        // The comingfrom extra is the one the launcher sends in the first test, so login behaves
        // as if the launcher had opened it.
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("comingfrom", "LandingActivity"));
        ((EditText) login.findViewById(R.id.email)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("asha-pass");
        login.findViewById(R.id.sign_in).performClick();
        assertEquals(LandingActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // Launching again after sign-in shows that the launcher now routes this same account
        // straight to the landing screen.
        launch(LocaleSettingActivity.class);
        assertEquals(LandingActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void withoutAPaidFieldTheLauncherOpensTheMap() {
        signIn("ben@example.com", "ben-pass");
        launch(LocaleSettingActivity.class);
        assertEquals(OnDemandGoogleMapsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void theProfileLanguageIsApplied() {
        signIn("claire@example.com", "claire-pass");
        LocaleSettingActivity screen = launch(LocaleSettingActivity.class);
        awaitStarted();
        // The language is checked in all three places it is applied, so a step that sets only one
        // of them fails here.
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", Paper.book().read("language"));
        assertEquals("fr", screen.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void chineseNamesMapToTheirOwnScripts() {
        signIn("ben@example.com", "ben-pass");
        // Ben's stored app language is overwritten with a display name, which the launcher must
        // map to Locale.TRADITIONAL_CHINESE, language and region both.
        com.google.firebase.database.FirebaseDatabase.setValueAt("u_ben/MyProfile/AppLang", "Chinese (Traditional)");
        launch(LocaleSettingActivity.class);
        awaitStarted();
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
    }

    @Test
    public void policyScreensShowTheStoredText() {
        PrivacyPolicyActivity privacy = launch(PrivacyPolicyActivity.class);
        TermsOfServicesActivity terms = launch(TermsOfServicesActivity.class);
        // Only the terms screen is waited on; by then the privacy screen, launched first, must
        // already show its text.
        waitUntil(() -> ((TextView) terms.findViewById(R.id.terms_of_service_text)).getText().toString().startsWith("Advice"));
        assertTrue(((TextView) privacy.findViewById(R.id.privacy_policy_text)).getText().toString().startsWith("We keep your profile"));
    }

    @Test
    public void tcpClientDeliversItsMessage() throws Exception {
        TcpServer.start();
        new TcpClient(message -> { }).sendMessage("hi");
        // poll returns null after five seconds without a message, so a lost message fails the
        // assertion instead of hanging the test.
        assertEquals("hi", TcpServer.received.poll(5, TimeUnit.SECONDS));
    }
}
