/*
 * Links a field to another entity: the related entity and, within it, the related field, both
 * looked up by alias when built from a DTO.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityRelationDto;

import java.util.Map;

public class EntityRelation {
    private EntityDescriptor relatedEntityDescriptor;
    private EntityFieldDescriptor relatedEntityFieldDescriptor;

    /**
     * The related field is looked up in the related entity's field map, which may be null.
     */
    public EntityRelation(EntityRelationDto entityRelationDto, Map<String, EntityDescriptor> entityDescriptors, Map<String, EntityFieldDescriptor> relatedEntityFieldDescriptors) {
        // Unlike the field map, the entity map must be non-null; an unknown alias leaves the
        // related entity null.
        this.relatedEntityDescriptor = entityDescriptors.get(entityRelationDto.getRelatedEntityAlias());
        if (relatedEntityFieldDescriptors != null) {
            this.relatedEntityFieldDescriptor = relatedEntityFieldDescriptors.get(entityRelationDto.getRelatedEntityFieldAlias());
        }
    }

    public EntityDescriptor getRelatedEntityDescriptor() {
        return relatedEntityDescriptor;
    }

    public EntityFieldDescriptor getRelatedEntityFieldDescriptor() {
        return relatedEntityFieldDescriptor;
    }
}
