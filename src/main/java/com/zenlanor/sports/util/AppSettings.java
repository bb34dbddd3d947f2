/*
 * Reads key/value settings from the setting.properties asset into one static Properties shared by
 * the app; getProperties loads them on first use through the application context if loadProperties
 * was never called.
 */
package com.zenlanor.sports.util;

import android.content.res.AssetManager;

import com.zenlanor.sports.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AppSettings {
    public static String baseUrl = "";

    private static Properties properties;
    public static void loadProperties(AssetManager assetManager){
        properties = new Properties();
        try {
            InputStream inputStream = assetManager.open("setting.properties");
            getProperties().load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // A failed read is only logged; properties stays set, so getProperties does not retry
            // and lookups return null.
            e.printStackTrace();
        }
    }
    public static Properties getProperties(){
        if (properties == null){
            loadProperties(MyApplication.getContext().getAssets());
        }
        return properties;
    }
}
