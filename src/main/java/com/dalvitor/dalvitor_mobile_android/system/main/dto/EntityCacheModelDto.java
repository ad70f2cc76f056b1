/*
 * Holds one cache model entry: an id, a label, an entity alias and a list of entity ids. Every
 * field is null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.List;

public class EntityCacheModelDto {
    private Long id;
    private String label;
    private String entityAlias;
    /**
     * Has no default, so the list is null until a setter stores one.
     */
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

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public List<Long> getEntityIdList() {
        return entityIdList;
    }

    public void setEntityIdList(List<Long> entityIdList) {
        this.entityIdList = entityIdList;
    }
}
