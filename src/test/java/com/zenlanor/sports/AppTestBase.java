package com.zenlanor.sports;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import apiserver.ApiServer;

import com.zenlanor.sports.common.FilterHolder;
import com.zenlanor.sports.common.ItemCache;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric against the stand-in API server, which each test class starts
 * on the port setting.properties names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {
    protected static ApiServer server;

    /**
     * Started from the first test rather than @BeforeClass, so that its TLS classes are set up
     * after Robolectric has installed its security provider.
     */
    @AfterClass
    public static void stopServer() {
        // The server is stopped per class, so the next class's first test starts a new one.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The app keeps singletons in static fields; each test starts from a fresh application. */
    @Before
    public void setUpApp() throws Exception {
        // server is static, so the first test of each class starts it and later tests reuse it.
        if (server == null) {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        }
        // Field names are looked up by string; renaming one makes getDeclaredField throw
        // NoSuchFieldException in every test.
        clear(UserSession.class, "instance");
        clear(FilterHolder.class, "instance");
        clear(ItemCache.class, "instance");
        clear(AppSettings.class, "properties");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds; requests run
     * on real background threads meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 20 s of wall clock; fail() throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Advancing the looper clock fires delayed posts, and the real sleep gives background
            // threads time to deliver. A 3 s delay needs 30 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Logs in on the server as the app's login screen does and stores the session it returns. */
    public static void loginAs(String username, String password) throws Exception {
        // Signed like the app's urls, but without the u parameter.
        Uri.Builder url = new Uri.Builder().scheme("https").authority(AppSettings.getProperties().getProperty("api_url"))
                .appendPath("m1").appendPath("user").appendPath("login");
        Request request = new Request.Builder().url(UrlBuilder.signUrl(url))
                .post(new FormEncodingBuilder().add("username", username).add("password", password).build()).build();
        // Every field read below must be in the reply; a missing one throws JSONException and
        // fails the caller.
        JSONObject data = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
        UserSession session = UserSession.getInstance();
        session.setToken(data.getString("m_token"));
        session.setUsername(data.getString("username"));
        session.setExpireTime(data.getString("expire_time"));
        session.setUserType(data.getString("user_type"));
        session.setLanguageId(data.getString("language_id"));
        session.setEmail(data.getString("email"));
    }

    /** Holds back the requests made from now on, which run one after another, until counted down. */
    public static CountDownLatch holdRequests() {
        CountDownLatch latch = new CountDownLatch(1);
        // AsyncTask.execute uses one serial executor, so later tasks queue behind this one.
        // Without countDown() they stall and waitFor times out.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return latch;
    }

    /** Waits until the requests made so far have ended and their replies have been handled. */
    public static void waitForRequests() {
        // An array so the anonymous task can set it.
        boolean[] done = {false};
        // Queued behind the earlier tasks, its onPostExecute is posted after theirs, so by the
        // time it runs their replies have been handled. This covers only tasks started with
        // AsyncTask.execute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        waitFor("the requests made so far", () -> done[0]);
    }
}
