/*
 * Sends an HTTP request built from the intent extras url, method and data on the IntentService
 * worker thread. The response body is read and thrown away, so callers get no result. The method
 * defaults to GET. POST turns the JSON object in data into form fields.
 */
package com.zenlanor.sports.network;

import android.app.IntentService;
import android.content.Intent;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.Iterator;

import org.json.JSONObject;

public class HttpIntentService extends IntentService {

    public HttpIntentService() {
        super("HttpIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        String data = intent.getStringExtra("data");
        if (method == null || method.isEmpty()) {
            method = "GET";
        }
        OkHttpClient client = new OkHttpClient();
        Request request = null;
        // Any method other than GET or POST, or a POST whose data fails to parse, leaves request
        // null.
        if (method.equals("GET")) {
            request = new Request.Builder().addHeader("Content-Encoding", "gzip").url(url).build();
        } else if (method.equals("POST")) {
            try {
                JSONObject json = new JSONObject(data);
                FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
                Iterator<String> itr = json.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    // getString turns numbers and nested values into their string form, so every
                    // field is sent as text.
                    String value = json.getString(key);
                    bodyBuilder.add(key, value);
                }
                request = new Request.Builder().addHeader("Content-Encoding", "gzip").url(url).method("POST", bodyBuilder.build()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The body is read in full and discarded; any failure is only logged.
            client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
