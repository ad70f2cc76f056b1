package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * A URL tile provider that knows each tile's bounding box in EPSG:900913 (spherical Mercator)
 * metres, for WMS GetMap requests.
 */
public abstract class WMSTileProvider extends UrlTileProvider {

    private static final double ORIGIN_SHIFT = 20037508.34789244;

    public WMSTileProvider(int width, int height) {
        super(width, height);
    }

    /**
     * {minX, maxX, minY, maxY} of the XYZ tile, y counted from the north.
     */
    protected double[] getBoundingBox(int x, int y, int zoom) {
        double tileSize = 2 * ORIGIN_SHIFT / Math.pow(2, zoom);
        return new double[]{
                -ORIGIN_SHIFT + x * tileSize,
                -ORIGIN_SHIFT + (x + 1) * tileSize,
                ORIGIN_SHIFT - (y + 1) * tileSize,
                ORIGIN_SHIFT - y * tileSize};
    }
}
