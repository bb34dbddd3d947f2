package com.zenlanor.sports.account;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens; the AppCompat theme and dialogs come from AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
