/*
 * Turns one MapLayerDto into its runtime form. It picks a WmsLayer, GoogleLayer or WfsLayer entity
 * from the layer DTO's type tag and wraps the optional group. It copies the order, extent, opacity
 * and visibility values as they are, and converts the Integer zoom bounds into Float. When built
 * through MapDescriptor, the visibility it receives already follows the rule that only the first
 * base layer is visible.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.GoogleLayerDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.MapLayerDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.WfsLayerDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.WmsLayerDto;

public class MapLayer
{
    /**
     * Holds whichever entity the constructor chose for the tag, or null when the tag matches none
     * of the three.
     */
    private Layer layer;
    private LayerGroup layerGroup;
    private Boolean isBaseLayer;
    private Integer visibleOrder;
    private Boolean displayOnLayerSwitcher;
    private Double extentMinX;
    private Double extentMinY;
    private Double extentMaxX;
    private Double extentMaxY;
    /**
     * Float copies of the DTO's Integer zoom levels, in the same type as the Float zooms
     * MapDescriptor holds. They are null when the DTO's value is null.
     */
    private Float minVisibleZoomLevel;
    private Float maxVisibleZoomLevel;
    private Double opacity;
    private Boolean isVisible;
    private Float minAutoVisibleZoomLevel;
    private Float maxAutoVisibleZoomLevel;

    public MapLayer(MapLayerDto mapLayerDto)
    {
        // GoogleLayerDto, WfsLayerDto and WmsLayerDto each return a fixed tag, so the cast in the
        // matching branch fits those classes. getLayer is called with no null check, so the DTO
        // must carry a layer. With an unknown tag, no branch runs and the remaining fields are
        // still copied.
        if (mapLayerDto.getLayer().getLayerType().equals("WMS"))
        {
            this.layer = new WmsLayer((WmsLayerDto) mapLayerDto.getLayer());
        }
        else if (mapLayerDto.getLayer().getLayerType().equals("GOOGLE"))
        {
            this.layer = new GoogleLayer((GoogleLayerDto) mapLayerDto.getLayer());
        }
        else if (mapLayerDto.getLayer().getLayerType().equals("WFS"))
        {
            this.layer = new WfsLayer((WfsLayerDto) mapLayerDto.getLayer());
        }
        // The group is optional. When the DTO has none, this stays null rather than becoming an
        // empty group.
        if (mapLayerDto.getLayerGroup() != null)
        {
            this.layerGroup = new LayerGroup(mapLayerDto.getLayerGroup());
        }
        this.isBaseLayer = mapLayerDto.getIsBaseLayer();
        this.visibleOrder = mapLayerDto.getVisibleOrder();
        this.displayOnLayerSwitcher = mapLayerDto.getDisplayOnLayerSwitcher();
        this.extentMinX = mapLayerDto.getExtentMinX();
        this.extentMinY = mapLayerDto.getExtentMinY();
        this.extentMaxX = mapLayerDto.getExtentMaxX();
        this.extentMaxY = mapLayerDto.getExtentMaxY();
        // Example: a DTO minimum of 12 becomes 12.0f, while a null minimum stays null. Each bound
        // is checked on its own, so one side can be set while the other stays null.
        if (mapLayerDto.getMinVisibleZoomLevel() != null)
        {
            this.minVisibleZoomLevel = new Float(mapLayerDto.getMinVisibleZoomLevel());
        }
        if (mapLayerDto.getMaxVisibleZoomLevel() != null)
        {
            this.maxVisibleZoomLevel = new Float(mapLayerDto.getMaxVisibleZoomLevel());
        }
        this.opacity = mapLayerDto.getOpacity();
        // Through MapDescriptor this is true only for the first base layer and false for any later
        // base layer. Other layers keep the value they were sent with.
        this.isVisible = mapLayerDto.getIsVisible();
        // The auto-visible bounds use the same null check and Integer-to-Float conversion as the
        // visible bounds above.
        if (mapLayerDto.getMinAutoVisibleZoomLevel() != null)
        {
            this.minAutoVisibleZoomLevel = new Float(mapLayerDto.getMinAutoVisibleZoomLevel());
        }
        if (mapLayerDto.getMaxAutoVisibleZoomLevel() != null)
        {
            this.maxAutoVisibleZoomLevel = new Float(mapLayerDto.getMaxAutoVisibleZoomLevel());
        }
    }

    public Layer getLayer()
    {
        return layer;
    }

    public void setLayer(Layer layer)
    {
        this.layer = layer;
    }

    public LayerGroup getLayerGroup()
    {
        return layerGroup;
    }

    public void setLayerGroup(LayerGroup layerGroup)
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

    public Float getMinVisibleZoomLevel()
    {
        return minVisibleZoomLevel;
    }

    public void setMinVisibleZoomLevel(Float minVisibleZoomLevel)
    {
        this.minVisibleZoomLevel = minVisibleZoomLevel;
    }

    public Float getMaxVisibleZoomLevel()
    {
        return maxVisibleZoomLevel;
    }

    public void setMaxVisibleZoomLevel(Float maxVisibleZoomLevel)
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

    public Float getMinAutoVisibleZoomLevel()
    {
        return minAutoVisibleZoomLevel;
    }

    public void setMinAutoVisibleZoomLevel(Float minAutoVisibleZoomLevel)
    {
        this.minAutoVisibleZoomLevel = minAutoVisibleZoomLevel;
    }

    public Float getMaxAutoVisibleZoomLevel()
    {
        return maxAutoVisibleZoomLevel;
    }

    public void setMaxAutoVisibleZoomLevel(Float maxAutoVisibleZoomLevel)
    {
        this.maxAutoVisibleZoomLevel = maxAutoVisibleZoomLevel;
    }
}
