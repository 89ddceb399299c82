package com.talrivo;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/** What the screen tests share: the stand-in, HomeActivity as the launcher starts it, the drawer. */
public abstract class ShopTestBase {
    protected HomeActivity activity;

    @Before
    public void startShop() throws Exception {
        TestShop.start();
    }

    /** Launches HomeActivity; signedIn first stores the stand-in's sample member as a login does. */
    protected HomeActivity launch(boolean signedIn) {
        if (signedIn) {
            new localDb(RuntimeEnvironment.getApplication()).InsertMember("demo@example.com", "demo123",
                    "Demo Customer", "9876543210", "12 Sample Street, Springfield");
        }
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return activity;
    }

    /** Launches HomeActivity and idles until its home grid shows what its downloads brought. */
    protected void launchHome(boolean signedIn) throws Exception {
        launch(signedIn);
        final AdapterView<?> home = (AdapterView<?>) activity.findViewById(R.id.albumGrid);
        idleUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
    }

    /** Taps the drawer entry with this label. */
    protected void openDrawer(String label) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        TestShop.idleUntil(done);
    }

    protected static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Holds the app's requests back, as a slow network does, until answer lets them go. */
    protected static void holdAnswers() {
        AppController.getInstance().getRequestQueue().stop();
    }

    /** Lets the held requests go and idles until the one whose URL has this part is answered. */
    protected static void answer(String part) throws Exception {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        boolean[] done = {false};
        queue.addRequestFinishedListener(r -> done[0] |= r.getUrl().contains(part));
        queue.start();
        idleUntil(() -> done[0]);
    }

    /** Points the app at a server that answers every call with body, a reply it cannot read; close goes back to the stand-in. */
    protected static AutoCloseable unreadableServer(String body) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        Util.srvpath = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        return () -> {
            s.stop(0);
            TestShop.start();
        };
    }

    /** What the stand-in answers to a GET of query, as a user's later visit would see it. */
    protected static JSONArray server(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Util.srvpath + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    /** The message of the latest shown dialog that has R.id.msg (R.layout.erdialog; progress dialogs are skipped). */
    protected static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View msg = shown.get(i).findViewById(R.id.msg);
            if (msg instanceof TextView) {
                return ((TextView) msg).getText().toString();
            }
        }
        return null;
    }
}
