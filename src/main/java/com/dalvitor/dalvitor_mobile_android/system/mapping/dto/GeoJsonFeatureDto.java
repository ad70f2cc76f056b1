/*
 * One GeoJSON feature with its geometry and properties. The properties map keeps the source's
 * values keyed by name, and both fields stay null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

import java.util.Map;

public class GeoJsonFeatureDto
{
    private GeoJsonGeometryDto geometry;
    private Map<String, Object> properties;

    public GeoJsonGeometryDto getGeometry()
    {
        return geometry;
    }

    public void setGeometry(GeoJsonGeometryDto geometry)
    {
        this.geometry = geometry;
    }

    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public void setProperties(Map<String, Object> properties)
    {
        this.properties = properties;
    }
}
