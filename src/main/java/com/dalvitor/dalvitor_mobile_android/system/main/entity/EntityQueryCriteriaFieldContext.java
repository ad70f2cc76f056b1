/*
 * Holds one criterion as a screen fills it in: the criteria field it filters on, the value entered
 * so far and whether it is shown. The constructors that take a bare descriptor build the criteria
 * field themselves, with the defaults of EntityQueryCriteriaField's descriptor constructor.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

public class EntityQueryCriteriaFieldContext {
    private EntityQueryCriteriaField entityQueryCriteriaField;
    /**
     * Null until a value is given by a constructor or the setter.
     */
    private Object criteriaValue1;
    /**
     * Shown by default; only setVisible changes it.
     */
    private boolean visible = true;

    public EntityQueryCriteriaFieldContext(EntityQueryCriteriaField entityQueryCriteriaField) {
        this.entityQueryCriteriaField = entityQueryCriteriaField;
    }

    public EntityQueryCriteriaFieldContext(EntityQueryCriteriaField entityQueryCriteriaField, Object criteriaValue1) {
        this.entityQueryCriteriaField = entityQueryCriteriaField;
        this.criteriaValue1 = criteriaValue1;
    }

    public EntityQueryCriteriaFieldContext(EntityFieldDescriptor entityFieldDescriptor, Object criteriaValue1) {
        // A fresh criteria field wraps the descriptor, so it has order 0, is not advanced, has its
        // null flag true and has no dependants.
        this(new EntityQueryCriteriaField(entityFieldDescriptor), criteriaValue1);
    }

    /**
     * The source names the screen that made the criterion; the query does not depend on it.
     */
    public EntityQueryCriteriaFieldContext(EntityFieldDescriptor entityFieldDescriptor, Object criteriaValue1, String source) {
        this(entityFieldDescriptor, criteriaValue1);
    }

    public EntityQueryCriteriaField getEntityQueryCriteriaField() {
        return entityQueryCriteriaField;
    }

    public Object getCriteriaValue1() {
        return criteriaValue1;
    }

    public void setCriteriaValue1(Object criteriaValue1) {
        this.criteriaValue1 = criteriaValue1;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
