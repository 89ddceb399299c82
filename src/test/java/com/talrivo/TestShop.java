package com.talrivo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Starts the shop server's stand-in in-process on a free port and points Util.srvpath at it. */
public final class TestShop {
    private static ShopServer server;

    private TestShop() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = ShopServer.start(0);
        }
        Util.srvpath = "http://127.0.0.1:" + server.port() + "/";
    }

    /** Idles the main looper (where Volley answers arrive) until done is true, or fails after 20 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
