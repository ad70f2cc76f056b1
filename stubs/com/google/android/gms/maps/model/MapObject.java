// Stand-in for what the Google Maps SDK's markers, shapes and tile overlays share: a plain stand-in, not the real map renderer. The map that made one passes its list and its redraw.
package com.google.android.gms.maps.model;

import java.util.List;

abstract class MapObject {
    private final List<?> owner;
    final Runnable changed;
    private final float zIndex;
    private boolean visible;
    private boolean clickable;
    private Object tag;

    MapObject(List<?> owner, Runnable changed, float zIndex, boolean visible) {
        this.owner = owner;
        this.changed = changed;
        this.zIndex = zIndex;
        this.visible = visible;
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

    boolean isOnMap() {
        return owner.contains(this);
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
