/*
 * Shows a WMS service as a Google Maps tile overlay. initialize builds a GetMap URL template and a
 * tile provider that fills each tile's bounding box into it, so it must run before addToGoogleMap
 * uses that provider. The overlay's shown state is then set from the current zoom rather than from
 * the flag alone.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.WmsLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class GiTileLayer extends BaseGiLayer implements GiLayer {

    private TileProvider tileProvider;
    private TileOverlay tileOverlay;
    private WmsLayer wmsLayer;
    private int tileSize;

    public GiTileLayer(WmsLayer wmsLayer, Boolean visible, Float opacity, Float minVisibleZoomLevel, Float maxVisibleZoomLevel, Float minAutoVisibleZoomLevel, Float maxAutoVisibleZoomLevel) {
        super(visible, opacity, minVisibleZoomLevel, maxVisibleZoomLevel, minAutoVisibleZoomLevel, maxAutoVisibleZoomLevel);
        // A layer without a service is rejected at construction, since initialize needs its URL.
        if (wmsLayer.getLayerService() == null)
            throw new GiCoreException("No layer service assigned for layer:" + wmsLayer.getLayerName());
        this.wmsLayer = wmsLayer;
    }

    @Override
    public void initialize(GiMap map) {
        super.initialize(map);
        final String serviceUrl = wmsLayer.getLayerService().getServiceUrl();
        String wmsLayers = wmsLayer.getServiceLayerName();
        final String wmsImgFmt = wmsLayer.getImageFormat();
        // The width and height in each request follow this size: 512 when the layer asks for tiled
        // printing, otherwise 256.
        tileSize = wmsLayer.getRequestTiledWhenPrinting() ? 512 : 256;
        // EPSG:900913 is spherical Mercator, matching Google's tile grid.
        final String WMS_FORMAT_STRING = serviceUrl
                + "?service=WMS&version=1.1.1&request=GetMap&layers="
                + wmsLayers
                + "&bbox="
                + "%f,%f,%f,%f" // left, bottom, right, top
                + "&width=" + tileSize + "&height=" + tileSize
                + "&srs=EPSG:900913"
                + "&format=" + wmsImgFmt
                + "&transparent=true";


        this.tileProvider = new WMSTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                double[] bbox = getBoundingBox(x, y, zoom);
                // The bbox array is mapped to left=bbox[0], bottom=bbox[2], right=bbox[1],
                // top=bbox[3]. Locale.US keeps decimal points, because a locale that writes "1,5"
                // would corrupt the comma-separated bbox.
                String url = String.format(
                        Locale.US,
                        WMS_FORMAT_STRING,
                        bbox[0],
                        bbox[2],
                        bbox[1],
                        bbox[3]
                );

                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    // Wrapping in an unchecked error keeps getTileUrl free of a checked exception.
                    throw new AssertionError(e);
                }
            }
        };
    }

    @Override
    public void addToGoogleMap(GoogleMap googleMap) {
        // The overlay takes transparency, the inverse of opacity. For example, an opacity of 0.8
        // gives a transparency of 0.2.
        final Float transparency = 1.0f - getOpacity();
        boolean visible = this.getVisible();
        tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
                .tileProvider(tileProvider)
                .fadeIn(true)
                .transparency(transparency)
                .zIndex(this.getVisibleOrder())
                .visible(visible));
        // Overrides the initial visible flag with the zoom-range check as soon as the overlay
        // exists.
        toggleVisibility();
    }

    @Override
    public void removeFromGoogleMap() {
        // Only valid after addToGoogleMap, which assigns tileOverlay.
        tileOverlay.remove();
    }

    @Override
    protected void toggleVisibility() {
        // Before the overlay is added, visibility changes are dropped; addToGoogleMap applies them
        // later.
        if (tileOverlay != null) {
            tileOverlay.setVisible(isVisibleAtCurrentZoom());
        }
    }
}
