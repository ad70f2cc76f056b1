// Stand-in for the Google Maps SDK's Polyline: a plain stand-in, not the real map renderer. The map that made it passes its polyline list and its redraw.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline extends MapObject {
    private List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable changed) {
        super(owner, changed, options.zIndex, options.visible);
        this.points = options.points;
        this.color = options.color;
        this.width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
        changed.run();
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
