/*
 * Robolectric tests of the map the app builds from the workspace descriptor: Google base layers, a
 * WMS tile overlay, a WFS marker layer, the layer switcher, zoom-driven base switching, the
 * measurement tool and zoomToExtent. launch opens the map and keeps the controller, the switcher
 * list and the GoogleMap, which is reached through the first base layer. In the switcher's
 * adapter, group 0 holds the base layers and group 1 holds overlay groups, and each overlay
 * group's first child is its layer. Private layer and controller fields are read by reflection
 * through field.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.dalvitor.dalvitor_mobile_android.AppRun;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.LoginController;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationConfigService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MeasurementHelpController;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.Extent;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherGroupItem;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherLayerItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The workspace map as the app builds it at start: its layers, the layer switcher, measuring and zooming. */
@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {
    /**
     * Half the width of the Web Mercator world in metres, π times 6378137, used to compute tile
     * grids and bounding boxes.
     */
    private static final double HALF_WORLD = 20037508.34789244;

    private MapController map;
    private ExpandableListView switcher;
    private GoogleMap googleMap;

    @Before
    public void launch() throws Exception {
        AppRun.launchToMap();
        map = (MapController) AppRun.top();
        switcher = map.lvLayerSwitcher;
        // The GoogleMap is reached through the GiMap of the first base layer, since all layers
        // share one map.
        googleMap = ((BaseGiLayer) item(0, 0).getGiLayer()).getMap().getGoogleMap();
    }

    @Test
    public void workspaceMapDescriptorBecomesAMapWithGoogleWmsAndWfsLayers() {
        // A checked state of 1 means shown and 0 means hidden. The street layer starts checked, so
        // the map type starts as NORMAL.
        LayerSwitcherLayerItem street = item(0, 0), hybrid = item(0, 1);
        assertEquals("Google Yol", street.getName());
        assertEquals(1, street.getCheckedState());
        assertEquals("HYBRID", ((GiGoogleLayer) hybrid.getGiLayer()).getGoogleLayerType());
        assertEquals(0, hybrid.getCheckedState());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
        assertEquals("Tapu Kadastro", group(0).getName());
        assertTrue(child(group(0)).getGiLayer() instanceof GiTileLayer);
        assertEquals("Sağlık", group(1).getName());
        assertTrue(child(group(1)).getGiLayer() instanceof GiWfsLayer);

        // The starting centre and zoom come from the descriptor.
        CameraPosition camera = googleMap.getCameraPosition();
        assertEquals(39.93, camera.target.latitude, 1e-9);
        assertEquals(32.85, camera.target.longitude, 1e-9);
        assertEquals(13f, camera.zoom, 0f);
        // Zooming to 25 is clamped to the descriptor's maximum of 20.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(25));
        assertEquals("the descriptor's max zoom", 20f, googleMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void wmsLayerGetsTheGetMapTileUnderTheCameraAndHidesOutsideItsZooms() throws Exception {
        GiTileLayer parcels = (GiTileLayer) child(group(0)).getGiLayer();
        TileOverlay overlay = (TileOverlay) field(parcels, "tileOverlay");
        // The tile edge at zoom 13 is 2·HALF_WORLD / 8192, about 4891.97 m.
        double size = 2 * HALF_WORLD / (1 << 13);
        // Projects 32.85°E, 39.93°N to Web Mercator metres: mx is about 3,656,845 and my about
        // 4,855,770. Counting tiles from the top-left then gives x = 4843 and y = 3103.
        double mx = 32.85 * HALF_WORLD / 180, my = Math.log(Math.tan((90 + 39.93) * Math.PI / 360)) * HALF_WORLD / Math.PI;
        int x = (int) ((mx + HALF_WORLD) / size), y = (int) ((HALF_WORLD - my) / size);
        // getTile stays null until the tile has been fetched from the server, so the test polls
        // for it.
        assertTrue("the server's tile arrives", AppRun.waitFor(() -> overlay.getTile(x, y, 13) != null, 10000));

        String url = ((UrlTileProvider) field(parcels, "tileProvider")).getTileUrl(x, y, 13).toString();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/wms?service=WMS&version=1.1.1&request=GetMap&layers=parcel&"));
        assertTrue(url, url.contains("&srs=EPSG:900913&format=image/png"));
        // Takes the text after "&bbox=" up to the next "&" and splits it into the four numbers.
        String[] bbox = url.replaceAll(".*&bbox=([^&]*).*", "$1").split(",");
        // The expected box is left, bottom, right, top. Tile rows count down from the top, so the
        // bottom edge uses y + 1.
        double[] leftBottomRightTop = {-HALF_WORLD + x * size, HALF_WORLD - (y + 1) * size, -HALF_WORLD + (x + 1) * size, HALF_WORLD - y * size};
        for (int i = 0; i < 4; i++) {
            assertEquals(url, leftBottomRightTop[i], Double.parseDouble(bbox[i]), 0.01);
        }

        // Zoom 11 is below the layer's minimum of 12, so the overlay must hide; zoom 13 shows it
        // again.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(11));
        assertFalse("below its min zoom 12", overlay.isVisible());
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        assertTrue(overlay.isVisible());
    }

    @Test
    public void wfsLayerDrawsItsGeoJsonRowsAsStyledMarkers() {
        GiWfsLayer pharmacies = (GiWfsLayer) child(group(1)).getGiLayer();
        // All 14 features are drawn asynchronously, so the test waits for the map to hold that
        // many.
        assertTrue(AppRun.waitFor(() -> pharmacies.getFeatureGoogleFeaturesMap().size() == 14, 10000));
        Marker kizilay = null;
        // Each feature maps to the list of map objects drawn for it; for this layer the first is a
        // Marker.
        for (List<Object> drawn : pharmacies.getFeatureGoogleFeaturesMap().values()) {
            Marker marker = (Marker) drawn.get(0);
            assertTrue(marker.isVisible());
            assertNotNull("the style's icon", marker.getIcon());
            if ("Kızılay Eczanesi".equals(marker.getTitle())) kizilay = marker;
        }
        assertAt(39.9205, 32.8545, kizilay.getPosition());
        // The marker's tag carries the entity alias and the id as strings, which link a tap back
        // to its entity.
        Map<?, ?> tag = (Map<?, ?>) kizilay.getTag();
        assertEquals("pharmacyOnDuty", tag.get("entityAlias"));
        assertEquals("201", tag.get("entityId"));
    }

    @Test
    public void layerSwitcherHidesAndShowsLayersAndSwitchesBaseLayers() throws Exception {
        GiWfsLayer pharmacies = (GiWfsLayer) child(group(1)).getGiLayer();
        TileOverlay parcels = (TileOverlay) field(child(group(0)).getGiLayer(), "tileOverlay");
        assertTrue(AppRun.waitFor(() -> pharmacies.getFeatureGoogleFeaturesMap().size() == 14, 10000));
        Marker pharmacy = (Marker) pharmacies.getFeatureGoogleFeaturesMap().values().iterator().next().get(0);
        AppRun.click(map.fabViewLayerSwitcher);
        AppRun.settle(500);
        // The switcher's visible children at indexes 5 and 6 are nested ExpandableListViews, one
        // for each overlay group. Expanding them shows the layer rows that find searches below.
        for (int i = 0; i < 2; i++) ((ExpandableListView) switcher.getChildAt(5 + i)).expandGroup(0);
        AppRun.settle(300);

        IndeterminateCheckBox parcelsBox = find(switcher, IndeterminateCheckBox.class, "Parseller");
        // Unchecking the only layer hides its overlay and sets its group's state to 0.
        AppRun.click(parcelsBox);
        assertFalse(parcels.isVisible());
        assertEquals(0, group(0).getCheckedState());
        AppRun.click(parcelsBox);
        assertTrue(parcels.isVisible());

        // The first row of the second nested list is the health group's own row, and its check box
        // acts on the whole group.
        View healthRow = ((ViewGroup) switcher.getChildAt(6)).getChildAt(0);
        IndeterminateCheckBox healthBox = healthRow.findViewById(R.id.chcLayerSwitcherItem);
        AppRun.click(healthBox);
        assertEquals("the group unchecks its layer", 0, child(group(1)).getCheckedState());
        assertFalse(pharmacy.isVisible());
        AppRun.click(healthBox);
        assertTrue(pharmacy.isVisible());

        // Base layers are radio buttons: checking one sets the map type and unchecks the other in
        // both the view and the item state.
        RadioButton street = find(switcher, RadioButton.class, "Google Yol"), hybrid = find(switcher, RadioButton.class, "Google Uydu");
        AppRun.click(hybrid);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        assertFalse(street.isChecked());
        assertEquals(0, item(0, 0).getCheckedState());
        AppRun.click(street);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
        assertFalse(hybrid.isChecked());
    }

    @Test
    public void baseLayerFollowsTheZoomUntilAutoToggleIsUnchecked() {
        // With auto toggle on, zoom 17 switches the base to hybrid and updates the switcher items,
        // and zoom 14 switches back to normal.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        assertEquals(1, item(0, 1).getCheckedState());
        assertEquals(0, item(0, 0).getCheckedState());
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());

        // Once auto toggle is unchecked, zooming to 17 leaves the map type unchanged.
        AppRun.click(switcher.findViewById(R.id.chkAutoToggleBaseLayer));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
    }

    @Test
    public void measurementToolReportsLengthAndAreaAndItsHelpCanBeSkippedForGood() throws Exception {
        // Clearing the setting makes the help appear on this first open of the tool.
        ApplicationConfigService.getInstance().remove(MeasurementHelpController.measureHelpDontDisplaySettingKey);
        AppRun.click(map.fabDraw);
        // The help is shown in the map's child router, not on the top-level stack.
        MeasurementHelpController help = (MeasurementHelpController) AppRun.top(map.getChildRouter(map.frmChildControllerContainer));
        AppRun.click(help.chkMeasurementHelpDontDisplay);
        AppRun.click(help.btnMeasurementHelpOk);
        assertEquals(Boolean.TRUE, ApplicationConfigService.getInstance().getBoolean(MeasurementHelpController.measureHelpDontDisplaySettingKey));
        assertEquals(View.VISIBLE, map.imgCrosshair.getVisibility());

        // Measurement points are taken at the camera target under the crosshair, so lookAt places
        // each point.
        lookAt(39.93, 32.85);
        AppRun.click(map.imgBtnAddPointButton);
        lookAt(39.935, 32.85);
        // 0.005° of latitude is 0.005·π/180·6371009, about 555.97 m, shown rounded as "556 m".
        assertEquals("the active point follows the camera", "556 m", text(map.txtViewMeasurementInfo));
        AppRun.click(map.imgBtnAddPointButton);
        GiVectorLayer measureLayer = (GiVectorLayer) field(map, "measureLayer");
        // After the second point the line is drawn on the private measure layer as one feature.
        assertTrue("the line is drawn", AppRun.waitFor(() -> measureLayer.getFeatureGoogleFeaturesMap().size() == 1, 10000));
        Polyline line = (Polyline) measureLayer.getFeatureGoogleFeaturesMap().values().iterator().next().get(0);
        assertAt(39.93, 32.85, line.getPoints().get(0));
        assertAt(39.935, 32.85, line.getPoints().get(1));

        // Polygon mode starts a new shape. These three points make a right triangle with legs of
        // 0.004° north and 0.004° east.
        AppRun.click(map.imgBtnPolygon);
        lookAt(39.93, 32.85);
        AppRun.click(map.imgBtnAddPointButton);
        lookAt(39.934, 32.85);
        AppRun.click(map.imgBtnAddPointButton);
        lookAt(39.934, 32.854);
        AppRun.click(map.imgBtnAddPointButton);
        String area = text(map.txtViewMeasurementInfo);
        assertTrue(area, area.endsWith(" m²"));
        // Each leg is about 444.8 m before the east one shrinks by cos(latitude), giving about
        // 75,800 m² within a tolerance of 100.
        double legs = 0.004 * Math.PI / 180 * 6371009;
        assertEquals(0.5 * legs * legs * Math.cos(Math.toRadians(39.934)), Double.parseDouble(area.replace(" m²", "")), 100);

        AppRun.click(map.imgBtnPoint);
        lookAt(39.93, 32.85);
        // Point mode shows the camera target as latitude and longitude with six decimals, on two
        // lines.
        assertEquals("39.930000\n32.850000", text(map.txtViewMeasurementInfo));

        AppRun.click(map.imgBtnPolygon);
        // Legs of 0.02° give about 0.5·2224²·cos(39.95°), roughly 1,895,700 m². At that size the
        // text switches to km² with two decimals: "1.90 km²".
        double[][] corners = {{39.93, 32.85}, {39.93, 32.87}, {39.95, 32.87}};
        for (double[] corner : corners) {
            lookAt(corner[0], corner[1]);
            AppRun.click(map.imgBtnAddPointButton);
        }
        assertEquals("1.90 km²", text(map.txtViewMeasurementInfo));

        AppRun.click(map.imgBtnCloseMeasurementTool);
        assertEquals(View.INVISIBLE, map.imgCrosshair.getVisibility());
        // With the setting stored, reopening the tool skips the help and shows the crosshair at
        // once.
        AppRun.click(map.fabDraw);
        assertNull("the help is not shown again", AppRun.top(map.getChildRouter(map.frmChildControllerContainer)));
        assertEquals(View.VISIBLE, map.imgCrosshair.getVisibility());

        // Ayşe's workspace has no duty pharmacies: the tool leaves their button hidden; logging
        // out to one that has them shows it again.
        map.menuNavigationView.getMenu().performIdentifierAction(R.id.nav_login, 0);
        // Lets the login screen open before its fields are filled.
        AppRun.settle(500);
        LoginController login = (LoginController) AppRun.top();
        login.edtUserName.setText("ayse");
        login.edtPassword.setText("ayse123");
        login.btnLogin.performClick();
        // Waits for a new map controller for the logged-in user's workspace and for its loading
        // animation to finish.
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof MapController && AppRun.top() != map
                && map.getActivity().findViewById(R.id.loadingAnimation).getVisibility() == View.GONE, 20000));
        MapController workspaceMap = (MapController) AppRun.top();
        assertEquals(View.GONE, workspaceMap.fabPharmacyOnDuty.getVisibility());
        AppRun.click(workspaceMap.fabDraw);
        // Opening and closing the measurement tool must leave the hidden button hidden.
        AppRun.click(workspaceMap.imgBtnCloseMeasurementTool);
        assertEquals(View.GONE, workspaceMap.fabPharmacyOnDuty.getVisibility());
        workspaceMap.menuNavigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Logout rebuilds the map for a workspace that has duty pharmacies, so the button shows
        // again.
        assertTrue(AppRun.waitFor(() -> workspaceMap.fabPharmacyOnDuty.getVisibility() == View.VISIBLE, 20000));
    }

    @Test
    public void zoomToExtentKeepsToTheZoomLimit() {
        GiMap giMap = ((BaseGiLayer) item(0, 0).getGiLayer()).getMap();
        Extent point = new Extent(32.8545, 39.9205, 32.8545, 39.9205);
        // A zero-size extent with a limit of 17 centres on the point at exactly zoom 17.
        giMap.zoomToExtent(17, point);
        assertEquals(17f, googleMap.getCameraPosition().zoom, 0f);
        assertAt(39.9205, 32.8545, googleMap.getCameraPosition().target);
        // Without a limit, the same point is shown at zoom 18.
        giMap.zoomToExtent(point);
        assertEquals("a point without a limit", 18f, googleMap.getCameraPosition().zoom, 0f);
        // A small extent would fit above zoom 17, so the limit holds it at 17.
        giMap.zoomToExtent(new Extent(32.854, 39.920, 32.855, 39.921), 17, 1);
        assertEquals(17f, googleMap.getCameraPosition().zoom, 0f);
        // A wide extent needs a lower zoom than 17, and the centre lands on its middle longitude,
        // 32.85.
        giMap.zoomToExtent(new Extent(32.80, 39.90, 32.90, 39.96), 17, 1);
        assertTrue(googleMap.getCameraPosition().zoom < 17);
        assertEquals(32.85, googleMap.getCameraPosition().target.longitude, 1e-6);
    }

    private LayerSwitcherLayerItem item(int group, int child) {
        // Group 0 of the adapter holds the base layers, for example (0, 1) is the hybrid layer.
        return (LayerSwitcherLayerItem) switcher.getExpandableListAdapter().getChild(group, child);
    }

    private LayerSwitcherGroupItem group(int overlay) {
        // The overlay groups are the children of adapter group 1, indexed in descriptor order.
        return (LayerSwitcherGroupItem) switcher.getExpandableListAdapter().getChild(1, overlay);
    }

    private static LayerSwitcherLayerItem child(LayerSwitcherGroupItem group) {
        return (LayerSwitcherLayerItem) group.getChildItems().get(0);
    }

    /**
     * A tolerance of 1e-6 degrees is about 0.1 m.
     */
    private static void assertAt(double lat, double lon, LatLng at) {
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lon, at.longitude, 1e-6);
    }

    private void lookAt(double lat, double lon) {
        // A fixed zoom of 15 keeps each placed measurement point independent of earlier zoom
        // changes.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Depth-first search for the first view of the given type whose text equals the given string
     * exactly; returns null if none matches.
     */
    private static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && text.equals(((TextView) root).getText().toString())) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up from the runtime class to find the field where it is declared, making private
        // fields readable. NoSuchFieldException is rethrown only when no superclass is left to
        // search.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }
}
