// Stand-in for the Google Maps SDK's GoogleMap: a plain stand-in, not the real map renderer. It keeps the camera and the map's objects, projects with Web-Mercator math onto its MapView, and asks tile overlays for the tiles in view.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, tile overlays, markers and shapes in memory and draws nothing itself: each
 * change invalidates the MapView, which projects through the Web-Mercator helpers here. Unlike the
 * Maps SDK, camera updates take effect at once, and the world does not repeat east or west.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapView view;
    private final Runnable changed = this::refresh;
    final List<TileOverlay> tileOverlays = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();
    OnMapLongClickListener onMapLongClickListener;
    OnMarkerClickListener onMarkerClickListener;
    OnPolygonClickListener onPolygonClickListener;
    OnPolylineClickListener onPolylineClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private float minZoom = MIN_ZOOM;
    private float maxZoom = MAX_ZOOM;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Tells the camera move and camera idle listeners at once.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position;
        if (update.bounds != null) {
            position = fit(update.bounds, update.padding);
        } else {
            position = new CameraPosition(update.target != null ? update.target : camera.target, update.zoom != null ? update.zoom : camera.zoom);
        }
        camera = new CameraPosition(position.target, Math.max(minZoom, Math.min(maxZoom, position.zoom)));
        cameraMoved();
        cameraIdle();
    }

    /**
     * Jumps without animation, unlike the Maps SDK, which moves the camera over time before it
     * reports idle.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay tileOverlay = new TileOverlay(options, tileOverlays, changed);
        tileOverlays.add(tileOverlay);
        refresh();
        return tileOverlay;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, changed);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons, changed);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, changed);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only stores the flag; the Maps SDK checks the location permission here and throws
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    /**
     * The camera target sits in the middle of the view less its padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        refresh();
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoom = minZoomPreference;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoom = maxZoomPreference;
    }

    public void resetMinMaxZoomPreference() {
        this.minZoom = MIN_ZOOM;
        this.maxZoom = MAX_ZOOM;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        this.onPolygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        this.onPolylineClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        this.onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    /**
     * Moves the camera so the map follows a finger that moved by (dx, dy) pixels.
     */
    void panBy(float dx, float dy) {
        camera = new CameraPosition(fromScreen(centerX() - dx, centerY() - dy), camera.zoom);
        cameraMoved();
    }

    void cameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    private void cameraMoved() {
        refresh();
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    /**
     * Asks each visible tile overlay for the tiles in view, then redraws.
     */
    void refresh() {
        int[] range = tileRange();
        if (range != null) {
            for (TileOverlay tileOverlay : tileOverlays) {
                if (tileOverlay.isVisible()) {
                    for (int x = range[1]; x <= range[2]; x++) {
                        for (int y = range[3]; y <= range[4]; y++) {
                            tileOverlay.fetchTile(x, y, range[0]);
                        }
                    }
                }
            }
        }
        view.invalidate();
    }

    /**
     * {zoom, minX, maxX, minY, maxY} of the tiles in view, or null before the view has a size.
     */
    int[] tileRange() {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        int zoom = Math.max(0, Math.round(camera.zoom));
        int count = 1 << zoom;
        double scale = scale();
        double left = worldX(camera.target.longitude) - centerX() / scale;
        double top = worldY(camera.target.latitude) - centerY() / scale;
        return new int[]{zoom,
                tileIndex(left, count), tileIndex(left + view.getWidth() / scale, count),
                tileIndex(top, count), tileIndex(top + view.getHeight() / scale, count)};
    }

    RectF tileRect(int x, int y, int zoom) {
        double count = 1 << zoom;
        PointF topLeft = worldToScreen(x / count, y / count);
        float size = (float) (scale() / count);
        return new RectF(topLeft.x, topLeft.y, topLeft.x + size, topLeft.y + size);
    }

    PointF toScreen(LatLng point) {
        return worldToScreen(worldX(point.longitude), worldY(point.latitude));
    }

    LatLng fromScreen(float x, float y) {
        double scale = scale();
        return fromWorld(worldX(camera.target.longitude) + (x - centerX()) / scale, worldY(camera.target.latitude) + (y - centerY()) / scale);
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("The map view has no size yet.");
        }
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        double width = view.getWidth() - paddingLeft - paddingRight - 2 * padding;
        double height = view.getHeight() - paddingTop - paddingBottom - 2 * padding;
        double zoom = Math.log(Math.min(width / (east - west), height / (south - north)) / TILE_SIZE) / Math.log(2);
        return new CameraPosition(fromWorld((west + east) / 2, (north + south) / 2), (float) zoom);
    }

    private PointF worldToScreen(double worldX, double worldY) {
        double scale = scale();
        return new PointF((float) (centerX() + (worldX - worldX(camera.target.longitude)) * scale),
                (float) (centerY() + (worldY - worldY(camera.target.latitude)) * scale));
    }

    /**
     * Pixels per world width at the camera zoom.
     */
    private double scale() {
        return TILE_SIZE * Math.pow(2, camera.zoom);
    }

    private float centerX() {
        return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    /**
     * Clamps to the one copy of the world instead of wrapping at the antimeridian as the Maps SDK
     * does, so no tiles are fetched past longitude ±180.
     */
    private static int tileIndex(double world, int count) {
        return Math.max(0, Math.min(count - 1, (int) Math.floor(world * count)));
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static LatLng fromWorld(double worldX, double worldY) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
