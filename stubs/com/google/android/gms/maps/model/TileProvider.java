// Stand-in for the Google Maps SDK's TileProvider: a plain stand-in, not the real map renderer. The map asks for tiles off the main thread.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
