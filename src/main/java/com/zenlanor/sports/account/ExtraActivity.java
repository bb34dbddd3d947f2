/*
 * Offers two membership purchase options. Each button stores its option name in purchaseOption and
 * opens a payment dialog. In that dialog, the first choice builds a query string with the option
 * and the session token, encrypts it with AesEncryptor, and opens the resulting page through a
 * browser chooser. The second choice shows another dialog layout. Any tap in the payment dialog
 * first writes a preference value.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AesEncryptor;
import com.zenlanor.sports.util.UserSession;

public class ExtraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onClick just before showPurchaseDialog, so the payment listener reads the option of
     * the button pressed last.
     */
    private String purchaseOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        findViewById(R.id.jo).setOnClickListener(this);
        findViewById(R.id.jr).setOnClickListener(this);
    }

    private void showPurchaseDialog() {
        View paymentDialog = getLayoutInflater().inflate(R.layout.b1, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(paymentDialog)
                .show();
        // The option views are looked up on the dialog after show() and share one listener, which
        // tells them apart by id.
        dialog.findViewById(R.id.l1).setOnClickListener(paymentListener);
        dialog.findViewById(R.id.l2).setOnClickListener(paymentListener);
    }

    private View.OnClickListener paymentListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Stores "10" under payment_click_time_refresh_count with commit(), which writes
            // synchronously before either option is handled.
            UserSession.getInstance().prefs.edit().putString("payment_click_time_refresh_count", "10").commit();
            switch (v.getId()) {

                case R.id.l1:
                    UserSession.getInstance().getToken();
                    // Fills the option and the token into a fixed query string with %s; the result
                    // is encrypted as a whole.
                    String param = String.format("type=buy_membership&payment_method=paypal&purchase_option=%s&token=%s", purchaseOption, UserSession.getInstance().getToken());
                    String encryptedUrl = null;
                    try {
                        encryptedUrl = new AesEncryptor().encrypt(param);
                        // Uri.encode makes the encrypted text safe to use as the value of the
                        // penguin query parameter.
                        String url = "https://www.match-portal.example/user/topup_mobile?penguin=" + Uri.encode(encryptedUrl);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Any exception from encrypting or launching is only printed, so the tap
                        // then has no visible effect.
                        startActivity(Intent.createChooser(intent, "choose browser for PayPal page"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.l2:
                    new AlertDialog.Builder(ExtraActivity.this)
                            .setView(getLayoutInflater().inflate(R.layout.b4, null))
                            .show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jo:
                purchaseOption = "1dayvip";
                showPurchaseDialog();
                break;

            case R.id.jr:
                purchaseOption = "30dayvip";
                showPurchaseDialog();
                break;
        }
    }
}
