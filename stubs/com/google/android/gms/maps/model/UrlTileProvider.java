// Stand-in for the Google Maps SDK's UrlTileProvider: a plain stand-in, not the real map renderer; it downloads each tile's URL with java.net.
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    // The map's tiles are 256 px; the size is not needed to fetch one.
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    /**
     * Null when there is no URL or the download fails.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new Tile(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
