/*
 * Builds a map's runtime description from its DTO: code, center, zoom limits, initial zoom and
 * rotation, and the ordered list of layers. While it copies the layers, it marks the first base
 * layer visible and later base layers hidden. It writes that flag onto each DTO before wrapping
 * the DTO in a MapLayer, so the flag carries into the entity. The no-argument constructor leaves
 * every field null, to be filled through the setters.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.MapDescriptorDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.MapLayerDto;

import java.util.ArrayList;
import java.util.List;

public class MapDescriptor
{
    private String mapCode;
    private Double centerX;
    private Double centerY;
    private Float minZoom;
    private Float maxZoom;
    private Float initialZoom;
    private Double initialRotationAngle;
    /**
     * Keeps the DTO's list order. It is empty, not null, when the DTO has no list, and null after
     * the no-argument constructor until setMapLayerList is called.
     */
    private List<MapLayer> mapLayerList;

    public MapDescriptor(MapDescriptorDto mapDescriptorDto)
    {
        this.mapCode = mapDescriptorDto.getMapCode();
        this.centerX = mapDescriptorDto.getCenterX();
        this.centerY = mapDescriptorDto.getCenterY();
        // Minimum and maximum zoom stay null when absent. Unlike the initial zoom, they get no
        // default.
        if (mapDescriptorDto.getMinZoom() != null)
        {
            this.minZoom = new Float(mapDescriptorDto.getMinZoom());
        }
        if (mapDescriptorDto.getMaxZoom() != null)
        {
            this.maxZoom = new Float(mapDescriptorDto.getMaxZoom());
        }
        // With no initial zoom in the DTO, the map starts at zoom 14.
        if (mapDescriptorDto.getInitialZoom() != null)
        {
            this.initialZoom = new Float(mapDescriptorDto.getInitialZoom());
        }
        else
        {
            initialZoom = 14f;
        }
        this.initialRotationAngle = mapDescriptorDto.getInitialRotationAngle();
        this.mapLayerList = new ArrayList<MapLayer>();
        if (mapDescriptorDto.getMapLayerList() != null)
        {
            // Only the first base layer starts out visible
            boolean baseLayerFound = false;
            for (MapLayerDto mapLayerDto : mapDescriptorDto.getMapLayerList())
            {
                // Example: entries A (base), B (not base), C (base) give A visible, B unchanged,
                // and C hidden. The flag is written on the caller's DTO objects, and it must be
                // set before the MapLayer copy below reads it. This value is unboxed, so a null
                // isBaseLayer throws NullPointerException.
                if (mapLayerDto.getIsBaseLayer())
                {
                    if (baseLayerFound)
                    {
                        mapLayerDto.setIsVisible(false);
                    }
                    else
                    {
                        mapLayerDto.setIsVisible(true);
                        baseLayerFound = true;
                    }
                }
                // Every entry is added, including hidden base layers, so the list length matches
                // the DTO list.
                this.mapLayerList.add(new MapLayer(mapLayerDto));
            }
        }
    }

    public MapDescriptor()
    {
    }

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

    public Float getMinZoom()
    {
        return minZoom;
    }

    public void setMinZoom(Float minZoom)
    {
        this.minZoom = minZoom;
    }

    public Float getMaxZoom()
    {
        return maxZoom;
    }

    public void setMaxZoom(Float maxZoom)
    {
        this.maxZoom = maxZoom;
    }

    public Float getInitialZoom()
    {
        return initialZoom;
    }

    public void setInitialZoom(Float initialZoom)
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

    public List<MapLayer> getMapLayerList()
    {
        return mapLayerList;
    }

    public void setMapLayerList(List<MapLayer> mapLayerList)
    {
        this.mapLayerList = mapLayerList;
    }
}
