package com.dralavo.aceablede_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.core.AceCallback;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.backend.BackendServer;

/**
 * Test helper: starts the backend stand-in (stubs.backend.BackendServer, which stands in for the app's backend server)
 * and waits for work that calls back on the main looper.
 */
public final class TestServer {

    /**
     * All tests share this port because BackendServer.start keeps a single server per JVM.
     */
    private static final int PORT = 8765;

    private TestServer() {
    }

    /** Starts the stand-in once per JVM, reseeds it, and keeps Branch from reaching its server. */
    public static void start() {
        io.branch.referral.Branch.expectDelayedSessionInitialization(true);
        // reset reseeds the data and also drops every session; DashboardActivityTest relies on
        // this to make the server refuse.
        BackendServer.start(PORT).reset();
    }

    /** The running stand-in. */
    public static BackendServer backend() {
        return BackendServer.start(PORT);
    }

    /** What a manager request called back with. */
    public static final class Reply {
        public boolean value;
        public String error;
        /**
         * mDone marks the reply because value is false both before the callback and after a
         * failure.
         */
        boolean mDone;
    }

    /** Runs a manager request (given its callback) and waits until it calls back. */
    public static Reply call(Consumer<AceCallback<Boolean>> request) {
        Reply reply = new Reply();
        request.accept(new AceCallback<Boolean>() {
            @Override
            protected void onInvoke(Boolean retval, String error) {
                reply.value = retval;
                reply.error = error;
                reply.mDone = true;
            }
        });
        // The callback arrives through the main looper, so it runs only while await idles the
        // looper.
        await(() -> reply.mDone);
        return reply;
    }

    /** Signs a seeded account in (password "password123") through UserManager; fails when refused. */
    public static void signIn(String email) {
        Reply reply = call(cb -> UserManager.getInstance().requestSignin(email, "password123", cb));
        if (!reply.value) throw new AssertionError("Sign-in of " + email + " refused: " + reply.error);
    }

    /** Idles the main looper until the condition holds; fails after about 10 seconds. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock time is used, not looper time, because the server answers from other threads
        // in real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs only what is due now. Delayed posts still need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Condition not met within 10 s");
            try {
                // The short sleep gives the request threads time to answer between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request to path is on its way, its answer posted to the main looper. */
    public static void awaitRequestEnded(String path) {
        // Request threads are named "ApiRequest " plus the path. When none is left, the answer has
        // been posted.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ApiRequest " + path)));
    }

    /** The first view under view that shows exactly this text, or null. */
    public static View find(View view, String text) {
        // Compares the full text, so partial matches are not found.
        if ((view instanceof TextView) && ((TextView) view).getText().toString().equals(text)) return view;
        // Depth first, so the first match in child order wins.
        for (int i = 0; (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until activity starts another one, checks that it is activityClass and returns its intent. */
    public static Intent awaitStarted(Activity activity, Class<?> activityClass) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a second call waits for a later
        // start.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Compared by class name because the intent holds a component name, not a class.
        assertEquals(activityClass.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
