/*
 * Keeps map state for one open workspace: the map descriptor, fixed at construction, and three
 * settable values for the layer switcher. Nothing here reads or changes those values on its own;
 * callers set and read them through the accessors.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.MapDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.MapLayer;

import java.util.Map;

/**
 * The workspace's map plus the layer switcher state kept while the workspace is open. Null
 * auto-toggle values mean "not decided yet".
 */
public class WorkspaceMapContext {
    private MapDescriptor mapDescriptor;
    private Boolean autoToggleBaseLayerActive;
    private Boolean autoToggleBaseLayer;
    /**
     * Null until set; maps each layer to whether it is visible, keyed by MapLayer instances, so
     * lookups depend on MapLayer's equality.
     */
    private Map<MapLayer, Boolean> layerVisibilityStateMap;

    public WorkspaceMapContext(MapDescriptor mapDescriptor) {
        this.mapDescriptor = mapDescriptor;
    }

    public MapDescriptor getMapDescriptor() {
        return mapDescriptor;
    }

    public Boolean getAutoToggleBaseLayerActive() {
        return autoToggleBaseLayerActive;
    }

    public void setAutoToggleBaseLayerActive(Boolean autoToggleBaseLayerActive) {
        this.autoToggleBaseLayerActive = autoToggleBaseLayerActive;
    }

    public Boolean getAutoToggleBaseLayer() {
        return autoToggleBaseLayer;
    }

    public void setAutoToggleBaseLayer(Boolean autoToggleBaseLayer) {
        this.autoToggleBaseLayer = autoToggleBaseLayer;
    }

    public Map<MapLayer, Boolean> getLayerVisibilityStateMap() {
        return layerVisibilityStateMap;
    }

    /**
     * Stores the caller's map itself, so later changes to it show here.
     */
    public void setLayerVisibilityStateMap(Map<MapLayer, Boolean> layerVisibilityStateMap) {
        this.layerVisibilityStateMap = layerVisibilityStateMap;
    }
}
