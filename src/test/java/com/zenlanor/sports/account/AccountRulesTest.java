/*
 * Checks the rules behind the account screens, mostly by calling UserSession, UrlBuilder,
 * HttpTask, AppUpdater and UpdateChecker directly, and drives a form screen with clicks only where
 * a check lives in that screen. Several tests change JVM-wide state: the default Locale and
 * TimeZone, the site property and the UserSession singleton with its prefs. The Locale and
 * TimeZone are put back in finally blocks so a failed assertion does not leak them into later
 * tests. Asynchronous results are awaited with waitFor on a condition, and loginAs from
 * AppTestBase sets up the logged-in user that a step needs.
 */
package com.zenlanor.sports.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.zenlanor.sports.AppTestBase;
import com.zenlanor.sports.common.UpdateChecker;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.AppUpdater;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;
import com.zenlanor.sports.totalscore.R;

import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the account screens rest on: session values, form checks, server replies, signatures, update status. */
public class AccountRulesTest extends AppTestBase {

    /**
     * Clicks the view and returns the text of the newest toast. The toast count is read before the
     * click, so a toast left by an earlier step cannot end the wait; only a toast raised after
     * this click does.
     */
    private static String clickForToast(Activity screen, int id) {
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fails with a ClassCastException if the id belongs to a view that is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void languageIdFollowsDeviceLocaleWithinSiteList() {
        Locale saved = Locale.getDefault();
        // Each row holds language, country, the value of the site property and the expected id.
        // For example, zh_CN on the global site must give "10", zh_HK on the zh site "2", and
        // es_ES on the zh site "1".
        String[][] cases = {{"zh", "TW", "global", "2"}, {"zh", "CN", "global", "10"}, {"nb", "NO", "global", "9"},
                {"fr", "FR", "global", "1"}, {"es", "ES", "zh", "1"}, {"zh", "HK", "zh", "2"}};
        // Locale.setDefault is JVM-wide, so the finally block restores it even when an assertion
        // fails.
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                AppSettings.getProperties().setProperty("site", c[2]);
                // The message names the locale and site of the row that failed.
                assertEquals(c[0] + "_" + c[1] + " on " + c[2], c[3], UserSession.getInstance().getLanguageId());
            }
        } finally {
            Locale.setDefault(saved);
        }
        // After setLanguageId, getLanguageId returns the set id, and getSiteLanguageId maps it on
        // its own: "2" gives "10" and "24" gives "1".
        UserSession.getInstance().setLanguageId("2");
        assertEquals("2", UserSession.getInstance().getLanguageId());
        assertEquals("10", UserSession.getSiteLanguageId());
        UserSession.getInstance().setLanguageId("24");
        assertEquals("1", UserSession.getSiteLanguageId());
    }

    @Test
    public void premiumNeedsLiveVipAndExpiryShowsInDeviceZone() throws Exception {
        // Both accounts exist on the server, but only vip must count as premium; the lapsed
        // account must not.
        loginAs("vip", "vip123");
        assertTrue(UserSession.getInstance().isPremium());
        loginAs("lapsed", "lapsed123");
        assertFalse(UserSession.getInstance().isPremium());

        UserSession session = UserSession.getInstance();
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            // The expected values show the stored time is read as UTC+8. 12:00 at UTC+8 is 04:00
            // UTC, which is 04:00 in London in January (GMT). In July the same 04:00 UTC is 05:00
            // in London (BST).
            session.setExpireTime("2024-01-15 12:00:00");
            assertEquals("2024-01-15 04:00:00", session.getLocalExpireTime());
            session.setExpireTime("2024-07-15 12:00:00");
            assertEquals("2024-07-15 05:00:00", session.getLocalExpireTime());
            // getLocalExpireTime reads the zone at call time, not when the time was set. The same
            // July value, 04:00 UTC, is 00:00 in New York (EDT, UTC-4).
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals("2024-07-15 00:00:00", session.getLocalExpireTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** Client checks stop a form before any request (no loading dialog); the login form trims its fields. */
    @Test
    public void formChecksStopBeforeSendingAndLoginTrims() {
        // Each click on R.id.iy, with one more field filled, must stop on the next check in order:
        // username, email, password, then the confirmation match.
        ProfileActivity signUp = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Please enter a username", clickForToast(signUp, R.id.iy));
        type(signUp, R.id.jd, "someone");
        assertEquals("Please enter your email", clickForToast(signUp, R.id.iy));
        type(signUp, R.id.jg, "someone@example.com");
        assertEquals("Please enter the password", clickForToast(signUp, R.id.iy));
        type(signUp, R.id.jl, "abc123");
        // The confirmation differs from abc123 by one character, so only the match check can fail.
        type(signUp, R.id.jn, "abc124");
        assertEquals("The passwords do not match", clickForToast(signUp, R.id.iy));

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The old password and the first new one are filled but R.id.iq is empty, so the
        // missing-password check fires before the match check.
        type(change, R.id.im, "demo123");
        type(change, R.id.io, "next1");
        assertEquals("Please enter the password", clickForToast(change, R.id.d5));
        type(change, R.id.iq, "next2");
        assertEquals("The passwords do not match", clickForToast(change, R.id.d5));
        assertNull(ShadowDialog.getLatestDialog());

        AccountActivity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Username and password are padded with spaces. The screen only finishes on a successful
        // login, so finishing proves the password was trimmed to demo123, and the stored username
        // shows the username was trimmed too.
        type(login, R.id.iv, " demo ");
        type(login, R.id.iw, " demo123 ");
        login.findViewById(R.id.ix).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals("demo", UserSession.getInstance().getUsername());
    }

    /** Sign-up reads the server's error.message, edit-profile and change-password its top-level message. */
    @Test
    public void serverRejectionsShowServerMessage() throws Exception {
        ProfileActivity signUp = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // demo already exists on the server, so the sign-up is refused and no session is created.
        type(signUp, R.id.jd, "demo");
        type(signUp, R.id.jg, "another@example.com");
        type(signUp, R.id.jl, "abc123");
        type(signUp, R.id.jn, "abc123");
        assertEquals("username already taken", clickForToast(signUp, R.id.iy));
        assertFalse(UserSession.getInstance().isLoggedIn());

        loginAs("demo", "demo123");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // vip's address is already taken, so the screen stays open and the session keeps demo's
        // old email.
        type(edit, R.id.j9, "vip@example.com");
        assertEquals("email already registered", clickForToast(edit, R.id.d5));
        assertFalse(edit.isFinishing());
        assertEquals("demo@example.com", UserSession.getInstance().getEmail());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A wrong old password is refused by the server even though both new fields match.
        type(change, R.id.im, "not-my-password");
        type(change, R.id.io, "next1");
        type(change, R.id.iq, "next1");
        assertEquals("old password is wrong", clickForToast(change, R.id.d5));
        assertFalse(change.isFinishing());
    }

    /** Another user's token put into a signed url: the server refuses it with the error envelope. */
    @Test
    public void urlChangedAfterSigningIsRejected() throws Exception {
        // The profile URL is signed while demo is logged in, so it carries demo's token. Swapping
        // in vip's token after signing must break the signature. The unchanged URL still returns
        // demo's profile, even with vip now logged in.
        loginAs("demo", "demo123");
        String demoToken = UserSession.getInstance().getToken();
        String signed = UrlBuilder.buildProfileUrl();
        loginAs("vip", "vip123");
        JSONObject forged = fetch(signed.replace(demoToken, UserSession.getInstance().getToken()));
        // The refusal arrives inside the JSON body, with success as the string "0", while fetch
        // still sees a successful bundle.
        assertEquals("0", forged.getString("success"));
        assertEquals("bad signature", forged.getString("message"));
        assertEquals("demo", fetch(signed).getJSONObject("data").getString("username"));
    }

    /**
     * Runs one GET through HttpTask as the app does and returns the parsed body. The one-element
     * array lets the callback lambda store the bundle it is handed. The wait ends as soon as any
     * bundle arrives.
     */
    private static JSONObject fetch(String url) throws Exception {
        Bundle[] reply = new Bundle[1];
        new HttpTask(bundle -> reply[0] = bundle).execute(new Intent().putExtra("url", url).putExtra("method", "GET"));
        waitFor("the reply", () -> reply[0] != null);
        assertTrue(reply[0].getBoolean("success"));
        return new JSONObject(reply[0].getString("result"));
    }

    /** Installed versionCode is 1. At start an optional update offered in the last three days is not offered again. */
    @Test
    public void updateStatusFromVersionCodesAndRecentOfferSkipped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With installed versionCode 1: code 1 and min 1 gives 0. Code 2 with min 1 gives 1, since
        // only the offered code is newer. min_code 2 gives 2, since the installed code is below
        // the minimum.
        assertEquals(0, AppUpdater.getUpdateStatus(app, new JSONObject("{\"code\":1,\"min_code\":1}")));
        assertEquals(1, AppUpdater.getUpdateStatus(app, new JSONObject("{\"code\":2,\"min_code\":1}")));
        assertEquals(2, AppUpdater.getUpdateStatus(app, new JSONObject("{\"code\":3,\"min_code\":2}")));

        // Records an offer of version 1.1 made one day ago. Its name matches the name in the info
        // below, so the offer falls inside the skip window.
        UserSession.getInstance().prefs.edit().putString("last_check_version", "1.1")
                .putString("last_check_version_time", DateTime.now().minusDays(1).toString("yyyy-MM-dd HH:mm:ss")).commit();
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[] last = new int[1];
        UpdateChecker optional = new UpdateChecker(screen, false);
        // info and listener are set before start, so the checker works from this JSON and reports
        // through this Handler.
        optional.info = new JSONObject("{\"name\":\"1.1\",\"des\":\"notes\",\"url\":\"https://localhost/apk\",\"code\":2,\"min_code\":1}");
        // Keeps only the latest message code. A value of 3 is the one awaited for the skipped
        // offer.
        optional.listener = new Handler(msg -> {
            last[0] = msg.what;
            return true;
        });
        optional.start();
        waitFor("the skipped offer", () -> last[0] == 3);
        // The skipped offer must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        UpdateChecker required = new UpdateChecker(screen, false);
        // The copy goes through toString so optional.info stays unchanged. Raising min_code to 2,
        // above the installed code, makes the update required, and the recent-offer record must
        // not hold it back.
        required.info = new JSONObject(optional.info.toString()).put("min_code", 2);
        required.start();
        waitFor("the required update", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A hidden negative button leaves the required dialog without a cancel choice.
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
