/*
 * Holds a layer service's URL, copied from its DTO at construction. There is no setter, so later
 * changes to the DTO do not reach it.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.LayerServiceDto;

public class LayerService
{
    private String serviceUrl;

    public LayerService(LayerServiceDto layerServiceDto)
    {
        this.serviceUrl = layerServiceDto.getServiceUrl();
    }

    public String getServiceUrl()
    {
        return serviceUrl;
    }
}
