/*
 * Carries the description of one query result field as it arrives: an alias, a control type code,
 * a control parameter string, an advanced flag and a column width. It is a plain bean with a
 * getter and setter for each field and no logic of its own.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class EntityQueryResultFieldDto {
    private String fieldAlias;
    private String entityFieldControlTypeCode;
    private String controlParams;
    /**
     * Boxed, so it may be null when the source leaves it out, and readers must treat null apart
     * from false; the column width below is likewise nullable.
     */
    private Boolean isAdvancedResultField;
    private Integer columnWidth;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getEntityFieldControlTypeCode() {
        return entityFieldControlTypeCode;
    }

    public void setEntityFieldControlTypeCode(String entityFieldControlTypeCode) {
        this.entityFieldControlTypeCode = entityFieldControlTypeCode;
    }

    public String getControlParams() {
        return controlParams;
    }

    public void setControlParams(String controlParams) {
        this.controlParams = controlParams;
    }

    public Boolean getIsAdvancedResultField() {
        return isAdvancedResultField;
    }

    public void setIsAdvancedResultField(Boolean isAdvancedResultField) {
        this.isAdvancedResultField = isAdvancedResultField;
    }

    public Integer getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(Integer columnWidth) {
        this.columnWidth = columnWidth;
    }
}
