/*
 * Holds the switcher's state with no logic of its own. The two lists only grow through the add
 * methods, and the getters hand out the live lists, so a change made through them reaches the
 * model.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The switcher's top-level base and overlay items and its auto-toggle flags. A null
 * autoToggleBaseLayerActive means it has not been worked out yet.
 */
public class LayerSwitcherModel {

    private Boolean autoToggleBaseLayerActive;
    /**
     * A Boolean, so it too stays null until set.
     */
    private Boolean autoToggleBaseLayer;
    /**
     * Base items in the order they were added; groups among them hold their own children.
     */
    private List<LayerSwitcherItem> baseLayerSwitcherItems = new ArrayList<LayerSwitcherItem>();
    /**
     * Overlay items in the order they were added.
     */
    private List<LayerSwitcherItem> overlayLayerSwitcherItems = new ArrayList<LayerSwitcherItem>();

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

    public List<LayerSwitcherItem> getBaseLayerSwitcherItems() {
        return baseLayerSwitcherItems;
    }

    public void addBaseLayerSwitcherItem(LayerSwitcherItem layerSwitcherItem) {
        baseLayerSwitcherItems.add(layerSwitcherItem);
    }

    public List<LayerSwitcherItem> getOverlayLayerSwitcherItems() {
        return overlayLayerSwitcherItems;
    }

    public void addOverlayLayerSwitcherItem(LayerSwitcherItem layerSwitcherItem) {
        overlayLayerSwitcherItems.add(layerSwitcherItem);
    }
}
