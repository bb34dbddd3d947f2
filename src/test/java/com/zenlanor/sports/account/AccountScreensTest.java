/*
 * Drives the app's screens with Robolectric against the server object from AppTestBase. It covers
 * the update dialog and APK download at start, the Menu tab's login and account entries, login,
 * sign-up with a language picked in LanguageActivity, forgot password, the account overview
 * refresh, profile edit, password change and the About screen. Before each test the server reports
 * version 1 with min 1, the installed code, so no update dialog appears unless a test raises the
 * version. Results of started activities are handed back by hand through the caller's shadow.
 * Server replies are asynchronous and are awaited with waitFor.
 */
package com.zenlanor.sports.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.sports.AppTestBase;
import com.zenlanor.sports.common.ConfirmDialog;
import com.zenlanor.sports.common.LoadingDialog;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UserSession;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Update check, the Menu tab and the account screens, driven against the stand-in. */
public class AccountScreensTest extends AppTestBase {

    /**
     * Runs before every test, so a version raised by one test does not carry into the next.
     */
    @Before
    public void noUpdate() {
        server.setVersionCode(1);
        server.setVersionMinCode(1);
        server.setVersionName("1.0");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Dialog overload of text, used for views inside a shown dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Picks a row on the LanguageActivity the screen started for request 1 and hands its result back. */
    private static void pickLanguage(Activity screen, int position) {
        // Takes the next recorded startActivityForResult and requires request code 1. It fails if
        // the screen started nothing for a result.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // The picker is built from the recorded intent so it sees the extras the caller sent.
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, started.intent).setup().get();
        // A row click must finish the picker. Its result code and intent are then passed to
        // receiveResult, which runs the caller's onActivityResult.
        shadowOf((ListView) picker.findViewById(R.id.d2)).performItemClick(position);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A newer version at start gives the update dialog; Update downloads the APK and opens the installer. */
    @Test
    public void updateAtStartDownloadsApkAndOpensInstaller() {
        // Only the offered code is raised above the installed 1; min code stays 1 from noUpdate,
        // so the update is optional.
        server.setVersionCode(2);
        server.setVersionName("1.1");
        // The APK is written under the external storage directory, so the storage must read as
        // mounted for the download to proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title joins the app name with the offered version name, and the message shows the
        // server's release notes.
        assertEquals("Total Score 1.1", text(dialog, R.id.alertTitle));
        assertEquals("Stand-in release notes.", text(dialog, android.R.id.message));
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        // An optional update keeps its Cancel button, unlike the required case in
        // AccountRulesTest.
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] installer = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the assignment inside the
        // condition keeps the intent it found.
        waitFor("the installer", () -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Both the progress value and the file length must equal the 16 KiB the server serves, so
        // the whole download was written.
        assertEquals(16 * 1024, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/totalscore_1_1.apk");
        assertEquals(16 * 1024, apk.length());
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        // The installer is opened with ACTION_VIEW, the file Uri of the saved APK and the APK MIME
        // type.
        assertEquals(Uri.fromFile(apk), installer[0].getData());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
    }

    /** Logged out the account entry asks MainActivity for a login (101); logged in it opens the overview. */
    @Test
    public void menuTabLogsInThenOpensAccountOverviewAndAbout() throws Exception {
        // The controller is kept so the activity's lifecycle can be driven again after the login.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Clicking R.id.ke posts work to the main looper, so the looper is idled before the menu
        // text is read.
        main.findViewById(R.id.ke).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Not logged in", text(main, R.id.menu_user));

        main.findViewById(R.id.menu_account).performClick();
        // Logged out, the account entry starts AccountActivity for a result with request code 101.
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        // The activity is stopped while the login happens and restarted after RESULT_OK. The menu
        // labels are only checked after restart, start and resume, so the screen must refresh them
        // as it comes back.
        controller.pause().stop();
        loginAs("demo", "demo123");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("demo", text(main, R.id.menu_user));
        assertEquals("My account", text(main, R.id.menu_account));

        // Logged in, the same entry opens HelpActivity directly instead of asking for a login.
        main.findViewById(R.id.menu_account).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong password shows "Login Failed"; the right one stores the session and returns RESULT_OK. */
    @Test
    public void loginStoresSessionAndReturnsOk() {
        AccountActivity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The same activity is used for both attempts; only the password is changed before the
        // second click.
        type(login, R.id.iv, "demo");
        type(login, R.id.iw, "wrong");
        login.findViewById(R.id.ix).performClick();
        // The reply arrives asynchronously, so the test waits for any toast before reading its
        // text.
        waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());

        type(login, R.id.iw, "demo123");
        login.findViewById(R.id.ix).performClick();
        waitFor("the login", login::isFinishing);
        // A successful login finishes the screen with RESULT_OK for the caller, such as
        // MainActivity's request 101.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("demo", UserSession.getInstance().getUsername());
    }

    /** The language picked from the list goes with the sign-up, and the new user is logged in. */
    @Test
    public void signUpWithPickedLanguageLogsIn() {
        ProfileActivity signUp = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // R.id.jh starts the picker. Row 3 shows "Italiano" in R.id.ji and, after sign-up, stores
        // language id "5".
        signUp.findViewById(R.id.jh).performClick();
        pickLanguage(signUp, 3);
        assertEquals("Italiano", text(signUp, R.id.ji));

        type(signUp, R.id.jd, "newfan");
        type(signUp, R.id.jg, "newfan@example.com");
        type(signUp, R.id.jl, "goal2024");
        type(signUp, R.id.jn, "goal2024");
        signUp.findViewById(R.id.iy).performClick();
        waitFor("the sign-up", signUp::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals("newfan", session.getUsername());
        // The id comes from the picked row, so it does not depend on the device locale rules
        // tested in AccountRulesTest.
        assertEquals("5", session.getLanguageId());
    }

    /** A known email gets the confirm dialog, an unknown one the server's message. */
    @Test
    public void forgotPasswordConfirmsKnownEmailOnly() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // An unknown address gets the server's own message as a toast, not the confirm dialog.
        type(forgot, R.id.is, "nobody@example.com");
        forgot.findViewById(R.id.it).performClick();
        waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("email is not registered", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.is, "vip@example.com");
        forgot.findViewById(R.id.it).performClick();
        // A known address gets a ConfirmDialog whose text sits in R.id.l4.
        waitFor("the confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("A password reset email has been sent", text(ShadowDialog.getLatestDialog(), R.id.l4));
    }

    /** The refresh button pulls the profile from the server over stale session values. */
    @Test
    public void accountOverviewRefreshShowsServerProfile() throws Exception {
        // The session is given stale values before the screen opens. With user type "1", R.id.j5
        // shows "N/A" in place of an expiry.
        loginAs("vip", "vip123");
        UserSession.getInstance().setEmail("stale@example.com");
        UserSession.getInstance().setUserType("1");
        HelpActivity overview = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("stale@example.com", text(overview, R.id.j3));
        assertEquals("N/A", text(overview, R.id.j5));

        // The paused Robolectric clock stands still while the header's scroller reposts itself, so
        // the header moves without animation time.
        PtrFrameLayout frame = (PtrFrameLayout) overview.findViewById(R.id.j1);
        frame.setDurationToCloseHeader(0);
        frame.setDurationToClose(0);
        // The click starts the refresh at once, which is checked before the asynchronous reply is
        // awaited.
        overview.findViewById(R.id.j0).performClick();
        assertTrue(frame.isRefreshing());
        waitFor("the refreshed profile", () -> !frame.isRefreshing());

        assertEquals("vip", text(overview, R.id.j2));
        assertEquals("vip@example.com", text(overview, R.id.j3));
        assertEquals("English", text(overview, R.id.j4));
        // After the refresh, the expiry shown equals the session's local expiry, so the server
        // profile reached both the screen and the session.
        assertEquals(UserSession.getInstance().getLocalExpireTime(), text(overview, R.id.j5));
    }

    /** A new email and language are saved on the server and in the session. */
    @Test
    public void editProfileSavesEmailAndLanguage() throws Exception {
        loginAs("demo", "demo123");
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        EditProfileActivity edit = controller.get();
        // The screen starts from the session's current language, English for demo.
        assertEquals("English", text(edit, R.id.jb));
        edit.findViewById(R.id.j_).performClick();
        // Pausing before the picker result and resuming after it matches how an activity returns
        // from another screen in the foreground.
        controller.pause();
        // Row 2 of the picker shows "Español" and stores language id "3".
        pickLanguage(edit, 2);
        controller.resume();
        assertEquals("Español", text(edit, R.id.jb));
        type(edit, R.id.j9, "demo.new@example.com");
        edit.findViewById(R.id.d5).performClick();
        waitFor("the saved profile", edit::isFinishing);

        assertEquals("demo.new@example.com", UserSession.getInstance().getEmail());
        assertEquals("3", UserSession.getInstance().getLanguageId());
        // Logging in again reloads the profile from the server, so these checks prove the server
        // kept the values, not just the session.
        loginAs("demo", "demo123");
        assertEquals("demo.new@example.com", UserSession.getInstance().getEmail());
        assertEquals("3", UserSession.getInstance().getLanguageId());
    }

    /** The server stores the new password: logging in again takes it. */
    @Test
    public void changePasswordIsStoredOnServer() throws Exception {
        loginAs("lapsed", "lapsed123");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.im, "lapsed123");
        type(change, R.id.io, "fresh456");
        type(change, R.id.iq, "fresh456");
        change.findViewById(R.id.d5).performClick();
        waitFor("the change", change::isFinishing);
        // The success toast is read after the screen has finished.
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());

        // The session is cleared so that the next login must succeed on the new password alone.
        UserSession.getInstance().clearSession();
        loginAs("lapsed", "fresh456");
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    /** About shows the version; a manual check shows the loading dialog, then "latest version" or the update. */
    @Test
    public void aboutShowsVersionAndChecksForUpdate() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // R.id.cy shows the installed version name, 1.0.
        assertEquals("1.0", text(about, R.id.cy));

        // The loading dialog must already be showing right after the click, before the reply
        // arrives.
        about.findViewById(R.id.cz).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitFor("the check", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        // The loading dialog is dismissed once the reply has been handled.
        assertFalse(loading.isShowing());

        // Raising only the code to 2 turns the same manual check into the update dialog.
        server.setVersionCode(2);
        about.findViewById(R.id.cz).performClick();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
