/*
 * Holds one map's placement of a layer in transfer form: which layer and group it uses, whether it
 * is a base layer, its drawing order, extent, zoom ranges, opacity and visibility. MapLayer copies
 * each field into its entity, turns the four zoom levels from Integer into Float, and picks its
 * layer entity from this layer's type tag. MapDescriptor reads isBaseLayer on every entry and
 * rewrites isVisible before that copy. As a result, the visibility sent here is kept as sent only
 * for layers that are not base layers.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

public class MapLayerDto
{
    /**
     * MapLayer calls getLayerType on this without a null check, so it must be set. A tag other
     * than WMS, GOOGLE or WFS leaves the entity's layer null.
     */
    private LayerDto layer;
    /**
     * Optional: MapLayer builds a LayerGroup only when this is non-null.
     */
    private LayerGroupDto layerGroup;
    /**
     * MapDescriptor unboxes this for every entry in its list, so a null here throws
     * NullPointerException there. Among entries marked true, only the first in list order is left
     * visible.
     */
    private Boolean isBaseLayer;
    private Integer visibleOrder;
    private Boolean displayOnLayerSwitcher;
    /**
     * The four extent bounds are copied to MapLayer unchanged, nulls included.
     */
    private Double extentMinX;
    private Double extentMinY;
    private Double extentMaxX;
    private Double extentMaxY;
    /**
     * Whole-number zoom bounds. MapLayer converts them to Float, for example 12 becomes 12.0f, and
     * keeps null when they are null.
     */
    private Integer minVisibleZoomLevel;
    private Integer maxVisibleZoomLevel;
    private Double opacity;
    /**
     * Overwritten by MapDescriptor when isBaseLayer is true. For other layers the value set here
     * reaches MapLayer unchanged.
     */
    private Boolean isVisible;
    /**
     * The auto-visible bounds follow the same Integer-to-Float conversion as the visible bounds
     * above.
     */
    private Integer minAutoVisibleZoomLevel;
    private Integer maxAutoVisibleZoomLevel;

    public LayerDto getLayer()
    {
        return layer;
    }

    public void setLayer(LayerDto layer)
    {
        this.layer = layer;
    }

    public LayerGroupDto getLayerGroup()
    {
        return layerGroup;
    }

    public void setLayerGroup(LayerGroupDto layerGroup)
    {
        this.layerGroup = layerGroup;
    }

    public Boolean getIsBaseLayer()
    {
        return isBaseLayer;
    }

    public void setIsBaseLayer(Boolean isBaseLayer)
    {
        this.isBaseLayer = isBaseLayer;
    }

    public Integer getVisibleOrder()
    {
        return visibleOrder;
    }

    public void setVisibleOrder(Integer visibleOrder)
    {
        this.visibleOrder = visibleOrder;
    }

    public Boolean getDisplayOnLayerSwitcher()
    {
        return displayOnLayerSwitcher;
    }

    public void setDisplayOnLayerSwitcher(Boolean displayOnLayerSwitcher)
    {
        this.displayOnLayerSwitcher = displayOnLayerSwitcher;
    }

    public Double getExtentMinX()
    {
        return extentMinX;
    }

    public void setExtentMinX(Double extentMinX)
    {
        this.extentMinX = extentMinX;
    }

    public Double getExtentMinY()
    {
        return extentMinY;
    }

    public void setExtentMinY(Double extentMinY)
    {
        this.extentMinY = extentMinY;
    }

    public Double getExtentMaxX()
    {
        return extentMaxX;
    }

    public void setExtentMaxX(Double extentMaxX)
    {
        this.extentMaxX = extentMaxX;
    }

    public Double getExtentMaxY()
    {
        return extentMaxY;
    }

    public void setExtentMaxY(Double extentMaxY)
    {
        this.extentMaxY = extentMaxY;
    }

    public Integer getMinVisibleZoomLevel()
    {
        return minVisibleZoomLevel;
    }

    public void setMinVisibleZoomLevel(Integer minVisibleZoomLevel)
    {
        this.minVisibleZoomLevel = minVisibleZoomLevel;
    }

    public Integer getMaxVisibleZoomLevel()
    {
        return maxVisibleZoomLevel;
    }

    public void setMaxVisibleZoomLevel(Integer maxVisibleZoomLevel)
    {
        this.maxVisibleZoomLevel = maxVisibleZoomLevel;
    }

    public Double getOpacity()
    {
        return opacity;
    }

    public void setOpacity(Double opacity)
    {
        this.opacity = opacity;
    }

    public Boolean getIsVisible()
    {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible)
    {
        this.isVisible = isVisible;
    }

    public Integer getMinAutoVisibleZoomLevel()
    {
        return minAutoVisibleZoomLevel;
    }

    public void setMinAutoVisibleZoomLevel(Integer minAutoVisibleZoomLevel)
    {
        this.minAutoVisibleZoomLevel = minAutoVisibleZoomLevel;
    }

    public Integer getMaxAutoVisibleZoomLevel()
    {
        return maxAutoVisibleZoomLevel;
    }

    public void setMaxAutoVisibleZoomLevel(Integer maxAutoVisibleZoomLevel)
    {
        this.maxAutoVisibleZoomLevel = maxAutoVisibleZoomLevel;
    }
}
