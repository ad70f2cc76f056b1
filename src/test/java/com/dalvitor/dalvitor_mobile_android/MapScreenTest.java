/*
 * Runs the app and checks startup and map screen behaviour. This covers a failed first connection
 * with its retry, the release-version update question, and tapping a WFS marker to open the entity
 * panel. It also covers the my-location button with GPS off and on, the pharmacy-on-duty result
 * markers, switching workspace from a server menu item, and the exit question on back. Server
 * settings changed through setSetting are written back in finally blocks, so later tests see the
 * usual values. Markers and polygons are read from the map object by reflection, and markers are
 * told apart by the hasEntityAttributes entry of their map tags.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.SplashController;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Test
    public void splashShowsConnectionErrorAndRetrySucceedsOnceTheServerIsUp() throws Exception {
        // The server is started and then stopped at once, so the launch below gets no connection.
        AppRun.startServer().stop();
        try {
            MainActivity activity = AppRun.launch();
            View retry = activity.findViewById(R.id.lytBtnReInitializeApplicationContainer);
            // The 20-second wait covers the splash screen's own retries before it offers the
            // button.
            assertTrue("retry offered after the retries", AppRun.waitFor(() -> retry.getVisibility() == View.VISIBLE, 20000));
            assertTrue(AppRun.top() instanceof SplashController);
            assertTrue("the retry button says what it does", AppRun.texts(retry).contains("Tekrar Dene"));
            assertEquals("Sunucuya bağlanılamadı. İnternet bağlantınızı kontrol edip tekrar deneyin.",
                    ((TextView) activity.findViewById(R.id.lblServerConnectionErrorMessage)).getText().toString());

            // Starting the server before the click lets the retry reach it, and startup then runs
            // through to the map.
            AppRun.startServer();
            AppRun.click(retry);
            assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof MapController, 60000));
        } finally {
            // Runs even when an assertion fails, so later tests find a server started.
            AppRun.startServer();
        }
    }

    @Test
    public void aDifferentReleaseVersionAsksToUpdateAndNoContinuesToTheMap() throws Exception {
        AppRun.startServer();
        // setSetting returns the previous value, which is kept in old and written back in finally.
        String old = StandInServer.setSetting("APP_ANDROID_RELEASE_VERSION", "1.0.7");
        try {
            AppRun.launch();
            assertTrue("another build of the same release starts without asking",
                    AppRun.waitFor(() -> AppRun.top() instanceof MapController, 60000));

            // A different release value makes the next launch show the update dialog.
            StandInServer.setSetting("APP_ANDROID_RELEASE_VERSION", "1.1.0");
            MainActivity activity = AppRun.launch();
            assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.btnDialogNo) != null, 20000));
            assertEquals("Güncelleme Mevcut", ((TextView) activity.findViewById(R.id.lblDialogTitle)).getText().toString());
            AppRun.click(activity.findViewById(R.id.btnDialogNo));
            assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof MapController, 60000));
            // Answering No starts no other activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            StandInServer.setSetting("APP_ANDROID_RELEASE_VERSION", old);
        }
    }

    @Test
    public void tappingAWfsFeatureOpensTheEntityInfoPanelWithTheRowsFields() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        MapController map = (MapController) AppRun.top();
        GoogleMap googleMap = AppRun.googleMap(map);
        // WFS markers carry hasEntityAttributes false in their tag; the wait ends when all 14 are
        // drawn.
        assertTrue("WFS pharmacies drawn", AppRun.waitFor(() -> wfsMarkers(googleMap).size() == 14, 10000));

        // Centres the camera on a point at zoom 17; the tap below targets the middle of the view,
        // a few pixels above its centre.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9205, 32.8545), 17));
        tap(map.mapView, map.mapView.getWidth() / 2f, map.mapView.getHeight() / 2f - 5);
        // Lets the panel's slide run until it reaches ANCHORED; the result is checked by the next
        // assertion rather than here.
        framesUntil(activity, () -> map.lytSlidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED, 10000);

        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, map.lytSlidingUpPanel.getPanelState());
        assertEquals("Nöbetçi Eczane Bilgileri", map.entityInfoHeaderText.getText().toString());
        String texts = AppRun.texts(map.listEntityInfoSlidingUpPanel);
        assertTrue(texts, texts.contains("Eczane Adı") && texts.contains("Atatürk Blv. No:112, Çankaya/Ankara")
                && texts.contains("Kızılay Eczanesi"));
    }

    @Test
    public void myLocationMovesTheMapToTheDevicesLocation() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted through the shadow, and GPS is switched off first to reach the
        // dialog branch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapController map = (MapController) AppRun.top();
        GoogleMap googleMap = AppRun.googleMap(map);
        LatLng start = googleMap.getCameraPosition().target;

        AppRun.click(map.fabMyLocation);
        // With GPS off, the button opens a dialog child of the map instead of moving the camera.
        assertTrue("GPS off: asks to turn the location service on", childTop(map) instanceof GiDialogController);
        assertEquals("Konum Servisi", ((TextView) activity.findViewById(R.id.lblDialogTitle)).getText().toString());
        AppRun.click(activity.findViewById(R.id.btnDialogNo));
        // Answering No leaves the camera where it started.
        assertEquals(start.latitude, googleMap.getCameraPosition().target.latitude, 1e-9);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(32.8);
        // The fix is simulated before the click, so a location exists when the button asks for
        // one.
        shadowOf(lm).simulateLocation(location);
        AppRun.click(map.fabMyLocation);
        AppRun.settle(300);

        assertTrue(googleMap.isMyLocationEnabled());
        assertEquals(39.9, googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(32.8, googleMap.getCameraPosition().target.longitude, 1e-6);
        // The camera moves to the fix at zoom 18.
        assertEquals(18f, googleMap.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void thePharmacyButtonShowsTheRowsOnDutyForToday() throws Exception {
        AppRun.launchToMap();
        MapController map = (MapController) AppRun.top();
        GoogleMap googleMap = AppRun.googleMap(map);
        // A parcel shown before in the same result layer (its icon downloaded) is not drawn again.
        AppRun.longPress(map, 39.9192, 32.8523);
        assertTrue(AppRun.waitFor(() -> childTop(map) != null, 10000));
        AppRun.settle(300);
        AppRun.tap(childTop(map).getView(), "Parsel");
        // Drawing the parcel first leaves one polygon, so the later count shows that the pharmacy
        // results removed it.
        assertTrue(AppRun.waitFor(() -> ReflectionHelpers.<List<?>>getField(googleMap, "polygons").size() == 1, 10000));

        AppRun.click(map.fabPharmacyOnDuty);
        // Result markers have hasEntityAttributes true; the wait ends as soon as one is drawn.
        assertTrue(AppRun.waitFor(() -> !resultIds(googleMap).isEmpty(), 10000));

        Set<String> expected = new HashSet<>();
        // The expected ids depend on the local hour. A run at 06:30 expects 204, 205 and 210,
        // while one at 07:00 or later expects 201, 202, 203, 209 and 213.
        if (DateTime.now().getHourOfDay() < 7) {
            expected.add("204"); expected.add("205"); expected.add("210");
        } else {
            expected.add("201"); expected.add("202"); expected.add("203"); expected.add("209"); expected.add("213");
        }
        assertEquals(expected, resultIds(googleMap));
        assertEquals(0, ReflectionHelpers.<List<?>>getField(googleMap, "polygons").size());
        for (Marker marker : markers(googleMap)) {
            if (Boolean.TRUE.equals(((Map<?, ?>) marker.getTag()).get("hasEntityAttributes")))
                assertNull("the style's icon is not on the server: the default marker", marker.getIcon());
        }
    }

    @Test
    public void aServerMenuItemSwitchesToItsWorkspace() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        MapController map = (MapController) AppRun.top();
        assertEquals("MERKEZ", WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode());
        // The drawer is opened and drawn to its open state before the item is fired.
        map.mDrawerLayout.openDrawer(Gravity.LEFT);
        assertTrue(framesUntil(activity, () -> map.mDrawerLayout.isDrawerOpen(Gravity.LEFT), 5000));
        // performIdentifierAction returns true when the item was handled; the item is found by its
        // title.
        assertTrue(map.menuNavigationView.getMenu().performIdentifierAction(menuItem(map, "Ulaşım Haritası").getItemId(), 0));

        // The switch is complete when the workspace code is ULASIM and the splash overlay is
        // hidden again.
        assertTrue(AppRun.waitFor(() -> "ULASIM".equals(WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode())
                && activity.findViewById(R.id.splashOverlay).getVisibility() == View.GONE, 30000));
        AppRun.settle(500);
        // The chosen item is checked and the previous one is not.
        assertTrue(menuItem(map, "Ulaşım Haritası").isChecked());
        assertFalse(menuItem(map, "Kent Rehberi").isChecked());
        assertTrue(framesUntil(activity, () -> !map.mDrawerLayout.isDrawerOpen(Gravity.LEFT), 5000));
        assertNull("the new workspace's layers", findText(map.lvLayerSwitcher, "Tapu Kadastro"));
        assertTrue(findText(map.lvLayerSwitcher, "Sağlık") != null);
    }

    @Test
    public void backOnTheMapAsksToCloseTheAppAndNoStays() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        MapController map = (MapController) AppRun.top();
        map.mDrawerLayout.openDrawer(Gravity.LEFT);
        assertTrue(framesUntil(activity, () -> map.mDrawerLayout.isDrawerOpen(Gravity.LEFT), 5000));

        // The first back press only closes the drawer and opens no dialog.
        activity.onBackPressed();
        assertTrue("back closes an open drawer first", framesUntil(activity, () -> !map.mDrawerLayout.isDrawerOpen(Gravity.LEFT), 5000));
        assertNull(childTop(map));

        // The second back press opens the exit question as a child dialog.
        activity.onBackPressed();
        AppRun.settle(500);
        assertTrue(childTop(map) instanceof GiDialogController);
        assertEquals("Uygulamadan çıkmak istiyor musunuz?", ((TextView) activity.findViewById(R.id.lblDialogMessage)).getText().toString());
        // No closes the dialog, the activity keeps running, and the map stays on top.
        AppRun.click(activity.findViewById(R.id.btnDialogNo));
        AppRun.settle(400);

        assertNull(childTop(map));
        assertFalse(activity.isFinishing());
        assertTrue(AppRun.top() == map);
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap googleMap) {
        try {
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            return new ArrayList<>((List<Marker>) field.get(googleMap));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps markers whose tag entry hasEntityAttributes is false; a null tag, or one that is not a
     * Map, throws.
     */
    private static List<Marker> wfsMarkers(GoogleMap googleMap) {
        List<Marker> list = new ArrayList<>();
        for (Marker marker : markers(googleMap)) {
            if (Boolean.FALSE.equals(((Map<?, ?>) marker.getTag()).get("hasEntityAttributes"))) list.add(marker);
        }
        return list;
    }

    /**
     * Collects the entityId of markers flagged true as strings, so an id 201 gives "201". The set
     * drops repeated ids, so comparing it with the expected set ignores order and duplicates.
     */
    private static Set<String> resultIds(GoogleMap googleMap) {
        Set<String> ids = new HashSet<>();
        for (Marker marker : markers(googleMap)) {
            Map<?, ?> tag = (Map<?, ?>) marker.getTag();
            if (Boolean.TRUE.equals(tag.get("hasEntityAttributes"))) ids.add(String.valueOf(tag.get("entityId")));
        }
        return ids;
    }

    /** Plays the display's part: draws frames while the looper runs, so scrollers (the sliding panel) settle. */
    private static boolean framesUntil(MainActivity activity, java.util.function.BooleanSupplier condition, long millis) {
        // The bitmap is sized to the decor view, so the view must already have a non-zero size;
        // createBitmap throws for a zero width or height.
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Draws a frame before each check of the condition and returns waitFor's result, true if
        // the condition held in time.
        return AppRun.waitFor(() -> {
            root.draw(canvas);
            return condition.getAsBoolean();
        }, millis);
    }

    /**
     * Scans the top-level items and returns the first whose title equals the text, or null;
     * contentEquals compares against the CharSequence title.
     */
    private static android.view.MenuItem menuItem(MapController map, String title) {
        for (int i = 0; i < map.menuNavigationView.getMenu().size(); i++) {
            if (title.contentEquals(map.menuNavigationView.getMenu().getItem(i).getTitle())) return map.menuNavigationView.getMenu().getItem(i);
        }
        return null;
    }

    /**
     * Top controller of the router on the map's child container, where dialogs and menus open; it
     * is null when nothing is shown there.
     */
    private static Controller childTop(MapController map) {
        return AppRun.top(map.getChildRouter(map.frmChildControllerContainer));
    }

    /**
     * Sends a down and an up at the same point, the up 50 ms later in event time, so the view sees
     * a short tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null if there is none.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
