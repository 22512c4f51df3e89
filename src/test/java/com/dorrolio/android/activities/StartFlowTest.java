/*
 * Drives the launch flow under Robolectric through two screens. Splash shows a tip and the
 * version, fills a progress bar and then moves on; ScreenSlideActivity pages through the welcome
 * slides. Before each test the runtime permissions are granted and the splash delay is fixed. Each
 * test learns where the app went from the next started intent that the shadow activity records.
 * The preferences firstRun, lastRunVersionCode, pref_show_welcome_screen and the privacy-policy
 * key decide between the slides and Dashboard, and the tests write or read them directly in the
 * default shared preferences.
 */
package com.dorrolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrolio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * The application and its default preferences, which both Splash and the slides read and
     * write.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Granting all of these leaves Splash nothing to ask for, except in the test that denies
        // one of them afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_NETWORK_STATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // SPLASH_DELAY is static, so it is reset before every test. The idleFor steps of 500 ms
        // and then 600 ms fall on either side of this 1000 ms delay.
        Splash.SPLASH_DELAY = 1000;
    }

    private Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls yield
        // successive intents, as the website test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashShowsTipAndVersionFillsTheBarThenOpensTheSlidesOnFirstRun() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        String tip = ((TextView) splash.findViewById(R.id.tvTipOfTheDay)).getText().toString();
        // Only membership in tips_of_the_day is checked, not which tip was shown.
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.tips_of_the_day)).contains(tip));
        assertEquals("2.0.0 (stable)", ((TextView) splash.findViewById(R.id.appVersion)).getText().toString());

        ProgressBar bar = (ProgressBar) splash.findViewById(R.id.progressBar);
        // Halfway through the delay the bar must read at least 400 and below 1000, and Splash must
        // not have finished yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bar.getProgress() >= 400 && bar.getProgress() < 1000);
        assertFalse(splash.isFinishing());

        // The further 600 ms passes the 1000 ms mark, so Splash finishes and opens the slides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        assertEquals(ScreenSlideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // On the first run Splash writes firstRun as false, whose default read here is true.
        assertFalse(prefs.getBoolean("firstRun", true));
    }

    @Test
    public void deniedPermissionsAreAskedOnceAndTheSplashStillMovesOn() {
        // Denying one permission makes Splash request permissions; the test then answers every
        // requested permission with DENIED.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        controller.pause(); // the dialog covers the splash, and the answer comes before it resumes
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        controller.resume();
        // The last request is still the same object, so no second request was made after the
        // denial.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());

        // Despite the denial, Splash still finishes after the delay and goes on to the slides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        assertEquals(ScreenSlideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void laterRunsGoToTheDashboardAndAnUpgradeShowsTheSlidesWhileAllowed() {
        // A stored version code of 2 with firstRun false leads to Dashboard, and tapping the logo
        // moves on without waiting for the delay.
        prefs.edit().putBoolean("firstRun", false).putLong("lastRunVersionCode", 2).commit();
        Splash splash = Robolectric.setupActivity(Splash.class);
        splash.findViewById(R.id.logo_app).performClick();
        assertEquals(Dashboard.class.getName(), nextStarted(splash).getComponent().getClassName());

        // A stored version code of 1 sends a later run to the slides instead; the back key also
        // moves on at once.
        prefs.edit().putLong("lastRunVersionCode", 1).commit();
        splash = Robolectric.setupActivity(Splash.class);
        splash.onBackPressed();
        assertEquals(ScreenSlideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // With pref_show_welcome_screen false, the same version code of 1 goes straight to
        // Dashboard.
        prefs.edit().putLong("lastRunVersionCode", 1).putBoolean("pref_show_welcome_screen", false).commit();
        splash = Robolectric.setupActivity(Splash.class);
        splash.onBackPressed();
        assertEquals(Dashboard.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void tappingTheOrganisationNameOpensTheWebsite() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // The tap starts a VIEW intent for the website, and the next queued intent shows that
        // Splash still goes on to the slides on a first run.
        splash.findViewById(R.id.orgName).performClick();
        Intent web = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.url_website), web.getDataString());
        assertEquals(ScreenSlideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void slidesPageWithIndicatorAndNeedThePolicyBeforeGettingStarted() {
        ScreenSlideActivity slides = Robolectric.setupActivity(ScreenSlideActivity.class);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
        RadioGroup indicator = (RadioGroup) slides.findViewById(R.id.viewPagerIndicator);
        Button next = (Button) slides.findViewById(R.id.bNext);
        Button back = (Button) slides.findViewById(R.id.bBack);
        // Eight pages; the radio button whose index matches the current page is the checked one.
        assertEquals(8, pager.getAdapter().getCount());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(indicator.getChildAt(1).getId(), indicator.getCheckedRadioButtonId());
        back.performClick();
        assertEquals(0, pager.getCurrentItem());
        back.performClick(); // "Skip" jumps to the last page
        assertEquals(7, pager.getCurrentItem());

        // On the last page, before the policy is accepted, Next opens the privacy policy URL and
        // leaves the activity running.
        next.performClick(); // not accepted yet: the privacy policy opens
        Intent policy = nextStarted(slides);
        assertEquals(app.getString(R.string.url_privacy_policy), policy.getDataString());
        assertFalse(slides.isFinishing());

        ((CheckBox) slides.findViewById(R.id.cbAcceptPrivacyPolicy)).setChecked(true);
        // Checking the policy box relabels Next.
        assertEquals("Get Started", next.getText().toString());
        CheckBox dontShowAgain = (CheckBox) slides.findViewById(R.id.cbDontShowAgain);
        // Each toggle of don't-show-again immediately stores the inverse in
        // pref_show_welcome_screen.
        dontShowAgain.setChecked(true);
        assertFalse(prefs.getBoolean("pref_show_welcome_screen", true));
        dontShowAgain.setChecked(false);
        assertTrue(prefs.getBoolean("pref_show_welcome_screen", false));

        // With the policy accepted, Next stores the acceptance under
        // pref_key_accept_privacy_policy, starts Dashboard and finishes.
        next.performClick();
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_key_accept_privacy_policy), false));
        assertEquals(Dashboard.class.getName(), nextStarted(slides).getComponent().getClassName());
        assertTrue(slides.isFinishing());
    }
}
