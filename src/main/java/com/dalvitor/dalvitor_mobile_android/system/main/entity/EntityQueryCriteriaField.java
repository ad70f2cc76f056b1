/*
 * Describes one field a query can be filtered on: its descriptor, display order, whether it is an
 * advanced criterion, a null flag and the fields that depend on it. The DTO constructor resolves
 * aliases against a descriptor map and turns the DTO's nullable Boolean and Integer values into
 * defaults.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityQueryCriteriaFieldDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityQueryCriteriaField {
    private EntityFieldDescriptor entityFieldDescriptor;
    /**
     * Stays 0 when the DTO gives no order, and always 0 from the descriptor-only constructor.
     */
    private Integer visibleOrder = 0;
    private boolean advancedCriteriaField;
    /**
     * Starts true; only an explicit false from the DTO turns it off.
     */
    private boolean isNull = true;
    private List<EntityFieldDescriptor> dependantFieldDescriptorList = new ArrayList<EntityFieldDescriptor>();

    public EntityQueryCriteriaField(EntityFieldDescriptor entityFieldDescriptor) {
        this.entityFieldDescriptor = entityFieldDescriptor;
    }

    /**
     * Fields are resolved by alias in the given map, which may be null. Unknown dependants are
     * skipped.
     */
    public EntityQueryCriteriaField(EntityQueryCriteriaFieldDto entityQueryCriteriaFieldDto, Map<String, EntityFieldDescriptor> entityFieldDescriptors) {
        if (entityFieldDescriptors != null) {
            this.entityFieldDescriptor = entityFieldDescriptors.get(entityQueryCriteriaFieldDto.getFieldAlias());
            if (entityQueryCriteriaFieldDto.getDependantFieldAliasList() != null) {
                for (String fieldAlias : entityQueryCriteriaFieldDto.getDependantFieldAliasList()) {
                    // An alias absent from the map, or mapped to null, adds nothing, so this list
                    // can be shorter than the DTO's.
                    if (entityFieldDescriptors.get(fieldAlias) != null) {
                        dependantFieldDescriptorList.add(entityFieldDescriptors.get(fieldAlias));
                    }
                }
            }
        }
        if (entityQueryCriteriaFieldDto.getVisibleOrder() != null) {
            this.visibleOrder = entityQueryCriteriaFieldDto.getVisibleOrder();
        }
        this.advancedCriteriaField = Boolean.TRUE.equals(entityQueryCriteriaFieldDto.getAdvancedCriteriaField());
        // A null value counts as true: null gives true, FALSE gives false, TRUE gives true.
        this.isNull = !Boolean.FALSE.equals(entityQueryCriteriaFieldDto.getIsNull());
    }

    public EntityFieldDescriptor getEntityFieldDescriptor() {
        return entityFieldDescriptor;
    }

    public Integer getVisibleOrder() {
        return visibleOrder;
    }

    public boolean getAdvancedCriteriaField() {
        return advancedCriteriaField;
    }

    public boolean getIsNull() {
        return isNull;
    }

    public List<EntityFieldDescriptor> getDependantFieldDescriptorList() {
        return dependantFieldDescriptorList;
    }
}
