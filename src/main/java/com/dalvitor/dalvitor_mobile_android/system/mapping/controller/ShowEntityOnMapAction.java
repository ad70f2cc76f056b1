package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityContext;

import java.util.Map;

/**
 * Shows one entity's info and, for a spatial entity, draws and zooms to it.
 */
public class ShowEntityOnMapAction implements MapControllerAction {

    private EntityContext entityContext;
    private Map<String, Object> entity;

    public ShowEntityOnMapAction(EntityContext entityContext, Map<String, Object> entity) {
        this.entityContext = entityContext;
        this.entity = entity;
    }

    public EntityContext getEntityContext() {
        return entityContext;
    }

    public Map<String, Object> getEntity() {
        return entity;
    }
}
