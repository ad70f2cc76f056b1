/*
 * Pairs an entity's context with one entity's field values as the input for a multimedia query;
 * both are fixed at construction and have no setters.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.Map;

public class EntityMultimediaQueryContext {
    private EntityContext entityContext;
    private Map<String, Object> entity;

    public EntityMultimediaQueryContext(EntityContext entityContext, Map<String, Object> entity) {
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
