/*
 * Turns a LayerGroupDto chain into new LayerGroup objects. The constructor copies the name and
 * builds the parent by recursion, so a three-group DTO chain yields three linked LayerGroups.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.entity;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.LayerGroupDto;

public class LayerGroup
{
    private String layerGroupName;
    private LayerGroup parentGroup;

    public LayerGroup(LayerGroupDto layerGroupDto)
    {
        this.layerGroupName = layerGroupDto.getLayerGroupName();
        // A null parent ends the recursion.
        if (layerGroupDto.getParentGroup() != null)
        {
            this.parentGroup = new LayerGroup(layerGroupDto.getParentGroup());
        }
    }

    public String getLayerGroupName()
    {
        return layerGroupName;
    }

    public LayerGroup getParentGroup()
    {
        return parentGroup;
    }
}
