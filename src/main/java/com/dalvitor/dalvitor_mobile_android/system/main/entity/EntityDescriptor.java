/*
 * Turns an EntityDescriptorDto into the entity description the rest of the model reads: copied
 * strings, flags reduced to plain booleans, a style, the operation codes and the default order.
 * Every list getter hands out the live list rather than a copy, so adding to a returned list
 * changes this descriptor.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.core.entity.LabeledEntity;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityDescriptorDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityQueryOrderFieldDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Scalars come from the DTO. The criteria, result, relation and report lists start empty and are
 * filled by WorkspaceEntityContext once every descriptor exists. entityOptionList is null until
 * the options are loaded.
 */
public class EntityDescriptor {
    private String entityAlias;
    private String i18nValue;
    private String iconClassName;
    private String geometryFieldAlias;
    private String multimediaRootPath;
    private boolean isSpatial;
    private boolean hasCacheDescriptor;
    private boolean hasFewData;
    private boolean dataStoredInDb;
    private EntityStyleDescriptor styleDescriptor;
    /**
     * Operation codes as strings; EntityContext.isOperationGranted checks against this list.
     */
    private List<String> entityOperationList;
    /**
     * Filled once by the constructor from the DTO's order fields, in the DTO's order.
     */
    private List<EntityQueryOrderFieldContext> orderFieldContextList = new ArrayList<EntityQueryOrderFieldContext>();
    private List<EntityQueryCriteriaField> queryCriteriaFieldList = new ArrayList<EntityQueryCriteriaField>();
    private List<EntityQueryResultField> queryResultFieldList = new ArrayList<EntityQueryResultField>();
    private List<EntityRelation> defaultRelationList = new ArrayList<EntityRelation>();
    private List<ReportDescriptor> reportList = new ArrayList<ReportDescriptor>();
    private List<LabeledEntity> entityOptionList;

    /**
     * Reads everything from the DTO in one pass and keeps no reference to the DTO itself; the
     * operation list is the one exception, held as the same object.
     */
    public EntityDescriptor(EntityDescriptorDto entityDescriptorDto) {
        this.entityAlias = entityDescriptorDto.getEntityAlias();
        this.i18nValue = entityDescriptorDto.getI18nValue();
        this.iconClassName = entityDescriptorDto.getIconClassName();
        this.geometryFieldAlias = entityDescriptorDto.getGeometryFieldAlias();
        this.multimediaRootPath = entityDescriptorDto.getMultimediaRootPath();
        // Boolean.TRUE.equals turns null into false without unboxing, so a DTO that omits the flag
        // gives false rather than a NullPointerException; the next three flags follow the same
        // rule.
        this.isSpatial = Boolean.TRUE.equals(entityDescriptorDto.getIsSpatial());
        this.hasCacheDescriptor = Boolean.TRUE.equals(entityDescriptorDto.getHasCacheDescriptor());
        this.hasFewData = Boolean.TRUE.equals(entityDescriptorDto.getHasFewData());
        this.dataStoredInDb = Boolean.TRUE.equals(entityDescriptorDto.getDataStoredInDb());
        // A default style without colours or icon, because the map draws with the style it gets.
        this.styleDescriptor = entityDescriptorDto.getStyleDescriptor() != null
                ? new EntityStyleDescriptor(entityDescriptorDto.getStyleDescriptor()) : new EntityStyleDescriptor();
        // Keeps the DTO's own list reference, so the two share one list, and a null list passes
        // through as null.
        this.entityOperationList = entityDescriptorDto.getEntityOperationList();
        // The DTO's order field list must not be null, or this loop throws.
        for (EntityQueryOrderFieldDto entityQueryOrderFieldDto : entityDescriptorDto.getOrderFieldList()) {
            orderFieldContextList.add(new EntityQueryOrderFieldContext(entityQueryOrderFieldDto.getFieldAlias(),
                    !Boolean.FALSE.equals(entityQueryOrderFieldDto.getIsAscending())));
        }
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public String getI18nValue() {
        return i18nValue;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    public String getGeometryFieldAlias() {
        return geometryFieldAlias;
    }

    public String getMultimediaRootPath() {
        return multimediaRootPath;
    }

    public boolean getIsSpatial() {
        return isSpatial;
    }

    public boolean getHasCacheDescriptor() {
        return hasCacheDescriptor;
    }

    public boolean getHasFewData() {
        return hasFewData;
    }

    public boolean getDataStoredInDb() {
        return dataStoredInDb;
    }

    /**
     * Never null, since the constructor falls back to a default style.
     */
    public EntityStyleDescriptor getStyleDescriptor() {
        return styleDescriptor;
    }

    public List<String> getEntityOperationList() {
        return entityOperationList;
    }

    /**
     * Returned live; EntityContext copies it into a new list of its own.
     */
    public List<EntityQueryOrderFieldContext> getOrderFieldContextList() {
        return orderFieldContextList;
    }

    /**
     * Returned live and empty until filled; an EntityContext built before then sees no criteria
     * fields, and the same holds for the result field list below.
     */
    public List<EntityQueryCriteriaField> getQueryCriteriaFieldList() {
        return queryCriteriaFieldList;
    }

    public List<EntityQueryResultField> getQueryResultFieldList() {
        return queryResultFieldList;
    }

    public List<EntityRelation> getDefaultRelationList() {
        return defaultRelationList;
    }

    public List<ReportDescriptor> getReportList() {
        return reportList;
    }

    public List<LabeledEntity> getEntityOptionList() {
        return entityOptionList;
    }

    public void setEntityOptionList(List<LabeledEntity> entityOptionList) {
        this.entityOptionList = entityOptionList;
    }
}
