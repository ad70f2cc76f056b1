/*
 * Builds a WFS layer entity from its DTO. The superclass constructor handles the common layer
 * fields, and this class copies the names, converts the optional style descriptor, and keeps only
 * the first listed service. Its feature list is not part of the DTO. It stays null until
 * setFeatureList is called.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityStyleDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.WfsLayerDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.GiFeature;

import java.util.List;

public class WfsLayer extends Layer
{
    private String serviceLayerName;
    private String entityAlias;
    private EntityStyleDescriptor entityStyleDescriptor;
    private String idAttributeName;
    private LayerService layerService;
    /**
     * The constructor does not fill this, so readers see null until features are supplied through
     * setFeatureList.
     */
    private List<GiFeature> featureList;

    public WfsLayer(WfsLayerDto wfsLayerDto)
    {
        // Runs first, so the shared Layer fields are set before the WFS-specific ones.
        super(wfsLayerDto);
        this.serviceLayerName = wfsLayerDto.getServiceLayerName();
        this.entityAlias = wfsLayerDto.getEntityAlias();
        // The style entity is built only when the DTO has a descriptor. Otherwise this stays null.
        if (wfsLayerDto.getEntityStyleDescriptor() != null)
        {
            this.entityStyleDescriptor = new EntityStyleDescriptor(wfsLayerDto.getEntityStyleDescriptor());
        }
        this.idAttributeName = wfsLayerDto.getIdAttributeName();
        // Only the first service is kept, and any further entries are ignored. A null or empty
        // list leaves layerService null.
        if (wfsLayerDto.getServiceList() != null && wfsLayerDto.getServiceList().size() > 0)
        {
            this.layerService = new LayerService(wfsLayerDto.getServiceList().get(0));
        }
    }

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

    public EntityStyleDescriptor getEntityStyleDescriptor()
    {
        return entityStyleDescriptor;
    }

    public void setEntityStyleDescriptor(EntityStyleDescriptor entityStyleDescriptor)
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

    public LayerService getLayerService()
    {
        return layerService;
    }

    public void setLayerService(LayerService layerService)
    {
        this.layerService = layerService;
    }

    public List<GiFeature> getFeatureList()
    {
        return featureList;
    }

    public void setFeatureList(List<GiFeature> featureList)
    {
        this.featureList = featureList;
    }
}
