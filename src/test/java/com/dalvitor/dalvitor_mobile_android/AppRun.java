package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.dalvitor.dalvitor_mobile_android.core.service.RouterService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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

    /** The visible texts under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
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

    /** The visible text view under the view that shows the text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap, then the looper runs (ButterKnife's click debouncing is lifted by a posted message). */
    public static void click(View view) {
        view.performClick();
        settle(100);
    }

    /** Taps the view that shows the text, or the nearest of its parents that takes clicks. */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text + " not in " + texts(root), view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle(300);
    }

    public static GoogleMap googleMap(MapController map) {
        GoogleMap[] googleMap = new GoogleMap[1];
        map.mapView.getMapAsync(m -> googleMap[0] = m);
        waitFor(() -> googleMap[0] != null, 1000);
        return googleMap[0];
    }

    /** Pans the map to the point as a user would, then holds a finger on the middle of the map. */
    public static void longPress(MapController map, double lat, double lon) {
        googleMap(map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17));
        float x = map.mapView.getWidth() / 2f;
        float y = map.mapView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(700);
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Plays the display's frames for a sliding panel, which settles only as it is drawn, until it rests in the state. */
    public static void slide(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        assertTrue("panel " + state, waitFor(() -> {
            panel.computeScroll();
            return panel.getPanelState() == state;
        }, 10000));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
