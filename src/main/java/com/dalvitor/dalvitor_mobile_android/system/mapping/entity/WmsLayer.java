/*
 * Builds a WMS layer entity from its DTO. The superclass fills the common fields, and this class
 * keeps the service layer name, reduces the image format to a MIME type string, keeps only the
 * first service, and copies the printing flag.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.WmsLayerDto;

public class WmsLayer extends Layer
{
    private String serviceLayerName;
    /**
     * Always non-null after the constructor: it holds the DTO's MIME type or "image/png".
     */
    private String imageFormat;
    private LayerService layerService;
    private Boolean requestTiledWhenPrinting;

    public WmsLayer(WmsLayerDto wmsLayerDto)
    {
        super(wmsLayerDto);
        this.serviceLayerName = wmsLayerDto.getServiceLayerName();
        // Checking both the format and its MIME type means a format object with no type also falls
        // back to image/png.
        if (wmsLayerDto.getImageFormat() != null && wmsLayerDto.getImageFormat().getMimeType() != null)
        {
            this.imageFormat = wmsLayerDto.getImageFormat().getMimeType();
        }
        else
        {
            this.imageFormat = "image/png";
        }
        // Only the first listed service is used. A null or empty list leaves layerService null.
        if (wmsLayerDto.getServiceList() != null && wmsLayerDto.getServiceList().size() > 0)
        {
            this.layerService = new LayerService(wmsLayerDto.getServiceList().get(0));
        }
        this.requestTiledWhenPrinting = wmsLayerDto.getRequestTiledWhenPrinting();
    }

    public String getServiceLayerName()
    {
        return serviceLayerName;
    }

    public void setServiceLayerName(String serviceLayerName)
    {
        this.serviceLayerName = serviceLayerName;
    }

    public String getImageFormat()
    {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat)
    {
        this.imageFormat = imageFormat;
    }

    public LayerService getLayerService()
    {
        return layerService;
    }

    public void setLayerService(LayerService layerService)
    {
        this.layerService = layerService;
    }

    public Boolean getRequestTiledWhenPrinting()
    {
        return requestTiledWhenPrinting;
    }

    public void setRequestTiledWhenPrinting(Boolean requestTiledWhenPrinting)
    {
        this.requestTiledWhenPrinting = requestTiledWhenPrinting;
    }
}
