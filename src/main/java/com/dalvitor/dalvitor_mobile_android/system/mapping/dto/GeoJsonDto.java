/*
 * Carries the feature list of a GeoJSON FeatureCollection; the list stays null until it is set.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

import java.util.List;

public class GeoJsonDto
{
    private List<GeoJsonFeatureDto> features;

    public List<GeoJsonFeatureDto> getFeatures()
    {
        return features;
    }

    public void setFeatures(List<GeoJsonFeatureDto> features)
    {
        this.features = features;
    }
}
