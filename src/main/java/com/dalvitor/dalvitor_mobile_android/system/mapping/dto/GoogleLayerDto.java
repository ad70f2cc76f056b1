/*
 * Carries a Google map layer's settings: the base layer fields plus one type string, with the
 * fixed type tag "GOOGLE".
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

public class GoogleLayerDto extends LayerDto
{
    private String googleLayerType;

    public String getGoogleLayerType()
    {
        return googleLayerType;
    }

    public void setGoogleLayerType(String googleLayerType)
    {
        this.googleLayerType = googleLayerType;
    }

    /**
     * MapLayer compares this tag to choose GoogleLayer and casts the DTO to this class.
     */
    @Override
    public String getLayerType()
    {
        return "GOOGLE";
    }
}
