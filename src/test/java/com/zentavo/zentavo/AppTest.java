package com.zentavo.zentavo;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.Server;
import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server replacement runs in-process once per JVM and the app is
 * pointed at it; users sign up and in through LoginActivity as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final Server server;
    private static final AtomicInteger users = new AtomicInteger();

    static {
        try {
            server = Server.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("zentavo.site_url", "http://127.0.0.1:" + server.port() + "/");
    }

    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    /** Runs the main looper until the condition holds: requests answer from a pool thread. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the given one started, waiting for it. */
    static Intent nextStarted(Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
    }

    /** Clicks the view whose android:onClick names the handler. */
    static void clickOn(Activity a, String handler) {
        View v = withHandler(a.getWindow().getDecorView(), handler);
        assertTrue(handler, v != null && v.performClick());
    }

    private static View withHandler(View v, String handler) {
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        Object l = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        if (l != null && l.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && handler.equals(ReflectionHelpers.getField(l, "mMethodName"))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withHandler(((ViewGroup) v).getChildAt(i), handler);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user the server knows, who has been through the wizard, signed in through the app. */
    static JsonObject signIn() {
        JsonObject user = newUser();
        signIn(user);
        return user;
    }

    /** A user with a Tulasi plan (premium) that runs a month yet, signed in through the app. */
    static JsonObject signInPremium() {
        JsonObject user = newUser();
        JsonObject plan = new JsonObject();
        plan.addProperty("user_id", Store.str(user, "id"));
        plan.addProperty("tulasi", "0");
        plan.addProperty("end_date", LocalDate.now().plusMonths(1).toString());
        synchronized (server.store) {
            server.store.table("tulasi_subscriptions").add(plan);
        }
        signIn(user);
        return user;
    }

    /** The user of signIn, not signed in yet. */
    static JsonObject newUser() {
        JsonObject user;
        synchronized (server.store) {
            int n = users.incrementAndGet();
            user = server.store.addUser("User " + n, "user" + n + "@example.com", "secret" + n);
            user.addProperty("rgs_age", "1990-02-14");
            user.addProperty("rgs_wt", "160");
            user.addProperty("rgs_ht", "175");
            user.addProperty("rgs_waist", "32");
            user.addProperty("rgs_foodtype", "2");
            user.addProperty("wizard_done", "1");
        }
        return user;
    }

    /** Signs a user the server knows in through LoginActivity; storage then holds that session. */
    static void signIn(JsonObject user) {
        new TLStorage(RuntimeEnvironment.getApplication()).clearStorageData(); // the dashboard's sign-out
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, Store.str(user, "email"));
        type(login, R.id.password, Store.str(user, "password"));
        click(login, R.id.btnLogin);
        nextStarted(login);
    }

    /** A request to the server replacement, as the app (of another user) would send it. */
    static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = con.getInputStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
