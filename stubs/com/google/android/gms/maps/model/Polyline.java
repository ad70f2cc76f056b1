// Stand-in for the Google Maps SDK's Polyline: a plain stand-in, not the real map renderer. The map that made it passes its polyline list and its redraw.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final Runnable changed;
    private List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;
    private boolean visible;
    private boolean clickable;
    private Object tag;

    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        this.points = options.points;
        this.color = options.color;
        this.width = options.width;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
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
