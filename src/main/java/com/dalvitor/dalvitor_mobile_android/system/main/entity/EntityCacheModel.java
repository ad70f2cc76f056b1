/*
 * Ties a numeric id and a label to an EntityContext and a list of entity ids. It holds no logic,
 * and each setter stores the reference it is given, so the id list is the caller's own and not a
 * copy.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.List;

public class EntityCacheModel {
    private Long id;
    private String label;
    private EntityContext entityContext;
    private List<Long> entityIdList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public EntityContext getEntityContext() {
        return entityContext;
    }

    public void setEntityContext(EntityContext entityContext) {
        this.entityContext = entityContext;
    }

    public void setEntityIdList(List<Long> entityIdList) {
        this.entityIdList = entityIdList;
    }
}
