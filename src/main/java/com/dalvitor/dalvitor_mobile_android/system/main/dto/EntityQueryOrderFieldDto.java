/*
 * Names one field to sort by and whether the sort is ascending. isAscending is a Boolean object
 * and may be null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class EntityQueryOrderFieldDto {
    private String fieldAlias;
    private Boolean isAscending;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Boolean getIsAscending() {
        return isAscending;
    }

    public void setIsAscending(Boolean isAscending) {
        this.isAscending = isAscending;
    }
}
