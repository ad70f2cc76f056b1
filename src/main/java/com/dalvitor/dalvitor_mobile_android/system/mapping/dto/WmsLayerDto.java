/*
 * Carries a WMS layer's settings on top of the base layer fields: the service layer name, image
 * format, service list and a printing flag. It reports the fixed tag "WMS", which MapLayer uses to
 * build a WmsLayer.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

import java.util.List;

public class WmsLayerDto extends LayerDto
{
    private String serviceLayerName;
    /**
     * WmsLayer keeps only this format's MIME type. It uses image/png when the format or its MIME
     * type is null.
     */
    private ImageFormatDto imageFormat;
    /**
     * WmsLayer uses only the first entry. A null or empty list leaves it with no service.
     */
    private List<LayerServiceDto> serviceList;
    private Boolean requestTiledWhenPrinting;

    public String getServiceLayerName()
    {
        return serviceLayerName;
    }

    public void setServiceLayerName(String serviceLayerName)
    {
        this.serviceLayerName = serviceLayerName;
    }

    public ImageFormatDto getImageFormat()
    {
        return imageFormat;
    }

    public void setImageFormat(ImageFormatDto imageFormat)
    {
        this.imageFormat = imageFormat;
    }

    public Boolean getRequestTiledWhenPrinting()
    {
        return requestTiledWhenPrinting;
    }

    public void setRequestTiledWhenPrinting(Boolean requestTiledWhenPrinting)
    {
        this.requestTiledWhenPrinting = requestTiledWhenPrinting;
    }

    public List<LayerServiceDto> getServiceList()
    {
        return serviceList;
    }

    public void setServiceList(List<LayerServiceDto> serviceList)
    {
        this.serviceList = serviceList;
    }

    @Override
    public String getLayerType()
    {
        return "WMS";
    }
}
