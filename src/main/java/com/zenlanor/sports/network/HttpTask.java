/*
 * Sends one HTTP request on a background thread and passes a Bundle to the ResultListener on the
 * main thread. The request comes from the url, method and data extras of the first Intent given to
 * execute. The Bundle always holds success, result and message. For a 2xx status, result carries
 * the body. Otherwise, or on any exception, result is null and message is "Network Error".
 */
package com.zenlanor.sports.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Iterator;

import org.json.JSONObject;

public class HttpTask extends AsyncTask {

    private ResultListener listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return doRequest((Intent) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the main thread, so the listener may update views directly.
        listener.onResult((Bundle) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public HttpTask(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first intent is read. GET is the default method, and POST data must be a JSON
     * object whose keys become form fields.
     */
    private static Bundle doRequest(Intent... intents) {
        Intent intent = intents[0];
        String url = intent.getStringExtra("url");
        String method = intent.getStringExtra("method");
        String data = intent.getStringExtra("data");
        if (method == null || method.isEmpty()) {
            method = "GET";
        }
        OkHttpClient client = new OkHttpClient();
        Request request = null;
        if (method.equals("GET")) {
            request = new Request.Builder().addHeader("Content-Encoding", "gzip").url(url).build();
        } else if (method.equals("POST")) {
            try {
                JSONObject json = new JSONObject(data);
                FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
                Iterator<String> itr = json.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    String value = json.getString(key);
                    bodyBuilder.add(key, value);
                }
                request = new Request.Builder().addHeader("Content-Encoding", "gzip").url(url).method("POST", bodyBuilder.build()).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        try {
            Response response = client.newCall(request).execute();
            // The body is read before the status is checked. Example: a 404 reply sets success
            // false and result null, and the body is dropped.
            String result = response.body().string();
            if (response.code() >= 200 && response.code() < 300) {
                bundle.putBoolean("success", true);
                bundle.putString("result", result);
                bundle.putString("message", "Success");
            } else {
                bundle.putBoolean("success", false);
                bundle.putString("result", null);
                bundle.putString("message", "Network Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putBoolean("success", false);
            bundle.putString("result", null);
            bundle.putString("message", "Network Error");
        }
        return bundle;
    }
}
