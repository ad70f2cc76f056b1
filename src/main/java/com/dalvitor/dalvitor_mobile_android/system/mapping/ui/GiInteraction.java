package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

/**
 * A tool that works on the map through one vector layer while GiMap holds it.
 */
public abstract class GiInteraction {

    private GiVectorLayer layerSource;

    protected GiInteraction(GiVectorLayer layerSource) {
        this.layerSource = layerSource;
    }

    protected GiVectorLayer getLayerSource() {
        return layerSource;
    }

    /**
     * Called on every camera move.
     */
    public abstract void onMapMove();

    /**
     * Called when GiMap lets the interaction go.
     */
    public abstract void onCloseInteraction();
}
