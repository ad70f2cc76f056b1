/*
 * Ties a switcher row to the GiLayer whose visibility it drives, with the MapLayer held alongside
 * it.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.MapLayer;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiLayer;

/**
 * A layer row. Setting its state shows the layer when checked and hides it otherwise.
 */
public class LayerSwitcherLayerItem extends LayerSwitcherItem {

    private GiLayer giLayer;
    private MapLayer mapLayer;

    public LayerSwitcherLayerItem(String name, int checkedState, LayerSwitcherGroupItem parentItem, GiLayer giLayer, MapLayer mapLayer) {
        super(name, checkedState, parentItem);
        this.giLayer = giLayer;
        this.mapLayer = mapLayer;
    }

    @Override
    public boolean getIsGroup() {
        return false;
    }

    public GiLayer getGiLayer() {
        return giLayer;
    }

    public MapLayer getMapLayer() {
        return mapLayer;
    }

    @Override
    protected void applyCheckedState(int checkedState) {
        super.applyCheckedState(checkedState);
        // Runs on every state change, including those pushed down by a group or set while the
        // update flag is off. An indeterminate 2 hides the layer just as 0 does.
        giLayer.setVisible(checkedState == 1);
    }
}
