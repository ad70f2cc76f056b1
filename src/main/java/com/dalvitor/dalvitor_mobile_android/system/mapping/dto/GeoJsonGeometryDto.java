package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

import java.util.List;

/**
 * Only a Point's flat [x, y] coordinates fit; nested arrays of other types fail to parse.
 */
public class GeoJsonGeometryDto
{
    private String type;
    private List<Double> coordinates;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public List<Double> getCoordinates()
    {
        return coordinates;
    }

    public void setCoordinates(List<Double> coordinates)
    {
        this.coordinates = coordinates;
    }
}
