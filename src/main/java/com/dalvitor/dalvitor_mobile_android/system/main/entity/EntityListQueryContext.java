/*
 * Describes one paged list query over an entity context. The context is fixed at construction;
 * criteria are appended one at a time, the order list is filled through its getter, and the
 * geometry flag and start index have setters.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One list query: criteria, order and the page asked for (startIndex, pageSize).
 */
public class EntityListQueryContext {
    /**
     * Every instance uses this size, since pageSize has no setter.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    private EntityContext entityContext;
    private List<EntityQueryCriteriaFieldContext> entityQueryCriteriaFieldContextList = new ArrayList<EntityQueryCriteriaFieldContext>();
    /**
     * Starts empty, because the constructor does not copy the entity context's default order; a
     * caller that wants that order must add it.
     */
    private List<EntityQueryOrderFieldContext> entityQueryOrderFieldContextList = new ArrayList<EntityQueryOrderFieldContext>();
    private boolean includeGeometry;
    private int startIndex;
    private int pageSize = DEFAULT_PAGE_SIZE;

    public EntityListQueryContext(EntityContext entityContext) {
        this.entityContext = entityContext;
    }

    /**
     * Appends without checking for duplicates or null, so a criteria context added twice appears
     * twice.
     */
    public void addEnityQueryCriteriaFieldContext(EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext) {
        entityQueryCriteriaFieldContextList.add(entityQueryCriteriaFieldContext);
    }

    public EntityContext getEntityContext() {
        return entityContext;
    }

    public List<EntityQueryCriteriaFieldContext> getEntityQueryCriteriaFieldContextList() {
        return entityQueryCriteriaFieldContextList;
    }

    public List<EntityQueryOrderFieldContext> getEntityQueryOrderFieldContextList() {
        return entityQueryOrderFieldContextList;
    }

    public boolean getIncludeGeometry() {
        return includeGeometry;
    }

    public void setIncludeGeometry(boolean includeGeometry) {
        this.includeGeometry = includeGeometry;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
