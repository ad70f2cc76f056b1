package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

/**
 * Visibility and zoom limits shared by all layers. A null zoom limit means no limit. The
 * auto-visible levels only tell the layer switcher which base layer suits a zoom.
 */
public abstract class BaseGiLayer implements GiLayer {

    private boolean visible;
    /**
     * The layer's opacity, 1 being opaque.
     */
    private Float opacity;
    private Float minVisibleZoomLevel;
    private Float maxVisibleZoomLevel;
    private Float minAutoVisibleZoomLevel;
    private Float maxAutoVisibleZoomLevel;
    private int visibleOrder;
    private GiMap map;

    public BaseGiLayer(Boolean visible, Float opacity, Float minVisibleZoomLevel, Float maxVisibleZoomLevel, Float minAutoVisibleZoomLevel, Float maxAutoVisibleZoomLevel) {
        this.visible = visible;
        this.opacity = opacity;
        this.minVisibleZoomLevel = minVisibleZoomLevel;
        this.maxVisibleZoomLevel = maxVisibleZoomLevel;
        this.minAutoVisibleZoomLevel = minAutoVisibleZoomLevel;
        this.maxAutoVisibleZoomLevel = maxAutoVisibleZoomLevel;
    }

    @Override
    public void initialize(GiMap map) {
        this.map = map;
    }

    public GiMap getMap() {
        return map;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Applied to the map at once when the layer is on one.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (map != null) {
            toggleVisibility();
        }
    }

    public Float getOpacity() {
        return opacity;
    }

    public int getVisibleOrder() {
        return visibleOrder;
    }

    @Override
    public void setVisibleOrder(int visibleOrder) {
        this.visibleOrder = visibleOrder;
    }

    @Override
    public Float getMinAutoVisibleZoomLevel() {
        return minAutoVisibleZoomLevel;
    }

    @Override
    public Float getMaxAutoVisibleZoomLevel() {
        return maxAutoVisibleZoomLevel;
    }

    /**
     * Visible, and the camera zoom within the layer's limits (both ends included).
     */
    protected boolean isVisibleAtCurrentZoom() {
        float zoom = map.getGoogleMap().getCameraPosition().zoom;
        return visible && (minVisibleZoomLevel == null || zoom >= minVisibleZoomLevel) && (maxVisibleZoomLevel == null || zoom <= maxVisibleZoomLevel);
    }

    @Override
    public void onZoomChange(float zoom) {
        toggleVisibility();
    }

    /**
     * Shows or hides the layer's map objects as getVisible() and the zoom say.
     */
    protected abstract void toggleVisibility();
}
