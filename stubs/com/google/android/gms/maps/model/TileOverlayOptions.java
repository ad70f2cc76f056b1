// Stand-in for the Google Maps SDK's TileOverlayOptions: a plain stand-in, not the real map renderer.
package com.google.android.gms.maps.model;

/**
 * Gathers tile overlay settings; fadeIn is ignored, so tiles never fade in as the SDK's do by
 * default.
 */
public final class TileOverlayOptions {
    TileProvider tileProvider;
    float transparency;
    float zIndex;
    boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        return this;
    }

    public TileOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
