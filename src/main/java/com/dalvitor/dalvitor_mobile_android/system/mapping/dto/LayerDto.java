package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The JSON "layerType" property ("WMS", "GOOGLE" or "WFS") picks the subclass; each subclass
 * writes it back through getLayerType().
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "layerType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = WmsLayerDto.class, name = "WMS"),
        @JsonSubTypes.Type(value = GoogleLayerDto.class, name = "GOOGLE"),
        @JsonSubTypes.Type(value = WfsLayerDto.class, name = "WFS")})
public abstract class LayerDto
{
    private String layerName;

    public String getLayerName()
    {
        return layerName;
    }

    public void setLayerName(String layerName)
    {
        this.layerName = layerName;
    }

    public abstract String getLayerType();
}
