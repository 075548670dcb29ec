/*
 * Robolectric tests that open each info screen by clicking a dashboard view, then follow the
 * activity the dashboard started with Host.next. Each test then clicks the screen's controls and
 * checks one of three results: the next started intent, the latest toast or dialog, or the JSON
 * file that Host.database points the database at. JUnit builds a new test instance for each test,
 * so every test gets its own dashboard with an emptied start queue. The install helper registers
 * apps in the shadow package manager, so a test can check a screen first with no app that answers
 * an intent and then with one.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 7: the settings, policy, share, suggestion and feedback screens, opened from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Field initializers run before the instance block below, so the dashboard is already built
     * and set up when its queue of started activities is cleared.
     */
    private final DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

    {
        // getNextStartedActivity hands out started intents in order, so without this Host.next
        // would get the permission request instead of the screen opened by the click.
        shadowOf(dashboard).clearNextStartedActivities(); // the dashboard's permission request
    }

    /**
     * T is inferred from the variable the result is assigned to, so a click that opens a different
     * screen fails with a ClassCastException at the call site.
     */
    private <T extends Activity> T open(int dashboardViewId) {
        dashboard.findViewById(dashboardViewId).performClick();
        return Host.next(dashboard);
    }

    /**
     * Returns null when the click started nothing; the tests use that for clearing the cache, for
     * mail with no mail app, and for shares whose target app is missing.
     */
    private static Intent click(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Makes an app of that package with an activity answering the filter. */
    private static void install(String packageName, IntentFilter filter) {
        // The component exists only in the package manager; no class of that name is ever loaded.
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        // Activities started with an implicit intent are only matched against filters that carry
        // CATEGORY_DEFAULT, so it is added here; note that this changes the caller's filter
        // object.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void settingsClearsCacheOpensPolicyAndMailsOnlyThroughAnEmailApp() {
        // The settings screen is reached through the options menu, not a view, so Host.next reads
        // the activity that the menu item started.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.ic_setting));
        SettingActivity settings = Host.next(dashboard);
        assertEquals("v 1.6", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        // Clearing the cache starts no activity; its only visible effect is the toast.
        assertNull(click(settings, R.id.lay_clearcache));
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());

        Intent policy = click(settings, R.id.lay_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/2019/04/privacy-policy.html", policy.getDataString());

        // The same click first starts nothing and, once an app with a mailto SENDTO filter is
        // installed, starts the mail intent, so the screen resolves the intent before it starts
        // it.
        assertNull(click(settings, R.id.lay_contactus)); // no email app
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        install("org.mail", mail);
        Intent email = click(settings, R.id.lay_contactus);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"support@contact.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void policyLoaderClosesWhenTheAdFailsAndTheButtonOpensThePolicy() {
        PolicyActivity policy = open(R.id.ic_policy);
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader is already hidden right after setup, because the ad never loads in the test
        // environment.
        assertFalse(loader.isShowing());
        Intent page = click(policy, R.id.btn_policy);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://statusvideo.example/privacy-policy.html", page.getDataString());
    }

    @Test
    public void shareAsksForStorageThenSendsTheStoreTextOrSaysTheAppIsMissing() throws Exception {
        ShareActivity share = open(R.id.ic_share);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String text = "Download Now WaveMusic Video Status Maker:\nhttps://play.google.com/store/apps/details?id="
                + share.getPackageName();

        // Without storage permission the click does not send: what it starts is the permission
        // request, recorded with request code 3.
        assertNotEquals(Intent.ACTION_SEND, click(share, R.id.iv_whatsapp).getAction());
        assertEquals(3, shadowOf(share).getLastRequestedPermission().requestCode);

        Host.grantStorage();
        // With activity checking on, starting an intent that nothing resolves throws as on a
        // device; each screen answers with a toast and no started intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a missing app fails as on a device
        assertNull(click(share, R.id.iv_fb));
        assertEquals("facebook not installed", ShadowToast.getTextOfLatestToast());
        assertNull(click(share, R.id.iv_insta));
        assertEquals("instagram not installed", ShadowToast.getTextOfLatestToast());
        assertNull(click(share, R.id.iv_whatsapp));
        assertEquals("whatsapp not installed", ShadowToast.getTextOfLatestToast());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/*");
        // After an activity with a text SEND filter is installed under the messaging package, the
        // same button starts a send aimed at that package, carrying the store text.
        install("com.whatsapp", send);
        Intent whatsapp = click(share, R.id.iv_whatsapp);
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(text, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // A chooser needs no matching app to be recorded, so checking is turned off again before
        // the last button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the system chooser is always there
        Intent chooser = click(share, R.id.iv_more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT; it has no package, so any app
        // that can share text may answer.
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertNull(more.getPackage());
        assertEquals(text, more.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void suggestionOfThreeCharsIsPushedUnderSuggestionShorterGetsTheFieldError() throws Exception {
        // The earlier entry shows that submitting adds a child next to existing ones instead of
        // replacing the node.
        File db = Host.database("{'suggestion':{'-Aearlier':'an earlier one'}}");
        String before = Host.read(db);
        SuggestActivity suggest = open(R.id.ic_suggest);
        EditText field = suggest.findViewById(R.id.textInputEditText);

        // Two characters are below the limit of three, so the field gets the error and the
        // database file stays byte for byte the same.
        field.setText("ab");
        suggest.findViewById(R.id.materialButton).performClick();
        assertEquals("Enter Text First", field.getError().toString());
        assertEquals(before, Host.read(db));

        field.setText("abc");
        suggest.findViewById(R.id.materialButton).performClick();
        JSONObject stored = new JSONObject(Host.read(db)).getJSONObject("suggestion");
        // The count is two: the earlier entry plus the new one.
        assertEquals(2, stored.length());
        assertEquals("an earlier one", stored.getString("-Aearlier"));
        // The order of JSONObject names is not fixed, so the new key is whichever name is not the
        // earlier one.
        String key = stored.names().getString(0).equals("-Aearlier") ? stored.names().getString(1) : stored.names().getString(0);
        // Pushed children get generated keys of 20 characters.
        assertEquals(20, key.length());
        assertEquals("abc", stored.getString(key));
        assertEquals("", field.getText().toString());
        assertEquals("Your Suggestion is Submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFromTheDashboardIsStoredUnderSuggestion() throws Exception {
        // Starting from an empty object shows that the push creates the suggestion node itself.
        File db = Host.database("{}");
        FeedBackActivity feedback = open(R.id.ic_feedback);
        ((EditText) feedback.findViewById(R.id.textInputEditText)).setText("Nice app");
        feedback.findViewById(R.id.materialButton).performClick();
        JSONObject stored = new JSONObject(Host.read(db)).getJSONObject("suggestion");
        // The node holds exactly one child, so the first key is the pushed one.
        assertEquals("Nice app", stored.getString(stored.keys().next()));
    }
}
