// Stand-in for the Google Maps SDK's Marker: a plain stand-in, not the real map renderer. The map that made it passes its marker list and its redraw.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final Runnable changed;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final float zIndex;
    private boolean visible;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Null for the default marker.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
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
