/*
 * Receives GiMap's zoom after the camera idles at a changed zoom.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

public interface ZoomChangeListener {

    void onZoomChange(float zoomLevel);
}
