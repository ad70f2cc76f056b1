package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import android.content.Context;

import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.Extent;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher.LayerSwitcherModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's map over one GoogleMap: its layers, interactions and listeners. Coordinates are
 * longitude (x) and latitude (y). Layers added before start() go on the map when it starts, later
 * ones at once; each stacks above the ones added before it. stop() takes everything off again, so
 * the next GiMap can use the same GoogleMap.
 */
public class GiMap {

    /**
     * Zoom for an extent that is a single point, when no limit is given.
     */
    private static final float POINT_EXTENT_ZOOM = 18f;

    private Context context;
    private GoogleMap googleMap;
    private Double centerX;
    private Double centerY;
    private Float initialZoom;
    private Float minZoom;
    private Float maxZoom;
    private List<GiLayer> layers = new ArrayList<>();
    private List<GiInteraction> interactions = new ArrayList<>();
    private List<ZoomChangeListener> zoomChangeListeners = new ArrayList<>();
    private LayerSwitcherModel layerSwitcherModel;
    private LongClickListener longClickListener;
    private FeatureClickListener featureClickListener;
    private boolean started = false;
    private float zoom;

    public interface LongClickListener {

        void onLongClick(double x, double y);
    }

    public GiMap(Context context, GoogleMap googleMap, Double centerX, Double centerY, Float initialZoom, Float minZoom, Float maxZoom) {
        this.context = context;
        this.googleMap = googleMap;
        this.centerX = centerX;
        this.centerY = centerY;
        this.initialZoom = initialZoom;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /**
     * Applies the zoom limits, clears the base map type (a visible Google layer sets it again),
     * moves the camera to the center, puts the layers on the map and starts listening.
     */
    public void start() {
        googleMap.resetMinMaxZoomPreference();
        if (minZoom != null) {
            googleMap.setMinZoomPreference(minZoom);
        }
        if (maxZoom != null) {
            googleMap.setMaxZoomPreference(maxZoom);
        }
        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerY, centerX), initialZoom));
        zoom = googleMap.getCameraPosition().zoom;

        for (GiLayer layer : layers) {
            layer.initialize(this);
            layer.addToGoogleMap(googleMap);
        }

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(point.longitude, point.latitude);
                }
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onFeatureClick(marker.getTag());
                return true;
            }
        });
        googleMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                onFeatureClick(polygon.getTag());
            }
        });
        googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                onFeatureClick(polyline.getTag());
            }
        });
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                for (GiInteraction interaction : interactions) {
                    interaction.onMapMove();
                }
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                notifyZoomChange();
            }
        });
        started = true;
    }

    /**
     * Does nothing when the map is not started, so it may be called twice.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        googleMap.setOnMapLongClickListener(null);
        googleMap.setOnMarkerClickListener(null);
        googleMap.setOnPolygonClickListener(null);
        googleMap.setOnPolylineClickListener(null);
        googleMap.setOnCameraMoveListener(null);
        googleMap.setOnCameraIdleListener(null);
        for (GiLayer layer : layers) {
            layer.removeFromGoogleMap();
        }
    }

    public void addLayer(GiLayer layer) {
        layer.setVisibleOrder(layers.size());
        layers.add(layer);
        if (started) {
            layer.initialize(this);
            layer.addToGoogleMap(googleMap);
        }
    }

    /**
     * An interaction already held is not added twice.
     */
    public void addInteraction(GiInteraction interaction) {
        if (!interactions.contains(interaction)) {
            interactions.add(interaction);
        }
    }

    public void removeInteraction(GiInteraction interaction) {
        if (interactions.remove(interaction)) {
            interaction.onCloseInteraction();
        }
    }

    public void zoomToCoordinate(double x, double y, float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(y, x), zoom));
    }

    public void zoomToExtent(Extent extent) {
        zoomToExtent(extent, null, 0);
    }

    public void zoomToExtent(Extent extent, int padding) {
        zoomToExtent(extent, null, padding);
    }

    public void zoomToExtent(Integer maxZoom, Extent extent) {
        zoomToExtent(extent, maxZoom, 0);
    }

    /**
     * Fits the extent into the map, less padding pixels on each side, zooming in no further than
     * maxZoom when one is given.
     */
    public void zoomToExtent(Extent extent, Integer maxZoom, int padding) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                new LatLng(extent.getMinY(), extent.getMinX()), new LatLng(extent.getMaxY(), extent.getMaxX())), padding));
        Float zoomLimit = maxZoom != null ? Float.valueOf(maxZoom) : null;
        if (zoomLimit == null && extent.getMinX() == extent.getMaxX() && extent.getMinY() == extent.getMaxY()) {
            zoomLimit = POINT_EXTENT_ZOOM;
        }
        if (zoomLimit != null && googleMap.getCameraPosition().zoom > zoomLimit) {
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLimit));
        }
    }

    @SuppressWarnings("unchecked")
    private void onFeatureClick(Object tag) {
        if (featureClickListener != null && tag != null) {
            featureClickListener.onFeatureClick((Map<String, Object>) tag);
        }
    }

    /**
     * Layers and zoom listeners hear of a zoom only when it differs from the last one.
     */
    private void notifyZoomChange() {
        float newZoom = googleMap.getCameraPosition().zoom;
        if (newZoom != zoom) {
            zoom = newZoom;
            for (GiLayer layer : layers) {
                layer.onZoomChange(zoom);
            }
            for (ZoomChangeListener zoomChangeListener : zoomChangeListeners) {
                zoomChangeListener.onZoomChange(zoom);
            }
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public Context getContext() {
        return context;
    }

    public LayerSwitcherModel getLayerSwitcherModel() {
        return layerSwitcherModel;
    }

    public void setLayerSwitcherModel(LayerSwitcherModel layerSwitcherModel) {
        this.layerSwitcherModel = layerSwitcherModel;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setFeatureClickListener(FeatureClickListener featureClickListener) {
        this.featureClickListener = featureClickListener;
    }

    public void addZoomChangeListener(ZoomChangeListener zoomChangeListener) {
        zoomChangeListeners.add(zoomChangeListener);
    }
}
