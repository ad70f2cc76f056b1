/*
 * Pairs a field alias with one criteria value. The value is an untyped Object holding whatever
 * EntityQueryRequestDtoBuilder converted the criteria to.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class EntityQueryCriteriaValueDto {
    private String fieldAlias;
    private Object value;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
