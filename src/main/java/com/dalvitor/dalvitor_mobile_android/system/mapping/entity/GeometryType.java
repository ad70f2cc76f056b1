package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

/**
 * A measurement geometry kind by name: "Point", "LineString" or "Polygon".
 */
public class GeometryType
{
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
