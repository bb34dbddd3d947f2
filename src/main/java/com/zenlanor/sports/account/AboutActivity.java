/*
 * Shows an about screen with a "Powered by" line and the installed version name, and lets the user
 * start an update check. onCreate wires two clickable views to onClick and builds one
 * LoadingBuilder that onClick reuses. A click on the cz view shows that builder's dialog, starts
 * an UpdateChecker and gives it a Handler. That Handler dismisses the dialog on message code 1 and
 * shows a toast on code 2.
 */
package com.zenlanor.sports.account;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.common.LoadingDialog;
import com.zenlanor.sports.common.UpdateChecker;
import com.zenlanor.sports.totalscore.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Built once in onCreate and shared by every update check, so the dialog that message 1
     * dismisses comes from this builder.
     */
    private LoadingDialog.LoadingBuilder loadingDialog;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);

        findViewById(R.id.cw).setOnClickListener(this);
        findViewById(R.id.cz).setOnClickListener(this);

        TextView poweredBy = (TextView) findViewById(R.id.d1);
        poweredBy.setText("Powered by " + getString(R.string.ax));

        loadingDialog = new LoadingDialog.LoadingBuilder(this);

        PackageManager manager = this.getPackageManager();
        try
        {
            // Flags 0 asks for the basic package info only; if the lookup throws, the version view
            // keeps whatever text the layout gives it.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            TextView versionNameText = (TextView) findViewById(R.id.cy);
            versionNameText.setText(info.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cw:
                finish();
                break;

            case R.id.cz:
                loadingDialog.create().show();
                UpdateChecker updateChecker = new UpdateChecker(this, true);
                // The no-argument Handler binds to the looper of the thread running onClick, the
                // main thread, so the dialog and toast are touched on the UI thread.
                updateChecker.listener = new Handler()
                {
                    @Override public final void handleMessage(Message msg)
                    {
                        if (msg.what == 1)
                        {
                            // Code 1 only dismisses the dialog; code 2 shows a toast without
                            // dismissing it, and any other code is ignored.
                            loadingDialog.dismiss();
                        }
                        else if (msg.what == 2)
                        {
                            Toast.makeText(AboutActivity.this, R.string.b2, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // The listener is assigned before start so the checker already holds it when it
                // reports.
                updateChecker.start();
                break;
        }
    }
}
