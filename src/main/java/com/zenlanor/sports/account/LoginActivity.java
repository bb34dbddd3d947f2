/*
 * Runs a login form that checks the email and password input, then starts a background LoginTask
 * while a progress view replaces the form. It also fills the email field's suggestions with
 * addresses from the device owner's profile through a CursorLoader. That loader starts only once
 * READ_CONTACTS is granted, and onRequestPermissionsResult retries after a grant. The loginTask
 * field blocks a second attempt while one is running, and the task's callbacks clear it again. The
 * task checks the input against a fixed in-code list after a pause, with no network call.
 */
package com.zenlanor.sports.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.sports.totalscore.R;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    // UI references.
    private AutoCompleteTextView emailView;
    private EditText passwordView;
    private View progressView;
    private View loginFormView;
    /**
     * Non-null while a LoginTask is running; attemptLogin returns early in that state, and
     * onPostExecute and onCancelled reset it to null.
     */
    private LoginTask loginTask = null;
    /**
     * Each entry is an email and a password joined by one colon, which authenticate splits on.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);

        emailView = (AutoCompleteTextView) findViewById(R.id.dy);
        // Starts the profile email loader now if allowed; otherwise the permission may be
        // requested and the start is left to onRequestPermissionsResult.
        this.initLoaderIfPermitted();

        passwordView = (EditText) findViewById(R.id.dz);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom action id R.id.e0 or IME_NULL, as sent for an Enter key,
                // submits; returning true marks the event as handled.
                if (id == R.id.e0 || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        loginFormView = findViewById(R.id.dw);
        progressView = findViewById(R.id.dv);
    }

    private void initLoaderIfPermitted()
    {
        boolean permission = true;
        // Below Android M permissions are granted at install, so permission stays true. When a
        // rationale should be shown, no request is made, and the loader does not start on this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                permission = false;
                if (!shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS"))
                    requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 0);
            }
        }
        // Loader id 0 ties this call to onCreateLoader; initLoader reuses an existing loader with
        // that id instead of making a new one.
        if (permission)
            getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the one passed to requestPermissions.
        if (requestCode == 0) {
            // Only one permission is requested, so one result is expected; an empty array from an
            // interrupted request is ignored.
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.initLoaderIfPermitted();
                }
            }
        }
    }

    private void attemptLogin() {
        if (loginTask != null)
            return;

        // Reset errors.
        emailView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !(password.length() > 4)) {
            passwordView.setError(getString(R.string.bx));
            focusView = passwordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.bu));
            focusView = emailView;
            cancel = true;
        } else if (!email.contains("@")) {
            emailView.setError(getString(R.string.bw));
            focusView = emailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            loginTask = new LoginTask(email, password);
            loginTask.execute((Void) null);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Final visibility is set at once and again when each fade ends. The alpha animation
            // starts from the view's current alpha, so hiding and showing in quick succession
            // still ends in a consistent state.
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Reads the Data rows under the device owner's profile, keeps only email rows, and sorts
        // primary entries first.
        return new CursorLoader(this,
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                EmailQuery.PROJECTION,
                ContactsContract.CommonDataKinds.Email.MIMETYPE + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Email
                        .CONTENT_ITEM_TYPE},
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object o) {
        // Column 0 is the email address, by the order of PROJECTION; an empty cursor is already
        // after the last row after moveToFirst, so the list stays empty.
        Cursor cursor = (Cursor) o;
        List<String> emails = new ArrayList<String>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, emails);
        emailView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {

    }


    private interface EmailQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };
    }

    /**
     * Runs authenticate off the main thread and reports back on it, where it resets loginTask and
     * the progress view.
     */
    public final class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String email;
        private final String password;

        LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return authenticate();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the field before anything else lets a new attempt start after this one
            // ends.
            loginTask = null;
            showProgress(false);

            // On failure the error R.string.bv goes on the password field, which also takes focus.
            if (success) {
                finish();
            } else {
                passwordView.setError(getString(R.string.bv));
                passwordView.requestFocus();
            }
        }

        /**
         * The two-second sleep runs on the background thread; an interruption gives false. The
         * first entry whose email part equals the input decides the result by comparing the
         * password part.
         */
        private Boolean authenticate() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            for (String credential : DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(email))
                    return pieces[1].equals(password);
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            loginTask = null;
            showProgress(false);
        }
    }
}
