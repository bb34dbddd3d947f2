/*
 * Checks for a newer app release on a background thread and runs the update prompt and download on
 * the thread that constructed the checker. run() fetches the update JSON unless info was preset,
 * then posts it to resultHandler, which decides whether to show an update dialog. Accepting the
 * dialog starts a DownloadThread that is handed progressHandler; that handler shows a progress bar
 * and then opens the package installer. An optional listener Handler receives what codes 1 (fetch
 * done), 2 (no update) and 3 (alerting done). Both handlers are created when the object is built,
 * so it has to be constructed on a thread with a Looper.
 */
package com.zenlanor.sports.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zenlanor.sports.network.DownloadThread;
import com.zenlanor.sports.util.AppUpdater;
import com.zenlanor.sports.util.UserSession;
import com.zenlanor.sports.totalscore.R;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

// update checker
public final class UpdateChecker extends Thread {
    private String url;
    private String apkPath;
    private ProgressDialog progressDialog;
    private android.content.Context context;
    /**
     * When false, an optional version already offered within the last three days is skipped; when
     * true, that recency check is bypassed.
     */
    private boolean silent;
    /**
     * Preset this to reuse update data and skip the network fetch in run().
     */
    public JSONObject info;
    public android.os.Handler listener;

    public UpdateChecker(android.content.Context context, boolean silent) {
        this.context = context;
        this.silent = silent;
    }

    @Override
    public final void run() {
        // If fetching throws, the exception is only printed: nothing is posted to resultHandler
        // and the listener gets no message.
        try {
            if (this.info == null)
                this.info = AppUpdater.fetchUpdateInfo();

            final Message msg = new Message();
            msg.obj = this.info;
            // Posting to resultHandler moves the dialog work off this background thread and onto
            // the handler's thread.
            this.resultHandler.sendMessage(msg);

            if (this.listener != null) {
                final Message msg2 = new Message();
                msg2.what = 1; // finish checking
                this.listener.sendMessage(msg2);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private android.os.Handler resultHandler = new android.os.Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            final JSONObject obj = (JSONObject) msg.obj;
            if (obj != null) {
                // A code above 0 means an update is offered. Code 1 gets a cancelable prompt, and
                // code 2 gets one that the back key and outside touches cannot close.
                final int code = AppUpdater.getUpdateStatus(UpdateChecker.this.context, obj);
                String name = null;
                String desc = null;
                UpdateChecker.this.url = null;
                // apkPath is rebuilt from the string resource on every message, so the version
                // suffix below is never appended twice.
                UpdateChecker.this.apkPath = UpdateChecker.this.context.getString(R.string.b4);

                if (code > 0) {

                    try {
                        name = obj.getString("name");
                        desc = obj.getString("des");
                        UpdateChecker.this.url = obj.getString("url");
                        // Dots in the version name become underscores; for example, name "2.1.0"
                        // gives a path ending in 2_1_0.apk.
                        UpdateChecker.this.apkPath += (name.replaceAll("\\.", "_") + ".apk");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }

                    // A missing name, des or url key leaves that value null, which skips the
                    // dialog and falls through to the final what=3 message.
                    if (name != null && desc != null) {
                        if (UpdateChecker.this.url != null) {
                            if (!UpdateChecker.this.silent) {
                                // automatic check: skip a version already offered recently
                                final String lastUpdateVersion = UserSession.getInstance().prefs.getString("last_check_version", null);
                                final String lastUpdateTime = UserSession.getInstance().prefs.getString("last_check_version_time", null);

                                // The stored version must equal this one, and its timestamp must
                                // be at most three days away in either direction. For example, an
                                // offer made two days ago gives 2 and counts as recent, while one
                                // made four days ago gives 4 and prompts again.
                                if ((lastUpdateVersion != null && lastUpdateVersion.equals(name)) &&
                                        Math.abs(Days.daysBetween(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(lastUpdateTime), DateTime.now()).getDays()) <= 3) {

                                    // same version offered within the last three days
                                    if (code == 1) {
                                        // Only an optional update is suppressed here; a code 2
                                        // update still reaches the dialog. The early return also
                                        // skips saving the time, so the three-day window keeps
                                        // counting from the first offer.
                                        if (UpdateChecker.this.listener != null) {
                                            final Message msg2 = new Message();
                                            msg2.what = 3; // finish alerting
                                            UpdateChecker.this.listener.sendMessage(msg2);
                                        }
                                        return;
                                    }
                                }
                            }

                            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UpdateChecker.this.context);
                            alertBuilder.setIcon(R.drawable.et); // customize system icon
                            final ApplicationInfo appInfo = UpdateChecker.this.context.getApplicationInfo();
                            alertBuilder.setTitle(UpdateChecker.this.context.getString(appInfo.labelRes) + " " + name);

                            final String text = UpdateChecker.this.context.getString(R.string.bp);
                            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    // The download starts only when external storage is mounted;
                                    // otherwise a toast is shown and nothing is fetched.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        new DownloadThread(UpdateChecker.this.progressHandler,
                                                UpdateChecker.this.url, "download", UpdateChecker.this.apkPath).start();
                                    } else {
                                        Toast.makeText(UpdateChecker.this.context, "SD card not found", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                            alertBuilder.setPositiveButton(text, clickListener);

                            if (code == 1) {
                                alertBuilder.setMessage(desc);
                                final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                    // click cancel
                                    @Override
                                    public final void onClick(final DialogInterface dialog, final int which) {
                                    }
                                };
                                // AlertDialog closes on any button click, so this empty listener
                                // simply closes the prompt.
                                alertBuilder.setNegativeButton("Cancel", cancelListener);
                            } else if (code == 2) {
                                // required update
                                alertBuilder.setMessage(UpdateChecker.this.context.getString(R.string.fx) + "\n\n" + desc);
                                // Because the prompt cannot be cancelled, the download button is
                                // its only action.
                                alertBuilder.setCancelable(false);
                            }

                            // remember the version and time
                            UserSession.getInstance().prefs.edit().putString("last_check_version", name).commit();
                            // Both values are saved before showing the dialog so the next
                            // non-silent check can apply the three-day window; the time format
                            // must match the parse pattern used above.
                            UserSession.getInstance().prefs.edit().putString("last_check_version_time", DateTime.now().toString("yyyy-MM-dd HH:mm:ss")).commit();

                            alertBuilder.create().show();
                            // Returning here means the listener gets no what=3 after a dialog is
                            // shown. It gets what=3 only on the recent-skip, no-update, null-data
                            // and missing-field paths.
                            return;
                        }
                    }
                } else { // no more update
                    // With no update, the listener gets 2 and then, by falling through, 3 as well.
                    if (UpdateChecker.this.listener != null) {
                        final Message msg2 = new Message();
                        msg2.what = 2; // no more update
                        UpdateChecker.this.listener.sendMessage(msg2);
                    }
                }
            }

            if (UpdateChecker.this.listener != null) {
                final Message msg2 = new Message();
                msg2.what = 3; // finish alerting
                UpdateChecker.this.listener.sendMessage(msg2);
            }
        }
    };

    private android.os.Handler progressHandler = new android.os.Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            // Messages must start with 0, because codes 1 and 99 use progressDialog and only case
            // 0 creates it.
            switch (msg.what) {
                case 0: // start
                    UpdateChecker.this.progressDialog = new ProgressDialog(UpdateChecker.this.context);
                    UpdateChecker.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // progress bar
                    UpdateChecker.this.progressDialog.setTitle("Downloading...");
                    UpdateChecker.this.progressDialog.setMessage("wait...");
                    UpdateChecker.this.progressDialog.setProgress(0);
                    // arg1 of the start message carries the maximum, and arg2 of each change
                    // message carries the current progress.
                    UpdateChecker.this.progressDialog.setMax(msg.arg1);
                    UpdateChecker.this.progressDialog.show();
                    break;

                case 1: // change
                    UpdateChecker.this.progressDialog.setProgress(msg.arg2);
                    break;

                case 99: // finish downloading; obj holds the file path
                    UpdateChecker.this.progressDialog.dismiss();
                    final File file = new File((String) msg.obj);
                    if (file.exists()) {
                        final Intent it = new Intent(Intent.ACTION_VIEW);

                        it.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                        UpdateChecker.this.context.startActivity(it);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
