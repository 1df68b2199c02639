package com.dralavo.aceablede_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Test helper: starts the backend stand-in (stubs.backend.BackendServer, which stands in for the app's backend server)
 * and waits for work that calls back on the main looper.
 */
public final class TestServer {

    private static final int PORT = 8765;

    private TestServer() {
    }

    /** Starts the stand-in once per JVM, reseeds it, and keeps Branch from reaching its server. */
    public static void start() {
        io.branch.referral.Branch.expectDelayedSessionInitialization(true);
        BackendServer.start(PORT).reset();
    }

    /** The running stand-in. */
    public static BackendServer backend() {
        return BackendServer.start(PORT);
    }

    /** Idles the main looper until the condition holds; fails after about 10 seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Condition not met within 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
