package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.LayerDto;

/**
 * Common part of the map's layers. The type is "WMS", "GOOGLE" or "WFS", as the DTO gives it.
 */
public abstract class Layer
{
    private String layerName;
    private String layerType;

    protected Layer(LayerDto layerDto)
    {
        this.layerName = layerDto.getLayerName();
        this.layerType = layerDto.getLayerType();
    }

    public String getLayerName()
    {
        return layerName;
    }

    public String getLayerType()
    {
        return layerType;
    }
}
