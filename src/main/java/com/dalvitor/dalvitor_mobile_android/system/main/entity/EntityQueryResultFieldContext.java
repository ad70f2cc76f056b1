/*
 * Wraps one result field for display, holding it unchanged from construction with no other state.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

public class EntityQueryResultFieldContext {
    private EntityQueryResultField entityQueryResultField;

    public EntityQueryResultFieldContext(EntityQueryResultField entityQueryResultField) {
        this.entityQueryResultField = entityQueryResultField;
    }

    public EntityQueryResultField getEntityQueryResultField() {
        return entityQueryResultField;
    }
}
