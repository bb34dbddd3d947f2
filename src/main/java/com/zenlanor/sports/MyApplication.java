/*
 * Stores the application context in a static field during onCreate so other classes can reach it
 * through getContext, which returns null until onCreate has run, then starts Flurry analytics with
 * logging enabled.
 */
package com.zenlanor.sports;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // configure Flurry
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
    }
    public static Context getContext() {
        return context;
    }
}
