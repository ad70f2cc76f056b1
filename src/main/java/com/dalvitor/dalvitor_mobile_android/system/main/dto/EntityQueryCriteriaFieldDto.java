/*
 * Describes a query criteria field of an entity type: its alias, display order, an advanced flag,
 * a null flag and the aliases of dependent fields. Every field is null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.List;

public class EntityQueryCriteriaFieldDto {
    private String fieldAlias;
    /**
     * An Integer object, so null means no order was given; comparing a null one after unboxing
     * throws NullPointerException.
     */
    private Integer visibleOrder;
    private Boolean advancedCriteriaField;
    private Boolean isNull;
    /**
     * Aliases of other fields; null until set, with no empty-list default.
     */
    private List<String> dependantFieldAliasList;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Integer getVisibleOrder() {
        return visibleOrder;
    }

    public void setVisibleOrder(Integer visibleOrder) {
        this.visibleOrder = visibleOrder;
    }

    public Boolean getAdvancedCriteriaField() {
        return advancedCriteriaField;
    }

    public void setAdvancedCriteriaField(Boolean advancedCriteriaField) {
        this.advancedCriteriaField = advancedCriteriaField;
    }

    public Boolean getIsNull() {
        return isNull;
    }

    public void setIsNull(Boolean isNull) {
        this.isNull = isNull;
    }

    public List<String> getDependantFieldAliasList() {
        return dependantFieldAliasList;
    }

    public void setDependantFieldAliasList(List<String> dependantFieldAliasList) {
        this.dependantFieldAliasList = dependantFieldAliasList;
    }
}
