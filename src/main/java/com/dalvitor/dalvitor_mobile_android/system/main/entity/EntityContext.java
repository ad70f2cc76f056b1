/*
 * Built from an EntityDescriptor, it wraps each of the descriptor's criteria and result fields in
 * a context object and copies the descriptor's default order into a list of its own. Operation
 * checks and the style are read straight from the descriptor each time.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one entity type in the open workspace: its criteria values and default order.
 */
public class EntityContext {
    private EntityDescriptor entityDescriptor;
    private List<EntityQueryCriteriaFieldContext> entityQueryCriteriaFieldContextList = new ArrayList<EntityQueryCriteriaFieldContext>();
    private List<EntityQueryResultFieldContext> entityQueryResultFieldContextList = new ArrayList<EntityQueryResultFieldContext>();
    private List<EntityQueryOrderFieldContext> entityQueryOrderFieldContextList;

    /**
     * The field lists are read once, here, so the descriptor's criteria and result lists must be
     * filled before this runs; fields added to the descriptor later are not picked up.
     */
    public EntityContext(EntityDescriptor entityDescriptor) {
        this.entityDescriptor = entityDescriptor;
        for (EntityQueryCriteriaField entityQueryCriteriaField : entityDescriptor.getQueryCriteriaFieldList()) {
            entityQueryCriteriaFieldContextList.add(new EntityQueryCriteriaFieldContext(entityQueryCriteriaField));
        }
        for (EntityQueryResultField entityQueryResultField : entityDescriptor.getQueryResultFieldList()) {
            entityQueryResultFieldContextList.add(new EntityQueryResultFieldContext(entityQueryResultField));
        }
        // A new list holding the same order field context objects: adding, removing or reordering
        // here leaves the descriptor's list alone, but changing an element changes it for both.
        this.entityQueryOrderFieldContextList = new ArrayList<EntityQueryOrderFieldContext>(entityDescriptor.getOrderFieldContextList());
    }

    /**
     * An exact, case-sensitive match against the descriptor's operation codes; that list must not
     * be null.
     */
    public boolean isOperationGranted(String entityOperationCode) {
        return entityDescriptor.getEntityOperationList().contains(entityOperationCode);
    }

    public EntityStyleDescriptor getStyleDescriptor() {
        return entityDescriptor.getStyleDescriptor();
    }

    public EntityDescriptor getEntityDescriptor() {
        return entityDescriptor;
    }

    public List<EntityQueryCriteriaFieldContext> getEntityQueryCriteriaFieldContextList() {
        return entityQueryCriteriaFieldContextList;
    }

    public List<EntityQueryResultFieldContext> getEntityQueryResultFieldContextList() {
        return entityQueryResultFieldContextList;
    }

    public List<EntityQueryOrderFieldContext> getEntityQueryOrderFieldContextList() {
        return entityQueryOrderFieldContextList;
    }
}
