package com.dalvitor.dalvitor_mobile_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;

import org.robolectric.Robolectric;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Starts the server stand-in and the app as a user would, and lets the screen settle. */
public final class AppRun {
    public static final int PORT = 18080;

    private AppRun() {
    }

    public static StandInServer startServer() throws Exception {
        return StandInServer.start(PORT);
    }

    public static MainActivity launch() throws Exception {
        // ButterKnife turns clicks back on through the main looper; a test that ended before that
        // ran would leave them off for the next one.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(200);
        return activity;
    }

    /** Starts the server stand-in and the app, and waits until the map screen has finished loading. */
    public static MainActivity launchToMap() throws Exception {
        startServer();
        MainActivity activity = launch();
        View splash = activity.findViewById(R.id.splashOverlay);
        if (!waitFor(() -> top() instanceof MapController && splash.getVisibility() == View.GONE, 30000)) {
            throw new AssertionError("the map screen did not load; top: " + top());
        }
        settle(300);
        return activity;
    }

    /** Runs the main looper while background work (network, Rx io threads) goes on in real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            settle(50);
        }
        return condition.getAsBoolean();
    }

    public static Controller top() {
        return top(RouterService.getRouter());
    }

    public static Controller top(Router router) {
        List<com.bluelinelabs.conductor.RouterTransaction> backstack = router.getBackstack();
        return backstack.isEmpty() ? null : backstack.get(backstack.size() - 1).controller();
    }

    public static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
