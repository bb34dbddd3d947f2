package com.zenlanor.sports.util;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

/**
 * Asks the server for the newest app version and compares it with the installed one.
 */
public final class AppUpdater {

    /**
     * The "data" object of the version reply (name, des, url, code, min_code), or null on any
     * failure. Runs the request on the calling thread.
     */
    public static JSONObject fetchUpdateInfo() {
        try {
            Request request = new Request.Builder().addHeader("Content-Encoding", "gzip").url(UrlBuilder.buildVersionUrl()).build();
            // execute() blocks; on Android's main thread it throws, and the catch turns that into
            // null.
            String body = new OkHttpClient().newCall(request).execute().body().string();
            return new JSONObject(body).getJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 when the installed version is current, 2 when it is below min_code (the update is
     * required), otherwise 1.
     */
    public static int getUpdateStatus(Context context, JSONObject info) {
        int installed;
        try {
            // A failed lookup reports 0, as if the app were current.
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
        // info must not be null. A missing "code" counts as 0. With installed 12 and code 15,
        // min_code 13 gives 2 and min_code 10 gives 1.
        if (installed >= info.optInt("code", 0)) {
            return 0;
        }
        return installed < info.optInt("min_code", 0) ? 2 : 1;
    }
}
