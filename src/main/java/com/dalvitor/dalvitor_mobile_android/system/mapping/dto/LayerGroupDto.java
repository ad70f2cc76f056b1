/*
 * A named layer group that can sit inside another. parentGroup links upward, and a chain ends at a
 * group whose parent is null; LayerGroup copies this chain.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

public class LayerGroupDto
{
    private String layerGroupName;
    private LayerGroupDto parentGroup;

    public String getLayerGroupName()
    {
        return layerGroupName;
    }

    public void setLayerGroupName(String layerGroupName)
    {
        this.layerGroupName = layerGroupName;
    }

    public LayerGroupDto getParentGroup()
    {
        return parentGroup;
    }

    public void setParentGroup(LayerGroupDto parentGroup)
    {
        this.parentGroup = parentGroup;
    }
}
