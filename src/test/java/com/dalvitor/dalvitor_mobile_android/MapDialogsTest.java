/*
 * Drives the map screen's dialogs and menus through user-like actions on a launched app. A long
 * press at a fixed parcel point opens a context menu child controller. Its entries open a report
 * file, the entity info panel, share and navigation intents, and two web view screens. Further
 * tests cover the quick search child and the login and logout round trip from the navigation menu.
 * Helpers find a child controller of a given type among the map's child routers, fire menu items,
 * and check coordinates in intents and URLs. Each step waits with AppRun.waitFor or settle because
 * the app finishes its work asynchronously.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.EntityQuickSearchController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.FileDisplayController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.LoginController;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.MapContextMenuController;
import com.dalvitor.dalvitor_mobile_android.system.main.service.AuthenticationService;
import com.dalvitor.dalvitor_mobile_android.system.main.service.WorkspaceService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.AnkageoPanoramaController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.StreetViewController;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MapDialogsTest {
    // A point inside parcel 101 (Kızılay 1021/1) of the MERKEZ workspace.
    private static final double LON = 32.8523;
    private static final double LAT = 39.9192;

    @Test
    public void longPressOnParcelOpensMenuWhoseReportAndEntityOpen() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        // longPress returns only after the context menu child exists, so its view can be read
        // right away.
        MapController map = longPress(LAT, LON);
        assertEquals("the query's animation stops once the menu opens", View.GONE, activity.findViewById(R.id.loadingAnimation).getVisibility());
        View menu = child(map, MapContextMenuController.class).getView();
        String texts = AppRun.texts(menu);
        // All menu texts are joined into one string; "Parsel\n" picks out the entity entry on its
        // own line, apart from the report entry that also starts with that word.
        assertTrue(texts, texts.contains("Parsel\n") && texts.contains("Parsel Bilgi Raporu")
                && texts.contains("Sokak Görünümü") && texts.contains("Ankageo Panorama") && texts.contains("Nasıl Giderim?"));

        AppRun.tap(menu, "Parsel Bilgi Raporu");
        // The report opens in a FileDisplayController whose label holds the name of the downloaded
        // file.
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof FileDisplayController, 10000));
        String name = ((FileDisplayController) AppRun.top()).lblFileName.getText().toString();
        assertTrue(name, name.startsWith("parcel-1-101-") && name.endsWith(".pdf"));
        File pdf = new File(DalvitorApplication.ROOT_PATH + "/tmp", name);
        // The file under the app's tmp folder may still be filling when the screen opens, so the
        // test waits for a non-zero length.
        assertTrue(AppRun.waitFor(() -> pdf.length() > 0, 10000));
        // Back leaves the file screen, and the short settle lets the transition finish before the
        // next long press.
        activity.onBackPressed();
        AppRun.settle(300);

        // A fresh long press reopens the menu; tapping the entity entry opens the info panel.
        AppRun.tap(child(longPress(LAT, LON), MapContextMenuController.class).getView(), "Parsel");
        assertTrue(AppRun.waitFor(() -> "Parsel Bilgileri".contentEquals(header(activity).getText()), 10000));
        // Opening the panel removes the context menu child from the map.
        assertNull(child(map, MapContextMenuController.class));
        assertTrue(AppRun.texts(activity.findViewById(R.id.entityInfoPanel)).contains("Kızılay"));
    }

    @Test
    public void contextMenuStartsShareNavigationStreetViewAndPanoramaAtTheCoordinate() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        AppRun.tap(child(longPress(LAT, LON), MapContextMenuController.class).getView(), "Konumu Paylaş");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertCoordinate(share.getStringExtra(Intent.EXTRA_TEXT));

        AppRun.tap(child(longPress(LAT, LON), MapContextMenuController.class).getView(), "Nasıl Giderim?");
        Intent navigation = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("geo:"));
        assertCoordinate(navigation.getDataString());

        AppRun.tap(child(longPress(LAT, LON), MapContextMenuController.class).getView(), "Sokak Görünümü");
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof StreetViewController, 5000));
        // Street view loads a URL holding the pressed coordinate, read from the web view's shadow.
        assertCoordinate(shadowOf(((StreetViewController) AppRun.top()).webViewStreetView).getLastLoadedUrl());
        activity.onBackPressed();
        AppRun.settle(300);

        AppRun.tap(child(longPress(LAT, LON), MapContextMenuController.class).getView(), "Ankageo Panorama");
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof AnkageoPanoramaController, 5000));
        String url = shadowOf(((AnkageoPanoramaController) AppRun.top()).webViewAnkageoPanorama).getLastLoadedUrl();
        // The panorama URL passes the latitude as a query value, and only its first three decimals
        // are checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/panorama?lat=39.919"));
        activity.onBackPressed();
        AppRun.settle(300);
        assertTrue(AppRun.top() instanceof MapController);
    }

    @Test
    public void quickSearchListsTheLabelAndPickingItShowsTheParcelOnTheMap() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        MapController map = (MapController) AppRun.top();
        // Clicking the search bar opens the quick search as a child controller of the map.
        activity.findViewById(R.id.search_bar_text).performClick();
        AppRun.settle(200);
        EntityQuickSearchController search = child(map, EntityQuickSearchController.class);
        search.edtQuickSearch.setText("Kızılay 1021/1");
        // Setting the text starts the search; the wait ends when the result list shows exactly one
        // row.
        assertTrue(AppRun.waitFor(() -> search.rcvQuickSearchResult.getChildCount() == 1, 10000));
        // A row shows the label, then the entity name on the next line.
        assertTrue(AppRun.texts(search.rcvQuickSearchResult).contains("Kızılay 1021/1\nParsel"));

        search.rcvQuickSearchResult.getChildAt(0).performClick();
        assertTrue(AppRun.waitFor(() -> "Parsel Bilgileri".contentEquals(header(activity).getText()), 10000));
        // Picking a row closes the search child and puts the label into the search bar.
        assertNull(child(map, EntityQuickSearchController.class));
        assertEquals("Kızılay 1021/1", ((TextView) activity.findViewById(R.id.search_bar_text)).getText().toString());
        LatLng target = AppRun.googleMap(map).getCameraPosition().target;
        // The camera must end within 0.0002 to 0.0003 degrees of the parcel point; for example,
        // LON 32.8523 lies between 32.852 and 32.8526.
        assertTrue(target.toString(), target.longitude > 32.852 && target.longitude < 32.8526 && target.latitude > 39.919 && target.latitude < 39.9194);
    }

    @Test
    public void loginShowsTheUserAndLogoutReturnsToTheAnonymousMap() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        MapController anonymousMap = (MapController) AppRun.top();
        menu(anonymousMap, R.id.nav_login);
        LoginController login = (LoginController) AppRun.top();
        // Back from the login screen without logging in returns to the same map instance, not a
        // new one.
        activity.onBackPressed();
        AppRun.settle(300);
        assertSame(anonymousMap, AppRun.top());

        menu(anonymousMap, R.id.nav_login);
        login = (LoginController) AppRun.top();
        login.edtUserName.setText("ahmet");
        login.edtPassword.setText("wrong");
        login.btnLogin.performClick();
        // A wrong password shows a toast and leaves both the login screen and the anonymous user
        // in place.
        assertTrue(AppRun.waitFor(() -> "Kullanıcı adı veya şifre hatalı.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertSame(login, AppRun.top());
        assertTrue(AuthenticationService.getInstance().getCurrentUserContext().getIsAnonymous());

        login.edtPassword.setText("ahmet123");
        login.btnLogin.performClick();
        // A successful login ends with a map alone on the back stack. The wait also requires the
        // loading animation to be hidden, so the checks run after loading ends.
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof MapController && activity.findViewById(R.id.loadingAnimation).getVisibility() == View.GONE, 10000));
        MapController userMap = (MapController) AppRun.top();
        assertEquals(1, userMap.getRouter().getBackstackSize());
        assertEquals("Ahmet Yılmaz", userName(userMap));
        assertTrue(userMap.menuNavigationView.getMenu().findItem(R.id.nav_logout).isVisible());
        assertFalse(userMap.menuNavigationView.getMenu().findItem(R.id.nav_login).isVisible());
        assertEquals("ULASIM", WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode());

        menu(userMap, R.id.nav_logout);
        // Logout finishes asynchronously, so the wait needs both the anonymous user context and
        // the header's name text before the workspace is checked.
        assertTrue(AppRun.waitFor(() -> AuthenticationService.getInstance().getCurrentUserContext().getIsAnonymous() && "Misafir Kullanıcı".equals(userName(userMap)), 10000));
        assertTrue(userMap.menuNavigationView.getMenu().findItem(R.id.nav_login).isVisible());
        assertEquals("MERKEZ", WorkspaceService.getInstance().getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode());
    }

    /**
     * Long-presses the current top map at the point, waits up to 10 seconds for a context menu
     * child, then settles 300 ms so its view is laid out. It returns the map for child lookups.
     */
    private static MapController longPress(double lat, double lon) {
        MapController map = (MapController) AppRun.top();
        AppRun.longPress(map, lat, lon);
        assertTrue(AppRun.waitFor(() -> child(map, MapContextMenuController.class) != null, 10000));
        AppRun.settle(300);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Controller> T child(Controller parent, Class<T> type) {
        for (Router router : parent.getChildRouters()) {
            Controller top = AppRun.top(router);
            if (type.isInstance(top)) return (T) top;
        }
        return null;
    }

    /**
     * Fires the item as if it were selected, then settles 500 ms for the screen change it starts.
     */
    private static void menu(MapController map, int itemId) {
        map.menuNavigationView.getMenu().performIdentifierAction(itemId, 0);
        AppRun.settle(500);
    }

    private static String userName(MapController map) {
        // Reads the user name text from the first header view of the navigation menu.
        return ((TextView) map.menuNavigationView.getHeaderView(0).findViewById(R.id.txtUserName)).getText().toString();
    }

    private static TextView header(MainActivity activity) {
        return activity.findViewById(R.id.entityInfoHeaderText);
    }

    /** The text holds latitude then longitude of the pressed point. */
    private static void assertCoordinate(String text) {
        // Finds the first two numbers of the form 3x.x joined by a comma with no space, such as
        // "39.9192,32.8523", and compares them to LAT and LON within 1e-6. Numbers outside 30 to
        // 39 would not match.
        Matcher m = Pattern.compile("(3\\d\\.\\d+),(3\\d\\.\\d+)").matcher(text);
        assertTrue(text, m.find());
        assertEquals(LAT, Double.parseDouble(m.group(1)), 1e-6);
        assertEquals(LON, Double.parseDouble(m.group(2)), 1e-6);
    }
}
