/*
 * Bundles the entity context, the criteria field whose labels are wanted, a filter string and a
 * result limit; all four are fixed at construction and have no setters.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the labels of one criteria field, constrained by the criteria in the list. A max result
 * count of 0 asks for all.
 */
public class EntityListQueryByLabelContext {
    private EntityContext entityContext;
    private EntityQueryCriteriaFieldContext targetEntityQueryCriteriaFieldContext;
    /**
     * Stored as passed, null included; no trimming or case change is done here.
     */
    private String filterValue;
    private int maxResultCount;
    /**
     * Starts empty and has no setter, so callers add constraining criteria through the getter; the
     * target field is held apart and is not added to this list automatically.
     */
    private List<EntityQueryCriteriaFieldContext> entityQueryCriteriaFieldContextList = new ArrayList<EntityQueryCriteriaFieldContext>();

    public EntityListQueryByLabelContext(EntityContext entityContext, EntityQueryCriteriaFieldContext targetEntityQueryCriteriaFieldContext, String filterValue, int maxResultCount) {
        this.entityContext = entityContext;
        this.targetEntityQueryCriteriaFieldContext = targetEntityQueryCriteriaFieldContext;
        this.filterValue = filterValue;
        this.maxResultCount = maxResultCount;
    }

    public EntityContext getEntityContext() {
        return entityContext;
    }

    public EntityQueryCriteriaFieldContext getTargetEntityQueryCriteriaFieldContext() {
        return targetEntityQueryCriteriaFieldContext;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public List<EntityQueryCriteriaFieldContext> getEntityQueryCriteriaFieldContextList() {
        return entityQueryCriteriaFieldContextList;
    }
}
