package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import com.google.android.gms.maps.GoogleMap;

/**
 * A layer as GiMap and the layer switcher drive it.
 */
public interface GiLayer {

    void initialize(GiMap map);

    void addToGoogleMap(GoogleMap googleMap);

    void removeFromGoogleMap();

    void onZoomChange(float zoom);

    void setVisible(boolean visible);

    void setVisibleOrder(int visibleOrder);

    Float getMinAutoVisibleZoomLevel();

    Float getMaxAutoVisibleZoomLevel();
}
