// Stand-in for the Google Maps SDK's Marker: a plain stand-in, not the real map renderer. The map that made it passes its marker list and its redraw.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker extends MapObject {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable changed) {
        super(owner, changed, options.zIndex, options.visible);
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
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
}
