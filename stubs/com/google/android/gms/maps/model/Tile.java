// Stand-in for the Google Maps SDK's Tile: a plain stand-in, not the real map renderer; it holds the tile's image bytes.
package com.google.android.gms.maps.model;

public final class Tile {
    public final byte[] data;

    public Tile(byte[] data) {
        this.data = data;
    }
}
