// Stand-in for the Google Maps SDK's Polygon: a plain stand-in, not the real map renderer. The map that made it passes its polygon list and its redraw.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final Runnable changed;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private final float zIndex;
    private boolean visible;
    private boolean clickable;
    private Object tag;

    public Polygon(PolygonOptions options, List<Polygon> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        this.points = options.points;
        this.holes = options.holes;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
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

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
