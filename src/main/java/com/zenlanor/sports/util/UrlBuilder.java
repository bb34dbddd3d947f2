package com.zenlanor.sports.util;

import android.net.Uri;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the API urls. Every API url carries the user token as "u" and is signed last.
 */
public final class UrlBuilder {

    private static Uri.Builder api(String... path) {
        // appendPath encodes each segment, so an id containing "/" stays one segment.
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(AppSettings.getProperties().getProperty("api_url"));
        for (String segment : path) {
            builder.appendPath(segment);
        }
        return builder;
    }

    private static String withUser(Uri.Builder builder) {
        // Added before ts and sign, so the token is part of the signed query.
        builder.appendQueryParameter("u", UserSession.getInstance().getToken());
        return signUrl(builder);
    }

    /**
     * Appends ts (epoch seconds) and then sign, the hex HMAC-SHA256 of "path?query" under the
     * api_secret setting, so the server can tell the url was built here and not changed.
     */
    public static String signUrl(Uri.Builder builder) {
        // Appended before build(), so ts is covered by the signature too.
        builder.appendQueryParameter("ts", String.valueOf(System.currentTimeMillis() / 1000));
        Uri uri = builder.build();
        // For the version url this is "/m1/version?type=and&ts=T", where T is the ts value.
        String message = uri.getEncodedPath() + "?" + uri.getEncodedQuery();
        // If anything here throws, the url is returned with ts but without sign.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AppSettings.getProperties().getProperty("api_secret", "").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so 32 bytes give 64 characters.
                sign.append(String.format("%02x", b));
            }
            builder.appendQueryParameter("sign", sign.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built again so the url includes sign.
        return builder.build().toString();
    }

    public static String buildMatchViewUrl(String id, boolean withHistory, long refreshTime) {
        return withUser(api("m1", "match", "view", id)
                .appendQueryParameter("history", withHistory ? "1" : "0")
                .appendQueryParameter("time", String.valueOf(refreshTime)));
    }

    public static String buildLikeUrl(String id, String state) {
        return withUser(api("m1", "match", "like", id).appendQueryParameter("state", state));
    }

    public static String buildRemarksUrl(String id) {
        return withUser(api("m1", "match", "remarks", id));
    }

    public static String buildScheduleUrl(String leagueId, int page) {
        return withUser(api("m1", "league", "schedule", leagueId).appendQueryParameter("page", String.valueOf(page)));
    }

    public static String buildTableUrl(String leagueId, String type) {
        return withUser(api("m1", "league", "table", leagueId).appendQueryParameter("type", type));
    }

    public static String buildProfileUrl() {
        return withUser(api("m1", "user", "profile"));
    }

    /**
     * The comments page on the web host, in the site language; pages are not signed.
     */
    public static String buildCommentsUrl() {
        // The host comes from the "url" setting, not api_url; u and lang go out unsigned and
        // without ts.
        return new Uri.Builder().scheme("https").authority(AppSettings.getProperties().getProperty("url"))
                .appendPath("page").appendPath("comments_m")
                .appendQueryParameter("u", UserSession.getInstance().getToken())
                .appendQueryParameter("lang", UserSession.getSiteLanguageId())
                .build().toString();
    }

    /**
     * The update info url (version check); it carries no user.
     */
    static String buildVersionUrl() {
        // Package-private, for AppUpdater; it has no u parameter.
        return signUrl(api("m1", "version").appendQueryParameter("type", "and"));
    }
}
