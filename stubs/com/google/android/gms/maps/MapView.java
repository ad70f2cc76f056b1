// Stand-in for the Google Maps SDK's MapView: a plain stand-in, not the real map renderer. It draws its GoogleMap's tiles and shapes plainly on a Canvas and turns touches into clicks, long clicks and camera moves.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * Keeps its own touch, click and drawing logic around a GoogleMap that holds the object lists.
 * Tile overlays, then polygons, then polylines are drawn as separate groups, and each group is
 * sorted by z-index only within itself, whereas the SDK orders such overlays by z-index across
 * types. Only one-finger panning is handled, with no pinch or double-tap zoom.
 */
public class MapView extends FrameLayout {
    // Plain backgrounds by map type: none, normal, satellite, terrain, hybrid.
    private static final int[] BACKGROUNDS = {0xffeeeeee, 0xfff2efe9, 0xff35452c, 0xffe4dcc8, 0xff3c4a33};

    private final GoogleMap googleMap = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (googleMap.onMapLongClickListener != null) {
                googleMap.onMapLongClickListener.onMapLongClick(googleMap.fromScreen(downX, downY));
            }
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        markerRadius = 10 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The callback runs later on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    /**
     * Does nothing here, like the other lifecycle methods below; the SDK's MapView needs these
     * calls forwarded from its host to run the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        googleMap.refresh();
    }

    /**
     * A drag pans the camera, a press held past the long-press timeout is a long click, and
     * anything else is a click on the topmost marker, polyline or polygon under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !longPressed && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    removeCallbacks(longPress);
                }
                if (dragging) {
                    googleMap.panBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragging) {
                    googleMap.cameraIdle();
                } else if (!longPressed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    click(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void click(float x, float y) {
        List<Marker> markers = byZIndex(googleMap.markers, Marker::getZIndex);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && markerBounds(marker).contains(x, y)) {
                if (googleMap.onMarkerClickListener != null) {
                    // The listener's boolean result is ignored, so the SDK's default camera move
                    // and info window never happen when it returns false.
                    googleMap.onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        List<Polyline> polylines = byZIndex(googleMap.polylines, Polyline::getZIndex);
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline polyline = polylines.get(i);
            if (polyline.isVisible() && polyline.isClickable() && isNear(polyline.getPoints(), x, y, Math.max(polyline.getWidth() / 2, touchSlop))) {
                if (googleMap.onPolylineClickListener != null) {
                    googleMap.onPolylineClickListener.onPolylineClick(polyline);
                }
                return;
            }
        }
        List<Polygon> polygons = byZIndex(googleMap.polygons, Polygon::getZIndex);
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = polygons.get(i);
            if (polygon.isVisible() && polygon.isClickable() && isInside(polygon, x, y)) {
                if (googleMap.onPolygonClickListener != null) {
                    googleMap.onPolygonClickListener.onPolygonClick(polygon);
                }
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUNDS[googleMap.getMapType()]);
        int[] range = googleMap.tileRange();
        for (TileOverlay tileOverlay : byZIndex(googleMap.tileOverlays, TileOverlay::getZIndex)) {
            if (range != null && tileOverlay.isVisible()) {
                paint.setAlpha(Math.round(255 * (1 - tileOverlay.getTransparency())));
                for (int x = range[1]; x <= range[2]; x++) {
                    for (int y = range[3]; y <= range[4]; y++) {
                        Bitmap tile = tileOverlay.getTile(x, y, range[0]);
                        if (tile != null) {
                            canvas.drawBitmap(tile, null, googleMap.tileRect(x, y, range[0]), paint);
                        }
                    }
                }
            }
        }
        paint.setAlpha(255);
        for (Polygon polygon : byZIndex(googleMap.polygons, Polygon::getZIndex)) {
            if (polygon.isVisible()) {
                Path path = path(polygon.getPoints(), true);
                for (List<LatLng> hole : polygon.getHoles()) {
                    path.addPath(path(hole, true));
                }
                path.setFillType(Path.FillType.EVEN_ODD);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                stroke(canvas, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
            }
        }
        for (Polyline polyline : byZIndex(googleMap.polylines, Polyline::getZIndex)) {
            if (polyline.isVisible()) {
                stroke(canvas, path(polyline.getPoints(), false), polyline.getColor(), polyline.getWidth());
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : byZIndex(googleMap.markers, Marker::getZIndex)) {
            if (marker.isVisible()) {
                RectF bounds = markerBounds(marker);
                if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                    canvas.drawBitmap(marker.getIcon().getBitmap(), null, bounds, null);
                } else {
                    paint.setColor(Color.RED);
                    // The SDK's default pin image is drawn here as a plain red circle.
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), markerRadius, paint);
                }
            }
        }
    }

    private void stroke(Canvas canvas, Path path, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    private Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = googleMap.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    /**
     * A marker's image stands on its position, centred above it.
     */
    private RectF markerBounds(Marker marker) {
        PointF point = googleMap.toScreen(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float halfWidth = icon != null ? icon.getWidth() / 2f : markerRadius;
        float height = icon != null ? icon.getHeight() : 2 * markerRadius;
        return new RectF(point.x - halfWidth, point.y - height, point.x + halfWidth, point.y);
    }

    private boolean isNear(List<LatLng> points, float x, float y, float distance) {
        for (int i = 1; i < points.size(); i++) {
            PointF a = googleMap.toScreen(points.get(i - 1));
            PointF b = googleMap.toScreen(points.get(i));
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            float lengthSquared = dx * dx + dy * dy;
            float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
            if (Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy)) <= distance) {
                return true;
            }
        }
        return false;
    }

    private boolean isInside(Polygon polygon, float x, float y) {
        if (!isInside(polygon.getPoints(), x, y)) {
            return false;
        }
        for (List<LatLng> hole : polygon.getHoles()) {
            if (isInside(hole, x, y)) {
                return false;
            }
        }
        return true;
    }

    private boolean isInside(List<LatLng> ring, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = googleMap.toScreen(ring.get(i));
            PointF b = googleMap.toScreen(ring.get(j));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static <T> List<T> byZIndex(List<T> objects, ToDoubleFunction<T> zIndex) {
        List<T> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, Comparator.comparingDouble(zIndex));
        return sorted;
    }
}
