/*
 * Describes one column of a query result: the field shown, how it is drawn, its control
 * parameters, whether it is advanced, and its width. It is built only from a DTO, whose alias and
 * control type code are resolved here, with defaults for the values the DTO leaves null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityQueryResultFieldDto;

import java.util.Map;

public class EntityQueryResultField {
    private EntityFieldDescriptor entityFieldDescriptor;
    /**
     * Null when the DTO has no control type code.
     */
    private EntityFieldControlType entityFieldControlType;
    private String controlParams;
    private boolean isAdvancedResultField;
    private int columnWidth = 100;

    /**
     * The field is resolved by alias in the given map, which may be null. A missing column width
     * keeps the default, so the column shows.
     */
    public EntityQueryResultField(EntityQueryResultFieldDto entityQueryResultFieldDto, Map<String, EntityFieldDescriptor> entityFieldDescriptors) {
        if (entityFieldDescriptors != null) {
            // Null when the alias is not in the map.
            this.entityFieldDescriptor = entityFieldDescriptors.get(entityQueryResultFieldDto.getFieldAlias());
        }
        if (entityQueryResultFieldDto.getEntityFieldControlTypeCode() != null) {
            this.entityFieldControlType = new EntityFieldControlType(entityQueryResultFieldDto.getEntityFieldControlTypeCode());
        }
        // Copied as given, so it may be null.
        this.controlParams = entityQueryResultFieldDto.getControlParams();
        // A null flag from the DTO counts as false.
        this.isAdvancedResultField = Boolean.TRUE.equals(entityQueryResultFieldDto.getIsAdvancedResultField());
        if (entityQueryResultFieldDto.getColumnWidth() != null) {
            this.columnWidth = entityQueryResultFieldDto.getColumnWidth();
        }
    }

    public EntityFieldDescriptor getEntityFieldDescriptor() {
        return entityFieldDescriptor;
    }

    public EntityFieldControlType getEntityFieldControlType() {
        return entityFieldControlType;
    }

    public String getControlParams() {
        return controlParams;
    }

    public boolean getIsAdvancedResultField() {
        return isAdvancedResultField;
    }

    public int getColumnWidth() {
        return columnWidth;
    }
}
