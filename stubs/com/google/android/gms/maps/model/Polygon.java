// Stand-in for the Google Maps SDK's Polygon: a plain stand-in, not the real map renderer. The map that made it passes its polygon list and its redraw.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon extends MapObject {
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    public Polygon(PolygonOptions options, List<Polygon> owner, Runnable changed) {
        super(owner, changed, options.zIndex, options.visible);
        this.points = options.points;
        this.holes = options.holes;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
