/*
 * Carries a WFS layer's settings on top of the base layer fields: the service layer name, entity
 * alias, style descriptor, id attribute name and a list of services. WfsLayer copies these values
 * and reports the fixed tag "WFS".
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityStyleDescriptorDto;

import java.util.List;

public class WfsLayerDto extends LayerDto
{
    private String serviceLayerName;
    private String entityAlias;
    /**
     * WfsLayer turns this into an EntityStyleDescriptor only when it is non-null.
     */
    private EntityStyleDescriptorDto entityStyleDescriptor;
    private String idAttributeName;
    /**
     * WfsLayer keeps only the first entry of this list. A null or empty list leaves its service
     * null.
     */
    private List<LayerServiceDto> serviceList;

    public String getServiceLayerName()
    {
        return serviceLayerName;
    }

    public void setServiceLayerName(String serviceLayerName)
    {
        this.serviceLayerName = serviceLayerName;
    }

    public String getEntityAlias()
    {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias)
    {
        this.entityAlias = entityAlias;
    }

    public EntityStyleDescriptorDto getEntityStyleDescriptor()
    {
        return entityStyleDescriptor;
    }

    public void setEntityStyleDescriptor(EntityStyleDescriptorDto entityStyleDescriptor)
    {
        this.entityStyleDescriptor = entityStyleDescriptor;
    }

    public String getIdAttributeName()
    {
        return idAttributeName;
    }

    public void setIdAttributeName(String idAttributeName)
    {
        this.idAttributeName = idAttributeName;
    }

    public List<LayerServiceDto> getServiceList()
    {
        return serviceList;
    }

    public void setServiceList(List<LayerServiceDto> serviceList)
    {
        this.serviceList = serviceList;
    }

    /**
     * MapLayer matches this tag to choose WfsLayer and casts the DTO to this class.
     */
    @Override
    public String getLayerType()
    {
        return "WFS";
    }
}
