/*
 * Draws a layer's vector features on a Google map as markers, polygons or polylines styled by an
 * EntityStyleDescriptor, and keeps a table from each feature to the map objects made for it so
 * they can be shown, hidden, moved or removed later. setStyle must run first: it decides whether
 * addGoogleFeature draws at once or queues features while a single icon download runs. The
 * download callbacks replay the queue through addGoogleFeature once the icon arrives or the server
 * answers 404. Downloads are held in one CompositeDisposable, which removeFromGoogleMap clears
 * before removing drawn objects.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import android.graphics.BitmapFactory;

import com.androidnetworking.error.ANError;
import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.FileUtilityService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.StringUtils;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.UtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityStyleDescriptor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps GiFeatures and draws each one as Google Maps markers, polygons or polylines. While the
 * style icon is still downloading, features are queued and drawn once it arrives, or once the
 * server answers that it has no such icon.
 */
public class GiVectorLayer extends BaseGiLayer implements GiLayer {
    /**
     * Relative icon folder: the download creates it, setStyle checks for the file under it, and
     * marker drawing joins it with DalvitorApplication.ROOT_PATH to decode the bitmap.
     */
    private static final String STYLE_ICON_PATH="/tmp/map_icons";

    private List<GiFeature> features;
    /**
     * A point feature maps to one Marker, a polygon feature to one Polygon per part, a line
     * feature to one Polyline per part; toggleVisibility throws on any other object type in these
     * lists.
     */
    private Map<GiFeature, List<Object>> featureGoogleFeaturesMap;//holds the google map objects for this features.
    private EntityStyleDescriptor style;
    /**
     * Set true by setStyle when there is no icon or the file is already on disk, and by a
     * successful download; while false and the icon still counts as on the server, features are
     * queued.
     */
    private boolean isStyleIconLoaded = false;
    /**
     * Guards against starting a second download while one is running; reset on success, on any
     * error and when the layer is removed.
     */
    private boolean isStyleIconLoading = false;
    /**
     * When non-null, markers use this descriptor directly instead of decoding the icon file for
     * each marker.
     */
    private BitmapDescriptor markerIcon;
    /**
     * Serialises drawing and queueing in addGoogleFeature; the download callbacks re-enter
     * addGoogleFeature and take it again.
     */
    private final Object lock = new Object();
    /**
     * Cleared only by a 404 answer and reset to true by setStyle, so one missing icon stops
     * downloads until the style is set again.
     */
    private boolean isStyleIconExistOnServer = true;
    private List<GiFeature> pendingFeaturesToAddOnMap;//holds feature list to add on map when icon is loaded.
    /**
     * Shared with GiWfsLayer, which adds its feature load here too, so one clear cancels both
     * kinds of request.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Synchronized so concurrent first callers cannot each create a separate composite and lose
     * track of a disposable.
     */
    protected synchronized CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    /**
     * Defaults: visible, opacity 1, visible between zoom 0 and 100, and both auto-visibility zoom
     * bounds at 0.
     */
    public GiVectorLayer() {
        super(true, 1f, 0f, 100f, 0f, 0f);
    }

    public GiVectorLayer(Boolean visible, Float opacity, Float minVisibleZoomLevel, Float maxVisibleZoomLevel, Float minAutoVisibleZoomLevel, Float maxAutoVisibleZoomLevel) {
        super(visible, opacity, minVisibleZoomLevel, maxVisibleZoomLevel, minAutoVisibleZoomLevel, maxAutoVisibleZoomLevel);

    }

    @Override
    public void addToGoogleMap(GoogleMap googleMap) {
        // Redraws every remembered feature through the same drawing or queueing path as
        // addFeature; a feature drawn before gets a fresh entry in the table, replacing its old
        // list.
        for (GiFeature feature : getFeatures()) {
            addGoogleFeature(feature);//add the feature to google but don't add the feature to feature list again
        }
        // Applies the current zoom to every object in the table; in GiWfsLayer this call may
        // instead start the feature download.
        toggleVisibility();
    }

    @Override
    public void initialize(GiMap map) {
        super.initialize(map);
        // Replaces the table with an empty one, so objects drawn before initialization are no
        // longer tracked.
        featureGoogleFeaturesMap = new HashMap<>();
    }

    /**
     * All drawing and queueing runs under lock. Until the icon is loaded or found missing on the
     * server, features only go to the pending list. A download starts on the first such call.
     */
    private void addGoogleFeature(GiFeature feature) {
        synchronized (lock) {
            if (isStyleIconExistOnServer && !isStyleIconLoaded) {
                //add feature to pending feature list
                getPendingFeaturesToAddOnMap().add(feature);

                if (!isStyleIconLoading) {
                    isStyleIconLoading = true;
                    // The icon name serves both as the last part of the download URL and as the
                    // local file name.
                    String iconName = style.getStyleIcon().getIconSource();
                    // For an icon source of "a.png" the URL is the configured server root followed
                    // by "/images/map/markers/a.png".
                    String iconFileUrl = getMap().getContext().getResources().getString(R.string.server_root_url) + "/images/map/markers/" + iconName;
                    File iconFolder = FileUtilityService.createDirectory(STYLE_ICON_PATH);

                    // The download runs on the IO scheduler and its callbacks on the main thread;
                    // keeping the disposable lets removeFromGoogleMap cancel it.
                    getCompositeDisposable().add(HttpClientService.getInstance().downloadFile(iconFileUrl,
                            iconFolder.getPath(), iconName)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<String>() {
                                @Override
                                public void onSuccess(String iconFilePath) {
                                    // Loaded must be true before the replay below: otherwise each
                                    // addGoogleFeature call would queue its feature again into the
                                    // list being iterated, and the ArrayList iterator would throw.
                                    isStyleIconLoaded = true;
                                    isStyleIconLoading = false;

                                    //add pending features on google map
                                    for (GiFeature feature : getPendingFeaturesToAddOnMap()) {
                                        // Each replayed feature now takes the drawing branch and
                                        // picks up the icon from the downloaded file.
                                        addGoogleFeature(feature);
                                    }
                                    // Cleared only after the loop, since clearing inside it would
                                    // break the iteration.
                                    getPendingFeaturesToAddOnMap().clear();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Only a 404 marks the icon as missing, which stops later
                                    // queueing and downloads: the queued features are drawn
                                    // without it. Other errors leave the flag set, so the next
                                    // call queues and retries.
                                    if (e instanceof ANError) {
                                        ANError anError = (ANError) e;
                                        if (anError.getErrorCode() == 404) {
                                            // Set before the replay for the same reason as on
                                            // success: the replayed features must take the drawing
                                            // branch, not the queue.
                                            isStyleIconExistOnServer = false;
                                            //delete the incomplete icon file
                                            new File(iconFolder.getPath() + "/" + iconName).delete();
                                            for (GiFeature feature : getPendingFeaturesToAddOnMap()) {
                                                addGoogleFeature(feature);
                                            }
                                            getPendingFeaturesToAddOnMap().clear();
                                        }
                                    }

                                    // Features queued before a non-404 failure stay in the pending
                                    // list and are drawn only after a later download succeeds.
                                    isStyleIconLoading = false;
                                }
                            }));
                }
            } else {
                // Icon is loaded, not needed or missing on the server, so the feature is drawn
                // now; a missing icon leaves the default marker.
                if (feature.getGeometry() instanceof Point) {
                    Point point = (Point) feature.getGeometry();
                    // JTS keeps longitude in x and latitude in y, while LatLng takes latitude
                    // first: a point x=25, y=41 becomes LatLng(41, 25).
                    LatLng latLng = new LatLng(point.getY(), point.getX());

                    MarkerOptions googleMapMarkerOptions = new MarkerOptions().position(latLng);
                    // Visibility is fixed from the zoom at draw time, so a feature added while the
                    // zoom is out of range starts hidden until toggleVisibility runs.
                    googleMapMarkerOptions.visible(isVisibleAtCurrentZoom());

                    if (style.getStyleIcon() != null && isStyleIconExistOnServer) {
                        if (markerIcon != null) {
                            googleMapMarkerOptions.icon(markerIcon);
                        } else {
                            String iconFileName = style.getStyleIcon().getIconSource();
                            // The bitmap is decoded from disk for every marker drawn without a
                            // ready descriptor.
                            googleMapMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(DalvitorApplication.ROOT_PATH+ STYLE_ICON_PATH +"/" + iconFileName)));
                        }
                    }

                    if (!StringUtils.isEmpty(style.getLabelFieldCode())) {
                        // Dots in the label field code are turned into underscores to form the
                        // attribute key: "owner.name" is looked up as "owner_name".
                        String labelFieldCode = style.getLabelFieldCode().replace(".", "_");
                        Object labelFieldCodeValue = feature.getAttributes().get(labelFieldCode);
                        // A null value or one whose text is empty leaves the marker without a
                        // title.
                        if (labelFieldCodeValue != null && !StringUtils.isEmpty(labelFieldCodeValue.toString())) {
                            googleMapMarkerOptions.title(labelFieldCodeValue.toString());
                        }
                    }

                    // All objects of this layer share one z-index from the layer's visible order,
                    // so layers stack by that order.
                    googleMapMarkerOptions.zIndex(getVisibleOrder());
                    Marker googleMapMarker=getMap().getGoogleMap().addMarker(googleMapMarkerOptions);
                    // The tag carries the feature's attribute map to whatever later reads the
                    // marker.
                    googleMapMarker.setTag(feature.getAttributes());

                    // put replaces any earlier list for this feature, so only the newest marker
                    // stays tracked.
                    getFeatureGoogleFeaturesMap().put(feature, new ArrayList<>());
                    getFeatureGoogleFeaturesMap().get(feature).add(googleMapMarker);
                } else if (feature.getGeometry() instanceof Polygon || feature.getGeometry() instanceof MultiPolygon) {
                    // Both geometry kinds are reduced to a list of single polygons so one loop can
                    // draw them; each MultiPolygon part becomes its own Google polygon.
                    List<Polygon> polygonList = new ArrayList<>();

                    if (feature.getGeometry() instanceof Polygon) {
                        polygonList.add((Polygon) feature.getGeometry());
                    } else {
                        //this is a MultiPolygon
                        MultiPolygon featurePolygon = (MultiPolygon) feature.getGeometry();
                        for (int i = 0; i < featurePolygon.getNumGeometries(); i++) {
                            polygonList.add((Polygon) featurePolygon.getGeometryN(i));
                        }
                    }

                    getFeatureGoogleFeaturesMap().put(feature, new ArrayList<>());

                    for (Polygon polygon : polygonList) {
                        PolygonOptions googleMapPolygonOptions = new PolygonOptions();
                        if (style.getStrokeColor() != null) {
                            googleMapPolygonOptions.strokeColor(UtilityService.getColor(style.getStrokeColor()));
                        }
                        if (style.getFillColor() != null) {
                            googleMapPolygonOptions.fillColor(UtilityService.getColor(style.getFillColor()));
                        }

                        if (style.getStrokeWidth() != null) {
                            // The style width is scaled by 3: a style width of 2 draws a 6 pixel
                            // stroke; without a width the stroke is 2 pixels.
                            googleMapPolygonOptions.strokeWidth(style.getStrokeWidth() * 3);
                        } else {
                            googleMapPolygonOptions.strokeWidth(2);
                        }

                        googleMapPolygonOptions.visible(isVisibleAtCurrentZoom());

                        // Only the exterior ring forms the outline; interior rings are added below
                        // as holes.
                        com.vividsolutions.jts.geom.Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
                        for (com.vividsolutions.jts.geom.Coordinate jtsCoordinate : coordinates) {
                            googleMapPolygonOptions.add(new LatLng(jtsCoordinate.y, jtsCoordinate.x));
                        }

                        //add holes
                        for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
                            // Each interior ring is converted point by point with the same
                            // y-then-x order as the outline.
                            LineString interiorRing = polygon.getInteriorRingN(j);
                            List<LatLng> hole = new ArrayList<>();

                            coordinates = interiorRing.getCoordinates();
                            for (int k = 0; k < coordinates.length; k++) {
                                hole.add(new LatLng(coordinates[k].y, coordinates[k].x));
                            }

                            googleMapPolygonOptions.addHole(hole);
                        }

                        googleMapPolygonOptions.zIndex(getVisibleOrder());
                        com.google.android.gms.maps.model.Polygon googleMapPolygon = getMap().getGoogleMap().addPolygon(googleMapPolygonOptions);
                        // Google Maps polygons ignore taps unless made clickable.
                        googleMapPolygon.setClickable(true);

                        //add the feature to google layer
                        googleMapPolygon.setTag(feature.getAttributes());
                        // Appended to the list created before the loop, so every part of a
                        // MultiPolygon is tracked under the same feature.
                        getFeatureGoogleFeaturesMap().get(feature).add(googleMapPolygon);
                    }
                } else if (feature.getGeometry() instanceof LineString || feature.getGeometry() instanceof MultiLineString) {
                    // Lines follow the polygon path: a MultiLineString is split and each part
                    // drawn as its own polyline.
                    List<LineString> lineStringList = new ArrayList<>();

                    if (feature.getGeometry() instanceof LineString) {
                        lineStringList.add((LineString) feature.getGeometry());
                    } else {
                        //this is a MultiLineString
                        MultiLineString multiLineString = (MultiLineString) feature.getGeometry();
                        for (int i = 0; i < multiLineString.getNumGeometries(); i++) {
                            lineStringList.add((LineString) multiLineString.getGeometryN(i));
                        }
                    }

                    getFeatureGoogleFeaturesMap().put(feature, new ArrayList<>());

                    for (LineString lineString : lineStringList) {
                        PolylineOptions googleMapPolylineOptions = new PolylineOptions();

                        if (style.getStrokeColor() != null) {
                            googleMapPolylineOptions.color(UtilityService.getColor(style.getStrokeColor()));
                        }

                        if (style.getStrokeWidth() != null) {
                            // Same width rule as polygons: style width times 3, else 2 pixels.
                            googleMapPolylineOptions.width(style.getStrokeWidth() * 3);
                        } else {
                            googleMapPolylineOptions.width(2);
                        }

                        googleMapPolylineOptions.visible(isVisibleAtCurrentZoom());

                        com.vividsolutions.jts.geom.Coordinate[] coordinates = lineString.getCoordinates();
                        for (com.vividsolutions.jts.geom.Coordinate jtsCoordinate : coordinates) {
                            googleMapPolylineOptions.add(new LatLng(jtsCoordinate.y, jtsCoordinate.x));
                        }

                        googleMapPolylineOptions.zIndex(getVisibleOrder());
                        Polyline polyline = getMap().getGoogleMap().addPolyline(googleMapPolylineOptions);
                        polyline.setClickable(true);

                        //add the feature to google layer
                        polyline.setTag(feature.getAttributes());
                        // Appended to the list created before the loop, so every part is tracked
                        // under the same feature.
                        getFeatureGoogleFeaturesMap().get(feature).add(polyline);
                    }
                }
            }
        }
    }

    /**
     * Moves an already drawn single LineString in place by replacing the points of its first
     * polyline; other geometry types and features without a table entry are ignored.
     */
    public void updateFeatureGeometry(GiFeature feature) {
        if (feature.getGeometry() instanceof LineString) {
            if (getFeatureGoogleFeaturesMap().get(feature) != null) {
                if (getFeatureGoogleFeaturesMap().get(feature).get(0) != null) {
                    //update the line only when there are some google features on map
                    Polyline polyline = (Polyline) getFeatureGoogleFeaturesMap().get(feature).get(0);
                    List<LatLng> newPoints = new ArrayList<>();
                    for (Coordinate newCoordinate : feature.getGeometry().getCoordinates()) {
                        newPoints.add(new LatLng(newCoordinate.y, newCoordinate.x));
                    }

                    // setPoints replaces the whole path, so the new geometry needs all its points,
                    // not only the changed ones.
                    polyline.setPoints(newPoints);
                }
            }
        }
    }

    /**
     * Disposes pending downloads and loads first, so no callback draws features after they have
     * been removed. An icon download cut off here no longer counts as running, so the next
     * feature starts a new one.
     */
    @Override
    public void removeFromGoogleMap() {
        // clear disposes the current requests but leaves the composite usable, so later downloads
        // can still be added to it.
        getCompositeDisposable().clear();
        isStyleIconLoading = false;
        clearFeatures();
    }

    @Override
    protected void toggleVisibility() {
        // Visibility is computed once and applied to every object in the table, including features
        // that are only tracked there.
        boolean visible = isVisibleAtCurrentZoom();
        for (GiFeature feature : getFeatureGoogleFeaturesMap().keySet()) {
            for (Object googleMapFeature : getFeatureGoogleFeaturesMap().get(feature)) {
                if (googleMapFeature instanceof Marker) {
                    ((Marker) googleMapFeature).setVisible(visible);
                } else if (googleMapFeature instanceof com.google.android.gms.maps.model.Polygon) {
                    ((com.google.android.gms.maps.model.Polygon) googleMapFeature).setVisible(visible);
                } else if (googleMapFeature instanceof Polyline) {
                    ((Polyline) googleMapFeature).setVisible(visible);
                } else {
                    throw new GiCoreException("Invalid google map feature type:" + googleMapFeature.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * Lazily created list of every feature the layer holds, drawn or still queued; addToGoogleMap
     * and clearFeatures walk it.
     */
    public List<GiFeature> getFeatures() {
        if (features == null) {
            features = new ArrayList<>();
        }
        return features;
    }

    protected Map<GiFeature, List<Object>> getFeatureGoogleFeaturesMap() {
        if (featureGoogleFeaturesMap == null) {
            featureGoogleFeaturesMap = new HashMap<>();
        }
        return featureGoogleFeaturesMap;
    }

    /**
     * contains uses the feature's equals, so adding an equal feature a second time neither stores
     * nor draws it again.
     */
    public void addFeature(GiFeature feature) {
        if (!getFeatures().contains(feature)) {
            getFeatures().add(feature);//remember participating feature to store them a future time

            addGoogleFeature(feature);//add the feature to google map and set it's styles and other attributes
        }
    }

    private List<GiFeature> getPendingFeaturesToAddOnMap() {
        if (pendingFeaturesToAddOnMap == null) {
            pendingFeaturesToAddOnMap = new ArrayList<>();
        }
        return pendingFeaturesToAddOnMap;
    }

    public EntityStyleDescriptor getStyle() {
        return style;
    }

    /**
     * Must be called before features are added, because the flag it sets decides whether they are
     * drawn or queued. No style or no icon means nothing to wait for. An icon file already present
     * skips the download. A new style's icon counts as on the server until a download says not.
     */
    public void setStyle(EntityStyleDescriptor style) {
        this.style = style;
        isStyleIconExistOnServer = true;

        if (style == null || style.getStyleIcon()==null) {
            isStyleIconLoaded = true;
        } else if(style!=null && style.getStyleIcon()!=null){
               if(FileUtilityService.fileExists(STYLE_ICON_PATH + "/" + this.style.getStyleIcon().getIconSource())){
                   isStyleIconLoaded = true;
               }
               else{
                   // A style whose icon is not on disk needs a download, even if an earlier
                   // style's icon had loaded.
                   isStyleIconLoaded = false;
               }
        }
    }

    /**
     * Removes every drawn object of the listed features, then empties the list, the table and the
     * features still waiting for the icon. An empty list changes nothing.
     */
    public void clearFeatures() {
        if (getFeatures().size() > 0) {
            for (GiFeature feature : getFeatures()) {
                // Objects are looked up by the listed features; a queued feature has no entry yet
                // and is skipped here.
                List<Object> featuresOnMap = getFeatureGoogleFeaturesMap().get(feature);
                if (featuresOnMap != null && featuresOnMap.size() > 0) {
                    //remove from map
                    for (Object featureOnMap : featuresOnMap) {
                        // Unlike toggleVisibility, objects of any other type are passed over
                        // without an error.
                        if (featureOnMap instanceof Marker) {
                            ((Marker) featureOnMap).remove();
                        } else if (featureOnMap instanceof com.google.android.gms.maps.model.Polygon) {
                            ((com.google.android.gms.maps.model.Polygon) featureOnMap).remove();
                        } else if (featureOnMap instanceof Polyline) {
                            ((Polyline) featureOnMap).remove();
                        }
                    }
                }
            }

            //clear maps
            getFeatureGoogleFeaturesMap().clear();
            getFeatures().clear();
            // Emptying the queue means features waiting for the icon are not drawn when a running
            // download finishes.
            getPendingFeaturesToAddOnMap().clear();
        }
    }
}
