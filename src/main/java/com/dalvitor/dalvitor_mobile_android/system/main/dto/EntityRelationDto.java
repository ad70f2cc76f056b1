/*
 * Names the other side of a relation between entities: the related entity's alias and the alias of
 * a field on it, both plain strings that may be null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class EntityRelationDto {
    private String relatedEntityAlias;
    private String relatedEntityFieldAlias;

    public String getRelatedEntityAlias() {
        return relatedEntityAlias;
    }

    public void setRelatedEntityAlias(String relatedEntityAlias) {
        this.relatedEntityAlias = relatedEntityAlias;
    }

    public String getRelatedEntityFieldAlias() {
        return relatedEntityFieldAlias;
    }

    public void setRelatedEntityFieldAlias(String relatedEntityFieldAlias) {
        this.relatedEntityFieldAlias = relatedEntityFieldAlias;
    }
}
