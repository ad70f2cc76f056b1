/*
 * Names one sort key of a query by field alias and direction; both are fixed at construction.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

public class EntityQueryOrderFieldContext {
    private String fieldAlias;
    private boolean isAscending;

    public EntityQueryOrderFieldContext(String fieldAlias, boolean isAscending) {
        this.fieldAlias = fieldAlias;
        this.isAscending = isAscending;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public boolean getIsAscending() {
        return isAscending;
    }
}
