/*
 * Describes a map: its code, centre point, zoom range, starting zoom and rotation, and its layers.
 * Every number is a boxed Double, so a value that was never set stays null rather than 0. Readers
 * must check for null before unboxing.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

import java.util.List;

public class MapDescriptorDto
{
    private String mapCode;
    private Double centerX;
    private Double centerY;
    /**
     * minZoom and maxZoom bound the zoom range, and initialZoom is the zoom applied at start.
     * Nothing here checks that initialZoom lies between them.
     */
    private Double minZoom;
    private Double maxZoom;
    private Double initialZoom;
    private Double initialRotationAngle;
    /**
     * The map's layers in list order. This is null when never set, not an empty list.
     */
    private List<MapLayerDto> mapLayerList;

    public String getMapCode()
    {
        return mapCode;
    }

    public void setMapCode(String mapCode)
    {
        this.mapCode = mapCode;
    }

    public Double getCenterX()
    {
        return centerX;
    }

    public void setCenterX(Double centerX)
    {
        this.centerX = centerX;
    }

    public Double getCenterY()
    {
        return centerY;
    }

    public void setCenterY(Double centerY)
    {
        this.centerY = centerY;
    }

    public Double getMinZoom()
    {
        return minZoom;
    }

    public void setMinZoom(Double minZoom)
    {
        this.minZoom = minZoom;
    }

    public Double getMaxZoom()
    {
        return maxZoom;
    }

    public void setMaxZoom(Double maxZoom)
    {
        this.maxZoom = maxZoom;
    }

    public Double getInitialZoom()
    {
        return initialZoom;
    }

    public void setInitialZoom(Double initialZoom)
    {
        this.initialZoom = initialZoom;
    }

    public Double getInitialRotationAngle()
    {
        return initialRotationAngle;
    }

    public void setInitialRotationAngle(Double initialRotationAngle)
    {
        this.initialRotationAngle = initialRotationAngle;
    }

    public List<MapLayerDto> getMapLayerList()
    {
        return mapLayerList;
    }

    public void setMapLayerList(List<MapLayerDto> mapLayerList)
    {
        this.mapLayerList = mapLayerList;
    }
}
