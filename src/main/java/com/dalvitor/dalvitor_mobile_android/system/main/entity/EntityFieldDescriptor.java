/*
 * Describes one field of an entity: an alias, a code, a type name, a label text, a default format
 * and two flags, filled either from a DTO, from a bare alias, or left empty. The related entity
 * descriptor and the option list flag are not set by any constructor; they are set afterwards
 * through their setters.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityFieldDescriptorDto;

public class EntityFieldDescriptor {
    private String fieldAlias;
    private String fieldCode;
    private String fieldType;
    private String i18nValue;
    private String defaultFieldFormat;
    private boolean isEntityType;
    private boolean isFormatable;
    /**
     * Null until set; no constructor fills it.
     */
    private EntityDescriptor relatedEntityDescriptor;
    /**
     * Starts false and changes only through its setter; nothing here loads the options.
     */
    private boolean entityOptionListInitialized;

    /**
     * Leaves every string null and every flag false.
     */
    public EntityFieldDescriptor() {
    }

    /**
     * A bare field named by the given alias, which also serves as its code.
     */
    public EntityFieldDescriptor(String fieldAlias) {
        this.fieldAlias = fieldAlias;
        this.fieldCode = fieldAlias;
    }

    public EntityFieldDescriptor(EntityFieldDescriptorDto entityFieldDescriptorDto) {
        this.fieldAlias = entityFieldDescriptorDto.getFieldAlias();
        this.fieldCode = entityFieldDescriptorDto.getFieldCode();
        this.fieldType = entityFieldDescriptorDto.getFieldType();
        this.i18nValue = entityFieldDescriptorDto.getI18nValue();
        this.defaultFieldFormat = entityFieldDescriptorDto.getDefaultFieldFormat();
        // A null flag in the DTO gives false, and the same holds for the next flag.
        this.isEntityType = Boolean.TRUE.equals(entityFieldDescriptorDto.getIsEntityType());
        this.isFormatable = Boolean.TRUE.equals(entityFieldDescriptorDto.getIsFormatable());
    }

    /**
     * The "id" field every entity has; ids are Long.
     */
    public EntityFieldDescriptor idFieldDescriptor() {
        EntityFieldDescriptor idFieldDescriptor = new EntityFieldDescriptor("id");
        idFieldDescriptor.fieldType = "Long";
        return idFieldDescriptor;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getI18nValue() {
        return i18nValue;
    }

    public String getDefaultFieldFormat() {
        return defaultFieldFormat;
    }

    public boolean getIsEntityType() {
        return isEntityType;
    }

    public boolean getIsFormatable() {
        return isFormatable;
    }

    public EntityDescriptor getRelatedEntityDescriptor() {
        return relatedEntityDescriptor;
    }

    public void setRelatedEntityDescriptor(EntityDescriptor relatedEntityDescriptor) {
        this.relatedEntityDescriptor = relatedEntityDescriptor;
    }

    public boolean isEntityOptionListInitialized() {
        return entityOptionListInitialized;
    }

    public void setEntityOptionListInitialized(boolean entityOptionListInitialized) {
        this.entityOptionListInitialized = entityOptionListInitialized;
    }
}
