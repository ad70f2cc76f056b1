/*
 * Gathers what a query at a map point needs: the workspace, an optional entity context, the two
 * coordinates and the zoom level. Each is set through its setter after the no-argument
 * construction.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

/**
 * A map point in WGS84 (x = longitude, y = latitude); a null entity context asks every entity.
 */
public class EntityInfoQueryByCoordinateContext {
    private WorkspaceContext workspaceContext;
    private EntityContext entityContext;
    private double coordinateX;
    private double coordinateY;
    /**
     * Defaults to 0, as do both coordinates, until set, so a point at 0,0 cannot be told apart
     * from one never set.
     */
    private int zoom;

    public WorkspaceContext getWorkspaceContext() {
        return workspaceContext;
    }

    public void setWorkspaceContext(WorkspaceContext workspaceContext) {
        this.workspaceContext = workspaceContext;
    }

    public EntityContext getEntityContext() {
        return entityContext;
    }

    public void setEntityContext(EntityContext entityContext) {
        this.entityContext = entityContext;
    }

    public double getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(double coordinateX) {
        this.coordinateX = coordinateX;
    }

    public double getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(double coordinateY) {
        this.coordinateY = coordinateY;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
