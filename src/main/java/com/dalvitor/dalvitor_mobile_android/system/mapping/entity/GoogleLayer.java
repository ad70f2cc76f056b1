/*
 * A Google base layer built from its DTO. The shared name and type go through Layer, and the
 * Google layer kind is copied as the DTO's string.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.GoogleLayerDto;

public class GoogleLayer extends Layer
{
    /**
     * HYBRID, STREET, SATELLITE or TERRAIN.
     */
    private String googleLayerType;

    public GoogleLayer(GoogleLayerDto googleLayerDto)
    {
        super(googleLayerDto);
        this.googleLayerType = googleLayerDto.getGoogleLayerType();
    }

    public String getGoogleLayerType()
    {
        return googleLayerType;
    }
}
