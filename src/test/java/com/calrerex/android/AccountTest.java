/*
 * Drives account screens in Robolectric through helpers inherited from AppTest. launch returns a
 * started screen, signIn picks a user, and waitUntil polls for asynchronous results. nextStarted
 * or awaitStarted give the intent a click started. Each test checks what lands in the database
 * through FirebaseDatabase.valueAt and which screen opens next, covering account creation and
 * onboarding, referral codes, the settings hub, feedback and login problems. Toasts are read
 * through ShadowToast, so a test resets them before a check that must see a new one.
 */
package com.calrerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrerex.android.activities.AdministrativeActivity;
import com.calrerex.android.activities.FAQActivity;
import com.calrerex.android.activities.FeedBackContactReportActivity;
import com.calrerex.android.activities.LoginActivity;
import com.calrerex.android.activities.MyProfileActivity;
import com.calrerex.android.activities.NewsFeed;
import com.calrerex.android.activities.OnBoardingActivity;
import com.calrerex.android.activities.PrivacyPolicyActivity;
import com.calrerex.android.activities.SetLanguagesTutorial;
import com.calrerex.android.activities.TermsOfServicesActivity;
import com.calrerex.android.activities.TutorialsActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class AccountTest extends AppTest {

    @Test
    public void aNewAccountGoesThroughOnboardingToTheFeed() {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("comingfrom", "LandingActivity"));
        ((EditText) login.findViewById(R.id.email)).setText("gita@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("gita-pass");
        ((EditText) login.findViewById(R.id.name)).setText("Gita Rao");
        login.findViewById(R.id.create_account).performClick();
        assertEquals(OnBoardingActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The uid is read only after the click because the account exists only then; the profile
        // paths below are built from it.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Gita Rao", FirebaseDatabase.valueAt(uid + "/MyProfile/Name"));
        assertEquals("English", FirebaseDatabase.valueAt(uid + "/MyProfile/AppLang"));

        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class);
        // Three Next taps from the first of four pages reach the last, the page where go_newsfeed
        // is expected to show.
        for (int i = 0; i < 3; i++) onBoarding.findViewById(R.id.next).performClick();
        assertTrue(onBoarding.findViewById(R.id.go_newsfeed).isShown());
        onBoarding.findViewById(R.id.go_newsfeed).performClick();
        Intent feed = nextStarted();
        assertEquals(NewsFeed.class.getName(), feed.getComponent().getClassName());
        // CLEAR_TASK is tested as a single bit, since the intent may carry other flags too.
        assertTrue((feed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void onboardingPagesStayWithinTheFourPages() {
        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class);
        TextView text = onBoarding.findViewById(R.id.image_text);
        // Two Previous taps on the first page must leave it there; one Next then gives page two,
        // whose text begins "Search across".
        onBoarding.findViewById(R.id.previous).performClick();
        onBoarding.findViewById(R.id.previous).performClick();
        onBoarding.findViewById(R.id.next).performClick();
        assertTrue(text.getText().toString().startsWith("Search across"));
        // Five Next taps from page two would reach page seven, so the pages must stop at four; one
        // Previous then gives page three, the forum text.
        for (int i = 0; i < 5; i++) onBoarding.findViewById(R.id.next).performClick();
        onBoarding.findViewById(R.id.previous).performClick();
        assertEquals("Get Help from the Agrovia Forum and help others!", text.getText().toString());
    }

    @Test
    public void aReferralCodeCreditsBothUsers() {
        signIn("ben@example.com", "ben-pass");
        // Clearing Esther's Profile2 first makes the credits and count checked below come from
        // this referral alone.
        FirebaseDatabase.setValueAt("u_esther/Profile2", null);
        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class);
        onBoarding.findViewById(R.id.submit_ref).performClick();
        // An empty code is refused at once, so this toast is read with no wait.
        assertEquals("Empty Referral code", ShadowToast.getTextOfLatestToast());

        ((EditText) onBoarding.findViewById(R.id.ref_code)).setText("u_nobody");
        onBoarding.findViewById(R.id.submit_ref).performClick();
        // An unknown code is found out only after a database read, hence the wait.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Invalid Referral code"));
        // The user's own id, or a code that is a path into another node, credits nobody.
        for (String code : new String[]{"u_ben", "u_esther/MyProfile"}) {
            // Reset so each code's check sees its own toast rather than the one left from before.
            ShadowToast.reset();
            ((EditText) onBoarding.findViewById(R.id.ref_code)).setText(code);
            onBoarding.findViewById(R.id.submit_ref).performClick();
            // Idling the main looper runs the work queued by this click before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Invalid Referral code. Please Try Again.", ShadowToast.getTextOfLatestToast());
        }
        // Neither refused code may have written credits for the user or a Profile2 node inside
        // Esther's profile.
        assertNull(FirebaseDatabase.valueAt("u_ben/Profile2/Credits"));
        assertNull(FirebaseDatabase.valueAt("u_esther/MyProfile/Profile2"));

        ((EditText) onBoarding.findViewById(R.id.ref_code)).setText("u_esther");
        onBoarding.findViewById(R.id.submit_ref).performClick();
        // A second tap can't submit the code again while the first is on its way.
        assertFalse(onBoarding.findViewById(R.id.submit_ref).isEnabled());
        // ReferralCount appearing is the signal that the referral's writes have arrived.
        waitUntil(() -> FirebaseDatabase.valueAt("u_esther/Profile2/ReferralCount") != null);
        assertEquals("Referral Successful", ShadowToast.getTextOfLatestToast());
        // assertEquals compares stored types too. The user's credits are the String "10", Esther's
        // credits the Long 50, and her count the String "1".
        assertEquals("10", FirebaseDatabase.valueAt("u_ben/Profile2/Credits"));
        assertEquals(50L, FirebaseDatabase.valueAt("u_esther/Profile2/Credits"));
        assertEquals("1", FirebaseDatabase.valueAt("u_esther/Profile2/ReferralCount"));
    }

    @Test
    public void theSettingsHubOpensEveryScreen() {
        MyProfileActivity hub = launch(MyProfileActivity.class);
        // Each entry holds the view to click, the screen expected, and an extra's key and value,
        // or nulls when no extra is checked.
        Object[][] entries = {
                {R.id.feedback, FeedBackContactReportActivity.class, "comingfrom", "feedback"},
                {R.id.contact_us, FeedBackContactReportActivity.class, "comingfrom", "contactus"},
                {R.id.faq, FAQActivity.class, null, null},
                {R.id.tutorials, TutorialsActivity.class, null, null},
                {R.id.languages_tutorial, SetLanguagesTutorial.class, null, null},
                {R.id.privacy_policy, PrivacyPolicyActivity.class, null, null},
                {R.id.terms_of_service, TermsOfServicesActivity.class, null, null}};
        for (Object[] entry : entries) {
            // nextStarted takes one intent per click, so each entry is checked against the intent
            // its own click started.
            hub.findViewById((Integer) entry[0]).performClick();
            Intent started = nextStarted();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            if (entry[2] != null) assertEquals(entry[3], started.getStringExtra((String) entry[2]));
        }
        ((EditText) hub.findViewById(R.id.admin_code)).setText("ADM-2024");
        hub.findViewById(R.id.open_admin).performClick();
        Intent admin = nextStarted();
        assertEquals(AdministrativeActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("ADM-2024", admin.getStringExtra("admin_code"));
    }

    @Test
    public void feedbackIsSavedThenTheHubOpensButEmptyFeedbackIsNot() {
        signIn("asha@example.com", "asha-pass");
        FeedBackContactReportActivity form = launch(FeedBackContactReportActivity.class, new Intent().putExtra("comingfrom", "feedback"));
        form.findViewById(R.id.submit).performClick();
        // Three seconds of idle time let any delayed step run. The checks below therefore mean
        // nothing was saved and no screen was started, not merely not yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(FirebaseDatabase.valueAt("Feedbacks/u_asha"));
        assertNull(nextStarted());
        assertTrue(form.findViewById(R.id.text_content).isShown());

        ((EditText) form.findViewById(R.id.text_content)).setText("crop advice was useful");
        form.findViewById(R.id.submit).performClick();
        // containsValue is used because the test does not fix the key the feedback is stored
        // under.
        assertTrue(((Map<?, ?>) FirebaseDatabase.valueAt("Feedbacks/u_asha")).containsValue("crop advice was useful"));
        // Robolectric leaves the window GONE, so Lottie waits for its drawable to be shown before playing.
        LottieAnimationView success = form.findViewById(R.id.animation_view_load);
        waitUntil(() -> success.getComposition() != null);
        success.getDrawable().setVisible(true, false);
        // Once the animation can play, three more seconds of idle time let the form move on to
        // MyProfileActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MyProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLoginProblemIsSentFromTheLoginScreen() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("comingfrom", "LandingActivity"));
        // The login screen's problem button must open the form with "comingfrom" set to
        // "problem_login".
        login.findViewById(R.id.problem_login).performClick();
        Intent problem = nextStarted();
        assertEquals("problem_login", problem.getStringExtra("comingfrom"));

        // The started intent is launched as is, so the form sees the same extra and shows the
        // login-problem title.
        FeedBackContactReportActivity form = launch(FeedBackContactReportActivity.class, problem);
        assertEquals("Problem signing in", ((TextView) form.findViewById(R.id.feedback_title)).getText().toString());
        ((EditText) form.findViewById(R.id.text_content)).setText("my password is not accepted");
        form.findViewById(R.id.submit).performClick();
        // The problem reaches LoginProblems asynchronously, hence the wait; the key under that
        // node is not fixed by the test.
        waitUntil(() -> FirebaseDatabase.valueAt("LoginProblems") != null);
        assertTrue(((Map<?, ?>) FirebaseDatabase.valueAt("LoginProblems")).containsValue("my password is not accepted"));

        // A problem that can't be sent is told to the user.
        cloudFunctionUnreachable();
        // With the function unreachable, the same form must tell the user with the network toast.
        FeedBackContactReportActivity unsent = launch(FeedBackContactReportActivity.class, problem);
        ((EditText) unsent.findViewById(R.id.text_content)).setText("still locked out");
        unsent.findViewById(R.id.submit).performClick();
        waitUntil(() -> "Could not reach the server. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
