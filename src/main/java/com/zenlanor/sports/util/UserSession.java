/*
 * Keeps login and preference values for the user in SharedPreferences behind one shared instance.
 * create sets which preferences back it, but only if no instance exists yet; getInstance otherwise
 * creates one over the private userprofile file from the application context. Setters write with
 * commit, the two clear methods with apply. A session counts as logged in when the stored token is
 * non-empty.
 */
package com.zenlanor.sports.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.sports.MyApplication;

import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Stores user login data
 */
public final class UserSession {
    public SharedPreferences prefs = null;

    private UserSession(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private static UserSession instance = null;

    /**
     * The prefs argument is ignored once an instance exists, whether made here or by getInstance.
     */
    public static UserSession create(SharedPreferences prefs) {
        if (instance == null)
            instance = new UserSession(prefs);

        return instance;
    }

    public static UserSession getInstance() {
        if (instance == null) {
            SharedPreferences p = MyApplication.getContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
            instance = new UserSession(p);
        }

        return instance;
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void setToken(String token) {
        // commit writes to storage before returning.
        prefs.edit().putString("token", token).commit();
    }

    public void setUserType(String userType) {
        prefs.edit().putString("userType", userType).commit();
    }

    private String getUserType() {
        return prefs.getString("userType", "");
    }

    public void setExpireTime(String expireTime) {
        prefs.edit().putString("expireTime", expireTime).commit();
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).commit();
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public void setLanguageId(String languageId) {
        prefs.edit().putString("languageID", languageId).commit();
    }

    /**
     * A stored id is returned as it is. Otherwise one is derived from the device locale on each
     * call, without saving it: for example zh with country TW gives 2, zh with CN gives 10, and a
     * language with no case, such as fr, keeps default_language_id.
     */
    public String getLanguageId() {
        String lid = prefs.getString("languageID", "");
        if (lid.isEmpty()) {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            lid = AppSettings.getProperties().getProperty("default_language_id");

            switch (language) {
                case "zh":
                    if ("HK".equals(country) || "TW".equals(country) || "MO".equals(country)) {
                        lid = "2";
                    } else {
                        lid = "10";
                    }
                    break;
                case "en":
                    lid = "1";
                    break;
                // An empty device language gives an empty id, which then goes through the same
                // site check.
                case "":
                    lid = "";
                    break;
                case "es":
                    lid = "3";
                    break;
                case "it":
                    lid = "5";
                    break;
                case "da":
                    lid = "7";
                    break;
                case "sv":
                    lid = "8";
                    break;
                case "nb":
                case "nn":
                case "no":
                    lid = "9";
                    break;
                case "bg":
                    lid = "19";
                    break;
                case "el":
                    lid = "20";
                    break;
                case "pl":
                    lid = "21";
                    break;
                case "pt":
                    lid = "22";
                    break;
                case "ro":
                    lid = "23";
                    break;
                case "cs":
                    lid = "24";
                    break;
                case "hu":
                    lid = "25";
                    break;
                case "sk":
                    lid = "26";
                    break;
            }

            // A derived id not among the ids for the configured site is replaced by
            // default_language_id.
            if (LanguageUtil.indexOf(LanguageUtil.languageIdsFor(AppSettings.getProperties().getProperty("site")),lid) == -1) {
                lid = AppSettings.getProperties().getProperty("default_language_id");
            }
        }

        return lid;
    }

    /**
     * Maps to 10 when the language id is 2 or 10 and to 1 for any other id, for example 3 gives 1.
     */
    public static String getSiteLanguageId() {
        String lid = getInstance().getLanguageId();
        if (!lid.equals("2") && !lid.equals("10"))
            return "1";

        return "10";
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    // 得到用以显示的本地时间
    public String getLocalExpireTime() {
        String result = "";
        try {
            String timeZoneID = TimeZone.getDefault().getID();

            String expireTimeStr = prefs.getString("expireTime", "");
            // 按新加坡时区解析，再转换到本地时区
            DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(expireTimeStr);
            // withZoneRetainFields keeps the clock fields and only assigns the zone; withZone then
            // keeps the instant, so on a UTC device the time shows 8 hours earlier.
            dateTime = dateTime.withZoneRetainFields(DateTimeZone.forID("Asia/Singapore"));
            dateTime = dateTime.withZone(DateTimeZone.forID(timeZoneID));

            result = dateTime.toString("yyyy-MM-dd HH:mm:ss");
        } catch (IllegalArgumentException e) {
        }

        return result;
    }

    public boolean isPremium() {
        // userType must be a number of at least 2; empty or absent gives false, and a non-numeric
        // value throws NumberFormatException.
        return getUserType() != null && !getUserType().isEmpty() && Integer.parseInt(getUserType()) >= 2;
    }

    public boolean isLoggedIn() {
        return getToken() != null && !getToken().isEmpty();
    }

    public void setUsername(String username) {
        prefs.edit().putString("username", username).commit();
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public int getMatchRefreshSeconds() {
        // Falls back to 20 seconds when nothing is stored; no method here writes this key.
        return prefs.getInt("match_detail_refresh_seconds", 20);
    }

    public void clearLeagueCache() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("league_popular");
        editor.remove("league_popular_last_udpate");
        editor.apply();
    }

    public void clearSession() {
        // username, languageID and the league cache keys survive a logout.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("token");
        editor.remove("userType");
        editor.remove("expireTime");
        editor.remove("email");
        editor.remove("profileLastUpdateTime");
        editor.apply();
    }
}
