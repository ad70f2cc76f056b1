/*
 * Describes one field of an entity type: alias, code, type name, display text, default format,
 * related entity alias and two flags. It has plain getters and setters only, and every field is
 * null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class EntityFieldDescriptorDto {
    private String fieldAlias;
    private String fieldCode;
    /**
     * Held as a String rather than an enum, so this class accepts any type name without checking
     * it.
     */
    private String fieldType;
    private String i18nValue;
    private String defaultFieldFormat;
    private String relEntityAlias;
    /**
     * Boolean objects, so each flag can be null. Testing a null one as a plain boolean unboxes it
     * and throws NullPointerException.
     */
    private Boolean isEntityType;
    private Boolean isFormatable;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getI18nValue() {
        return i18nValue;
    }

    public void setI18nValue(String i18nValue) {
        this.i18nValue = i18nValue;
    }

    public String getDefaultFieldFormat() {
        return defaultFieldFormat;
    }

    public void setDefaultFieldFormat(String defaultFieldFormat) {
        this.defaultFieldFormat = defaultFieldFormat;
    }

    public String getRelEntityAlias() {
        return relEntityAlias;
    }

    public void setRelEntityAlias(String relEntityAlias) {
        this.relEntityAlias = relEntityAlias;
    }

    public Boolean getIsEntityType() {
        return isEntityType;
    }

    public void setIsEntityType(Boolean isEntityType) {
        this.isEntityType = isEntityType;
    }

    public Boolean getIsFormatable() {
        return isFormatable;
    }

    public void setIsFormatable(Boolean isFormatable) {
        this.isFormatable = isFormatable;
    }
}
