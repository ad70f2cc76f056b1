/*
 * Has no setters, so a box never changes after construction. The constructor takes minX, minY,
 * maxX and maxY in that order and does not compare them, so swapped arguments are kept as given.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

/**
 * A bounding box in longitude (x) and latitude (y) degrees.
 */
public class Extent
{
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    public Extent(double minX, double minY, double maxX, double maxY)
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getMinX()
    {
        return minX;
    }

    public double getMinY()
    {
        return minY;
    }

    public double getMaxX()
    {
        return maxX;
    }

    public double getMaxY()
    {
        return maxY;
    }
}
