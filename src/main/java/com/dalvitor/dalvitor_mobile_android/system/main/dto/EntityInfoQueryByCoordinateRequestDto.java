/*
 * A snapshot of a coordinate query, copied from its context at construction: the point, the zoom,
 * the workspace code and, when present, an entity alias. It has no setters, so the values cannot
 * change after construction.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import com.dalvitor.dalvitor_mobile_android.core.dto.BaseRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityInfoQueryByCoordinateContext;

public class EntityInfoQueryByCoordinateRequestDto extends BaseRequestDto {
    private double coordinateX;
    private double coordinateY;
    private int zoom;
    private String entityAlias;
    private String workspaceCode;

    public EntityInfoQueryByCoordinateRequestDto(EntityInfoQueryByCoordinateContext context) {
        coordinateX = context.getCoordinateX();
        coordinateY = context.getCoordinateY();
        zoom = context.getZoom();
        // Needs a workspace context with a descriptor; a null anywhere along this chain throws
        // NullPointerException.
        workspaceCode = context.getWorkspaceContext().getWorkspaceDescriptor().getWorkspaceCode();
        // Without an entity context the alias stays null; with one, the entity descriptor must be
        // present.
        if (context.getEntityContext() != null)
            entityAlias = context.getEntityContext().getEntityDescriptor().getEntityAlias();
    }

    public double getCoordinateX() {
        return coordinateX;
    }

    public double getCoordinateY() {
        return coordinateY;
    }

    public int getZoom() {
        return zoom;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public String getWorkspaceCode() {
        return workspaceCode;
    }
}
