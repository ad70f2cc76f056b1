/*
 * Uses one of Google's built-in base map types as a layer. It is shown by setting the GoogleMap's
 * map type to the chosen type and hidden by setting it to MAP_TYPE_NONE, so no overlay object is
 * involved. Removing the layer and zoom changes do nothing.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import com.google.android.gms.maps.GoogleMap;

public class GiGoogleLayer extends BaseGiLayer implements GiLayer {

    /**
     * One of "HYBRID", "STREET", "SATELLITE" or "TERRAIN"; any other value makes toggleVisibility
     * throw once the layer is shown.
     */
    private String googleLayerType;

    public GiGoogleLayer(String googleLayerType, boolean visible, float opacity, Float minVisibleZoomLevel, Float maxVisibleZoomLevel, Float minAutoVisibleZoomLevel, Float maxAutoVisibleZoomLevel) {
        super(visible, opacity, minVisibleZoomLevel, maxVisibleZoomLevel, minAutoVisibleZoomLevel, maxAutoVisibleZoomLevel);
        this.googleLayerType = googleLayerType;
    }

    public String getGoogleLayerType() {
        return googleLayerType;
    }

    public void setGoogleLayerType(String googleLayerType) {
        this.googleLayerType = googleLayerType;
    }

    @Override
    public void addToGoogleMap(GoogleMap googleMap) {
        // Reapplies the stored visible flag through the inherited setter; nothing is added to the
        // map here.
        if (getVisible())
            this.setVisible(true);
    }

    @Override
    public void removeFromGoogleMap() {

    }

    @Override
    public void onZoomChange(float zoom) {

    }

    @Override
    protected void toggleVisibility() {

        // A hidden layer blanks the base map entirely rather than falling back to another type.
        if (!getVisible())
            getMap().getGoogleMap().setMapType(GoogleMap.MAP_TYPE_NONE);
        else {
            // "STREET" maps to MAP_TYPE_NORMAL; the other names match their Google constants
            // directly.
            if (googleLayerType.equals("HYBRID"))
                getMap().getGoogleMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else if (googleLayerType.equals("STREET"))
                getMap().getGoogleMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else if (googleLayerType.equals("SATELLITE"))
                getMap().getGoogleMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else if (googleLayerType.equals("TERRAIN"))
                getMap().getGoogleMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            else
                throw new RuntimeException("Invalid googleLayerType:" + googleLayerType);
        }
    }
}
