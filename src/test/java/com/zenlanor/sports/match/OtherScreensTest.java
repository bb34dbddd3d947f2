/*
 * Opens the screens outside the match lists under Robolectric and checks what they show or start:
 * the comments web page, the membership payment link, the demo login form and the item catalog.
 * openMenu builds the main screen with its menu open, and most tests start there. Where the screen
 * alone proves too little, get() fetches the same URL from the test server so its reply can be
 * checked. OwnerProfile is registered as a contacts provider, which gives the login form a profile
 * e-mail to suggest.
 */
package com.zenlanor.sports.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sports.AppTestBase;
import com.zenlanor.sports.account.ExtraActivity;
import com.zenlanor.sports.account.LoginActivity;
import com.zenlanor.sports.account.MainActivity;
import com.zenlanor.sports.account.WebActivity;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Comments page, membership purchase, demo login form, item catalog. */
public class OtherScreensTest extends AppTestBase {

    /**
     * Makes a blocking OkHttp call and returns the body as a string. This lets a test read the
     * server's reply for a URL without going through the app.
     */
    private static String get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static MainActivity openMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ke).performClick();
        // Runs the queued main-thread work so the menu entries are in place before a test clicks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void commentsTabAndMenuEntryLoadTheCommentsPage() throws Exception {
        loginAs("demo", "demo123");
        // Built from the session token after the login, so it shows the page URL the app is
        // expected to load for this user.
        String url = "https://localhost/page/comments_m?u=" + UserSession.getInstance().getToken() + "&lang=1";
        MainActivity main = openMenu();
        main.findViewById(R.id.kb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf((WebView) main.findViewById(R.id.d3)).getLastLoadedUrl());
        // The server's reply for this URL is the signed-in page, which shows that the token in it
        // is the session's own.
        assertTrue(get(url).contains("Signed in as demo"));

        main.findViewById(R.id.ke).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_comments).performClick();
        // The menu entry starts a separate WebActivity, which is built here from the recorded
        // intent. It is expected to load the same URL.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.d3)).getLastLoadedUrl());
    }

    @Test
    public void purchaseOpensTheEncryptedPaymentLinkAndGrantsNothing() throws Exception {
        loginAs("demo", "demo123");
        ExtraActivity extra = Robolectric.buildActivity(ExtraActivity.class).setup().get();
        extra.findViewById(R.id.jr).performClick();
        Dialog methods = ShadowDialog.getLatestDialog();
        methods.findViewById(R.id.l1).performClick();

        Intent chooser = shadowOf(extra).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real view intent in EXTRA_INTENT. The link is read from that inner
        // intent.
        Uri link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("https://www.match-portal.example/user/topup_mobile", link.toString().substring(0, link.toString().indexOf('?')));
        // The query parameter is Base64 data. Its first 16 bytes are the CBC IV and the rest is
        // the ciphertext, using AES with a key read from the app's properties as UTF-8 bytes.
        byte[] blob = Base64.decode(link.getQueryParameter("penguin"), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AppSettings.getProperties().getProperty("payment_key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(blob, 16)));
        // The plain text is a form-encoded query that ends with the session's own token.
        assertEquals("type=buy_membership&payment_method=paypal&purchase_option=30dayvip&token=" + UserSession.getInstance().getToken(),
                new String(cipher.doFinal(Arrays.copyOfRange(blob, 16, blob.length)), StandardCharsets.UTF_8));

        methods.findViewById(R.id.l2).performClick();
        // The other method button opens a new dialog in place of the list of methods.
        assertNotSame(methods, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Neither the local session nor the server's profile shows any change after the link is
        // opened.
        assertFalse(UserSession.getInstance().isPremium());
        assertEquals("1", new JSONObject(get(UrlBuilder.buildProfileUrl())).getJSONObject("data").getString("user_type"));
    }

    /** The device owner's profile e-mail, as the contacts provider gives it. */
    public static final class OwnerProfile extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order, and always returns one row of two values.
         * MatrixCursor.addRow throws unless the projection has exactly two columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"owner@example.com", 1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void demoLoginFormValidatesAndChecksItsCredentialList() {
        // The login form reads the owner's e-mail only with this permission, and the provider is
        // registered under the contacts authority so that its query reaches OwnerProfile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        Robolectric.setupContentProvider(OwnerProfile.class, "com.android.contacts");
        MainActivity main = openMenu();
        main.findViewById(R.id.menu_login_demo).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AutoCompleteTextView email = (AutoCompleteTextView) login.findViewById(R.id.dy);
        EditText password = (EditText) login.findViewById(R.id.dz);
        // The suggestions come from a background query, so the test waits for the adapter to be
        // set.
        waitFor("contact e-mails", () -> email.getAdapter() != null);
        assertEquals("owner@example.com", email.getAdapter().getItem(0));

        email.setText("foo");
        password.setText("abc");
        // Submitting through the editor action runs the form's checks. Both fields are invalid
        // here, so each gets its own error.
        password.onEditorAction(R.id.e0);
        assertEquals(login.getString(R.string.bw), email.getError().toString());
        assertEquals(login.getString(R.string.bx), password.getError().toString());

        email.setText("foo@example.com");
        password.setText("world");
        password.onEditorAction(R.id.e0);
        // The form is valid, so the check runs asynchronously. It reports a wrong password and
        // keeps the screen open.
        waitFor("the wrong password", () -> password.getError() != null);
        assertEquals(login.getString(R.string.bv), password.getError().toString());
        assertFalse(login.isFinishing());

        password.setText("hello");
        password.onEditorAction(R.id.e0);
        // The accepted password ends the activity.
        waitFor("the login", login::isFinishing);
    }

    @Test
    public void itemCatalogListsTheTwentyFiveItems() {
        MainActivity main = openMenu();
        main.findViewById(R.id.menu_items).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.item_list);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Item 1", ((TextView) list.getChildAt(0).findViewById(R.id.l_)).getText().toString());
        // RecyclerView creates views only for laid-out positions, so position 24, the last of 25,
        // is scrolled to and laid out before findViewByPosition can return it.
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        TextView last = (TextView) list.getLayoutManager().findViewByPosition(24).findViewById(R.id.l9);
        assertEquals("25", last.getText().toString());
    }
}
