/*
 * Builds a GiMap and its layer switcher tree from a workspace's map descriptor, writes the camera
 * and switcher state back into that workspace, and turns entities into geometry features and share
 * or navigation intents. createMap and saveMapState work as a pair. createMap reads the saved
 * per-layer visibility map and falls back to each layer's own default, while saveMapState refills
 * that same map from the switcher's checked states so the next createMap restores them. The entity
 * helpers parse a WKT field with JTS and pick a point on the geometry. They pass its X as
 * longitude and its Y as latitude to the intent builders, which return chooser intents.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.WorkspaceContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.GiEntityHasNotGeometryFieldValueException;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.Extent;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.GoogleLayer;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.MapDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.MapLayer;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.WfsLayer;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.WmsLayer;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherGroupItem;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherItem;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherLayerItem;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherModel;
import com.google.android.gms.maps.GoogleMap;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class MapManager {

    /**
     * Walks the descriptor's layers in list order, adding each GiLayer to the map and each
     * switcher item to its list in that same order. Group items are created the first time a group
     * name is seen and are reused by name after that, so two groups with the same name share one
     * item. Whether a group sits among base or overlay items is decided by the layer that first
     * creates it; later layers of the group do not move it.
     */
    public static GiMap createMap(Context context, GoogleMap googleMap, WorkspaceContext workspaceContext) {
        MapDescriptor mapDescriptor = workspaceContext.getWorkspaceMapContext().getMapDescriptor();
        // Center, initial zoom and zoom limits come from the descriptor; saveMapState later writes
        // the center and zoom back into these same fields.
        GiMap giMap = new GiMap(context, googleMap, mapDescriptor.getCenterX(), mapDescriptor.getCenterY(), mapDescriptor.getInitialZoom(), mapDescriptor.getMinZoom(), mapDescriptor.getMaxZoom());
        LayerSwitcherModel layerSwitcherModel = new LayerSwitcherModel();
        layerSwitcherModel.setAutoToggleBaseLayerActive(workspaceContext.getWorkspaceMapContext().getAutoToggleBaseLayerActive());
        layerSwitcherModel.setAutoToggleBaseLayer(workspaceContext.getWorkspaceMapContext().getAutoToggleBaseLayer());
        // group items by group name
        Map<String, LayerSwitcherGroupItem> layerSwitcherGroupItems = new HashMap<String, LayerSwitcherGroupItem>();
        // There are three cases: a layer in a group that has a parent group (two levels), a layer
        // in a group with no parent (one level), and an ungrouped layer placed directly in the
        // base or overlay list.
        for (MapLayer mapLayer : workspaceContext.getWorkspaceMapContext().getMapDescriptor().getMapLayerList()) {
            if (mapLayer.getLayerGroup() != null) {
                // The lookup goes by name only, so an item already made for this group by an
                // earlier layer is reused here.
                LayerSwitcherGroupItem layerSwitcherItem = layerSwitcherGroupItems.get(mapLayer.getLayerGroup().getLayerGroupName());
                LayerSwitcherGroupItem parentLayerSwitcherGroupItem = null;
                if (mapLayer.getLayerGroup().getParentGroup() != null) {
                    parentLayerSwitcherGroupItem = layerSwitcherGroupItems.get(mapLayer.getLayerGroup().getParentGroup().getLayerGroupName());
                    // The parent is created once and only the parent is registered at top level;
                    // the child group hangs beneath it instead of appearing in the base or overlay
                    // list.
                    if (parentLayerSwitcherGroupItem == null) {
                        parentLayerSwitcherGroupItem = new LayerSwitcherGroupItem(mapLayer.getLayerGroup().getParentGroup().getLayerGroupName(), 1, null);
                        layerSwitcherGroupItems.put(parentLayerSwitcherGroupItem.getName(), parentLayerSwitcherGroupItem);
                        if (mapLayer.getIsBaseLayer()) {
                            layerSwitcherModel.addBaseLayerSwitcherItem(parentLayerSwitcherGroupItem);
                        } else {
                            layerSwitcherModel.addOverlayLayerSwitcherItem(parentLayerSwitcherGroupItem);
                        }
                    }
                    // A group item is attached to a parent only when it is first created, so a
                    // group that already exists is not moved even if this layer names a different
                    // parent.
                    if (layerSwitcherItem == null) {
                        layerSwitcherItem = new LayerSwitcherGroupItem(mapLayer.getLayerGroup().getLayerGroupName(), 1, parentLayerSwitcherGroupItem);
                        layerSwitcherGroupItems.put(layerSwitcherItem.getName(), layerSwitcherItem);
                        parentLayerSwitcherGroupItem.addChildItem(layerSwitcherItem);
                    }
                    // 1 = checked, 0 = unchecked
                    int visibilityState;
                    // A saved entry wins over the descriptor default, and the lookup matches on
                    // MapLayer key equality. For example, a layer whose descriptor says visible
                    // but which was saved as false gets state 0 and is built hidden.
                    if (workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap() != null && workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().containsKey(mapLayer)) {
                        if (workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().get(mapLayer)) {
                            visibilityState = 1;
                        } else {
                            visibilityState = 0;
                        }
                    } else {
                        if (mapLayer.getIsVisible()) {
                            visibilityState = 1;
                        } else {
                            visibilityState = 0;
                        }
                    }
                    // The same flag feeds both the drawn layer and the switcher item, so the check
                    // box and the map start in agreement.
                    GiLayer giLayer = buildGiLayer(mapLayer, visibilityState != 0);
                    giMap.addLayer(giLayer);
                    layerSwitcherItem.addChildItem(new LayerSwitcherLayerItem(mapLayer.getLayer().getLayerName(), visibilityState, layerSwitcherItem, giLayer, mapLayer));
                } else {
                    // With no parent, the group itself becomes the top-level item in the base or
                    // overlay list.
                    if (layerSwitcherItem == null) {
                        layerSwitcherItem = new LayerSwitcherGroupItem(mapLayer.getLayerGroup().getLayerGroupName(), 1, null);
                        layerSwitcherGroupItems.put(layerSwitcherItem.getName(), layerSwitcherItem);
                        if (mapLayer.getIsBaseLayer()) {
                            layerSwitcherModel.addBaseLayerSwitcherItem(layerSwitcherItem);
                        } else {
                            layerSwitcherModel.addOverlayLayerSwitcherItem(layerSwitcherItem);
                        }
                    }
                    int visibilityState;
                    if (workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap() != null && workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().containsKey(mapLayer)) {
                        if (workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().get(mapLayer)) {
                            visibilityState = 1;
                        } else {
                            visibilityState = 0;
                        }
                    } else {
                        if (mapLayer.getIsVisible()) {
                            visibilityState = 1;
                        } else {
                            visibilityState = 0;
                        }
                    }
                    GiLayer giLayer = buildGiLayer(mapLayer, visibilityState != 0);
                    giMap.addLayer(giLayer);
                    layerSwitcherItem.addChildItem(new LayerSwitcherLayerItem(mapLayer.getLayer().getLayerName(), visibilityState, layerSwitcherItem, giLayer, mapLayer));
                }
            } else {
                int visibilityState;
                if (workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap() != null && workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().containsKey(mapLayer)) {
                    if (workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().get(mapLayer)) {
                        visibilityState = 1;
                    } else {
                        visibilityState = 0;
                    }
                } else {
                    if (mapLayer.getIsVisible()) {
                        visibilityState = 1;
                    } else {
                        visibilityState = 0;
                    }
                }
                GiLayer giLayer = buildGiLayer(mapLayer, visibilityState != 0);
                giMap.addLayer(giLayer);
                // An ungrouped layer gets a null parent and is listed directly beside the
                // top-level groups.
                LayerSwitcherLayerItem layerSwitcherItem = new LayerSwitcherLayerItem(mapLayer.getLayer().getLayerName(), visibilityState, null, giLayer, mapLayer);
                if (mapLayer.getIsBaseLayer()) {
                    layerSwitcherModel.addBaseLayerSwitcherItem(layerSwitcherItem);
                } else {
                    layerSwitcherModel.addOverlayLayerSwitcherItem(layerSwitcherItem);
                }
            }
        }
        // The model is attached only after every layer has been added, so it always refers to
        // GiLayers already on the map.
        giMap.setLayerSwitcherModel(layerSwitcherModel);
        return giMap;
    }

    /**
     * Chooses the layer class by an exact, case-sensitive match on the type string "WMS", "GOOGLE"
     * or "WFS". Any other value throws, which aborts the whole createMap call. The cast that
     * follows assumes the layer object's class agrees with its type string; otherwise a
     * ClassCastException is raised.
     */
    private static GiLayer buildGiLayer(MapLayer mapLayer, boolean isVisible) {
        BaseGiLayer giLayer;
        if (mapLayer.getLayer().getLayerType().equals("WMS")) {
            WmsLayer wmsLayer = (WmsLayer) mapLayer.getLayer();
            // WMS layers are drawn as tile layers. All three branches pass the same visible and
            // auto-visible zoom bounds taken from the MapLayer.
            giLayer = new GiTileLayer(wmsLayer, isVisible, mapLayer.getOpacity().floatValue(), mapLayer.getMinVisibleZoomLevel(), mapLayer.getMaxVisibleZoomLevel(),
                    mapLayer.getMinAutoVisibleZoomLevel(), mapLayer.getMaxAutoVisibleZoomLevel());
        } else if (mapLayer.getLayer().getLayerType().equals("GOOGLE")) {
            GoogleLayer googleLayer = (GoogleLayer) mapLayer.getLayer();
            giLayer = new GiGoogleLayer(googleLayer.getGoogleLayerType(), isVisible, mapLayer.getOpacity().floatValue(), mapLayer.getMinVisibleZoomLevel(), mapLayer.getMaxVisibleZoomLevel(),
                    mapLayer.getMinAutoVisibleZoomLevel(), mapLayer.getMaxAutoVisibleZoomLevel());
        } else if (mapLayer.getLayer().getLayerType().equals("WFS")) {
            WfsLayer wfsLayer = (WfsLayer) mapLayer.getLayer();
            giLayer = new GiWfsLayer(wfsLayer, isVisible, mapLayer.getOpacity().floatValue(), mapLayer.getMinVisibleZoomLevel(), mapLayer.getMaxVisibleZoomLevel(),
                    mapLayer.getMinAutoVisibleZoomLevel(), mapLayer.getMaxAutoVisibleZoomLevel());
        } else {
            throw new RuntimeException("Invalid layer type :" + mapLayer.getLayer().getLayerType());
        }
        return giLayer;
    }

    /**
     * Stores the camera target's longitude as X and its latitude as Y, the same order createMap
     * hands to GiMap, so a save followed by a create reopens at the same spot and zoom.
     */
    public static void saveMapState(GiMap giMap, WorkspaceContext workspaceContext) {
        MapDescriptor mapDescriptor = workspaceContext.getWorkspaceMapContext().getMapDescriptor();
        mapDescriptor.setCenterX(giMap.getGoogleMap().getCameraPosition().target.longitude);
        mapDescriptor.setCenterY(giMap.getGoogleMap().getCameraPosition().target.latitude);
        mapDescriptor.setInitialZoom(giMap.getGoogleMap().getCameraPosition().zoom);
        workspaceContext.getWorkspaceMapContext().setAutoToggleBaseLayer(giMap.getLayerSwitcherModel().getAutoToggleBaseLayer());
        workspaceContext.getWorkspaceMapContext().setAutoToggleBaseLayerActive(giMap.getLayerSwitcherModel().getAutoToggleBaseLayerActive());
        // An existing map is cleared in place rather than replaced, so anyone holding it sees the
        // new contents. Entries for layers that no longer appear in the switcher are dropped.
        if (workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap() != null) {
            workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().clear();
        } else {
            workspaceContext.getWorkspaceMapContext().setLayerVisibilityStateMap(new HashMap<MapLayer, Boolean>());
        }
        // Checked and unchecked layers are both recorded, so a layer the user hid stays hidden
        // rather than falling back to the descriptor default. Base and overlay groups are walked
        // two levels deep, matching the group and parent-group depth that createMap builds.
        List<LayerSwitcherItem> layerSwitcherItems = new ArrayList<LayerSwitcherItem>(giMap.getLayerSwitcherModel().getBaseLayerSwitcherItems());
        // Overlay items are appended to a fresh copy of the base list, which leaves the model's
        // own base list unchanged.
        layerSwitcherItems.addAll(giMap.getLayerSwitcherModel().getOverlayLayerSwitcherItems());
        for (LayerSwitcherItem layerSwitcherItem : layerSwitcherItems) {
            if (layerSwitcherItem instanceof LayerSwitcherLayerItem){
                LayerSwitcherLayerItem layerSwitcherLayerItem = (LayerSwitcherLayerItem) layerSwitcherItem;
                // Only checked state 1 is stored as true; any other value is stored as false.
                workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().put(layerSwitcherLayerItem.getMapLayer(), layerSwitcherLayerItem.getCheckedState() == 1);
            } else if (layerSwitcherItem instanceof LayerSwitcherGroupItem){
                for (LayerSwitcherItem childLayerSwitcherItem : ((LayerSwitcherGroupItem)layerSwitcherItem).getChildItems()) {
                    if (childLayerSwitcherItem instanceof LayerSwitcherLayerItem){
                        LayerSwitcherLayerItem layerSwitcherLayerItem = (LayerSwitcherLayerItem) childLayerSwitcherItem;
                        workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().put(layerSwitcherLayerItem.getMapLayer(), layerSwitcherLayerItem.getCheckedState() == 1);
                    } else if (childLayerSwitcherItem instanceof LayerSwitcherGroupItem) {
                        // The walk stops at this depth; a layer item nested any deeper would not
                        // be saved.
                        for (LayerSwitcherItem deepChildLayerSwitcherItem : ((LayerSwitcherGroupItem)childLayerSwitcherItem).getChildItems()) {
                            if (deepChildLayerSwitcherItem instanceof LayerSwitcherLayerItem){
                                LayerSwitcherLayerItem layerSwitcherLayerItem = (LayerSwitcherLayerItem) deepChildLayerSwitcherItem;
                                workspaceContext.getWorkspaceMapContext().getLayerVisibilityStateMap().put(layerSwitcherLayerItem.getMapLayer(), layerSwitcherLayerItem.getCheckedState() == 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the JTS envelope without changing it. For example, a line from (0,0) to (10,5) gives
     * an extent of 0,0,10,5, and a single point at (30,40) gives 30,40,30,40.
     */
    public static Extent getExtentOfGeometry(Geometry myGeometry) {
        Envelope envelope = myGeometry.getEnvelopeInternal();
        return new Extent(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY());
    }

    /**
     * Reads WKT from the field named by the descriptor's geometry alias. A missing or empty value
     * throws GiEntityHasNotGeometryFieldValueException, and WKT that will not parse throws
     * GiCoreException without the parse cause. The property copy skips only the key literally
     * named "geometry", so under any other alias the WKT text is kept among the properties. The
     * entity must hold a non-null "id", because its toString supplies the feature id.
     */
    public static GiFeature buildGiFeatureByEntity(EntityContext entityContext, Map<String, Object> entity) {
        Object wkt = entity.get(entityContext.getEntityDescriptor().getGeometryFieldAlias());
        // toString lets non-string field values through, as long as their text is not empty.
        if (wkt == null || StringUtils.isEmpty(wkt.toString())) {
            throw new GiEntityHasNotGeometryFieldValueException();
        }
        Geometry geometry;
        try {
            geometry = new WKTReader().read(wkt.toString());
        } catch (ParseException e) {
            throw new GiCoreException("Can not convert entity wkt to geometry!");
        }
        Map<String, Object> properties = new HashMap<String, Object>();
        for (String propertyName : entity.keySet()) {
            if (!propertyName.equals("geometry")) {
                properties.put(propertyName, entity.get(propertyName));
            }
        }
        return new GiFeature(entityContext.getEntityDescriptor().getEntityAlias(),
                entity.get("id").toString(), properties, geometry, true);
    }

    /**
     * The interior point is preferred because it lies on the geometry itself, while a centroid can
     * fall outside it, as with a U-shaped polygon. Any Throwable from that call falls back to the
     * centroid.
     */
    public static Intent buildShareEntityLocationIntent(EntityContext entityContext, Map<String, Object> entity){
        GiFeature giFeature = MapManager.buildGiFeatureByEntity(
                entityContext, entity);
        Point interiorPoint = null;
        try {
            interiorPoint = giFeature.getGeometry().getInteriorPoint();
        } catch (Throwable e) {
            e.printStackTrace();
            interiorPoint = giFeature.getGeometry().getCentroid();
        }
        return buildShareCoordinateIntent(interiorPoint.getX(), interiorPoint.getY());
    }

    public static Intent buildShareCoordinateIntent(double X, double Y) {
        // The query puts Y before X, that is latitude then longitude; X=29.0 and Y=41.0 give
        // "41.0,29.0". Doubles are concatenated with Double.toString, so a value such as 0.0001
        // appears as "1.0E-4".
        String linkString = "https://www.google.com/maps/search/?api=1&query=" + Y + "," + X;
        Intent sendIntent = new Intent();
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, linkString);
        sendIntent.setType("text/plain");
        // The send intent is wrapped in a chooser whose title comes from I18nService, so callers
        // start the chooser rather than the plain send intent.
        return Intent.createChooser(sendIntent, I18nService.getInstance().getI18N("label.applications"));
    }

    /**
     * Picks its point the same way as buildShareEntityLocationIntent and hands it to the geo view
     * intent builder.
     */
    public static Intent buildShowEntityOnNavigationAppIntent(EntityContext entityContext, Map<String, Object> entity){
        GiFeature giFeature = MapManager.buildGiFeatureByEntity(
                entityContext, entity);
        Point interiorPoint = null;
        try {
            interiorPoint = giFeature.getGeometry().getInteriorPoint();
        } catch (Throwable e) {
            e.printStackTrace();
            interiorPoint = giFeature.getGeometry().getCentroid();
        }
        return buildShowCoordinetOnNavigationAppIntent(interiorPoint.getX(), interiorPoint.getY());
    }

    /**
     * Builds a geo URI whose position and query both use latitude,longitude order, with the label
     * appended directly after the query. For example, Y=41.0, X=29.0 and label "T" give
     * "geo:41.0,29.0?q=41.0,29.0(T)".
     */
    public static Intent buildShowCoordinetOnNavigationAppIntent(double X, double Y){
        String yourLocationTitle = I18nService.getInstance().getI18N("label.yourTarget");
        // fall back when the key has no translation
        if (yourLocationTitle.equals("label.yourTarget")){
            yourLocationTitle = "Hedefiniz";
        }
        // The parentheses let map apps read the text as a place label on the queried coordinates.
        yourLocationTitle = "(" + yourLocationTitle + ")" ;

        Intent locationIntent = new Intent(android.content.Intent.ACTION_VIEW);
        locationIntent.setData(Uri.parse("geo:" + Y + "," + X + "?q=" + Y + "," + X + yourLocationTitle));
        // The chooser offers every installed app that handles a geo view, titled from I18nService.
        return Intent.createChooser(locationIntent, I18nService.getInstance().getI18N("label.installedMapApplications"));
    }

}
