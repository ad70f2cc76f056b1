/*
 * Describes one entity type as plain data: its alias, display text, icon, geometry and multimedia
 * settings, flags, style, operations, ordering, field descriptors, query criteria, result fields,
 * default relations and reports. It has no logic; each getter returns the stored reference and
 * each setter replaces it. The criteria, result, relation and report lists start empty. The
 * operation list, the order list and the field descriptor map start null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityDescriptorDto {
    private String entityAlias;
    private String i18nValue;
    private String iconClassName;
    private String geometryFieldAlias;
    private String multimediaRootPath;
    /**
     * The four flags are Boolean objects, so each can be null as well as true or false. Unboxing a
     * null one into a plain boolean throws NullPointerException.
     */
    private Boolean isSpatial;
    private Boolean hasCacheDescriptor;
    private Boolean hasFewData;
    private Boolean dataStoredInDb;
    private EntityStyleDescriptorDto styleDescriptor;
    /**
     * Has no default value: entityOperationList and orderFieldList stay null until set, unlike the
     * four lists below.
     */
    private List<String> entityOperationList;
    private List<EntityQueryOrderFieldDto> orderFieldList;
    /**
     * Despite its name this is a Map keyed by String, and it is null until set.
     */
    private Map<String, EntityFieldDescriptorDto> fieldDescriptorList;
    /**
     * These four lists start empty, so they can be iterated without a null check unless a setter
     * has stored null.
     */
    private List<EntityQueryCriteriaFieldDto> queryCriteriaFieldList = new ArrayList<EntityQueryCriteriaFieldDto>();
    private List<EntityQueryResultFieldDto> queryResultFieldList = new ArrayList<EntityQueryResultFieldDto>();
    private List<EntityRelationDto> defaultRelationList = new ArrayList<EntityRelationDto>();
    /**
     * Left empty when no reports are given.
     */
    private List<ReportDescriptorDto> reportList = new ArrayList<ReportDescriptorDto>();

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getI18nValue() {
        return i18nValue;
    }

    public void setI18nValue(String i18nValue) {
        this.i18nValue = i18nValue;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    public void setIconClassName(String iconClassName) {
        this.iconClassName = iconClassName;
    }

    public String getGeometryFieldAlias() {
        return geometryFieldAlias;
    }

    public void setGeometryFieldAlias(String geometryFieldAlias) {
        this.geometryFieldAlias = geometryFieldAlias;
    }

    public String getMultimediaRootPath() {
        return multimediaRootPath;
    }

    public void setMultimediaRootPath(String multimediaRootPath) {
        this.multimediaRootPath = multimediaRootPath;
    }

    public Boolean getIsSpatial() {
        return isSpatial;
    }

    public void setIsSpatial(Boolean isSpatial) {
        this.isSpatial = isSpatial;
    }

    public Boolean getHasCacheDescriptor() {
        return hasCacheDescriptor;
    }

    public void setHasCacheDescriptor(Boolean hasCacheDescriptor) {
        this.hasCacheDescriptor = hasCacheDescriptor;
    }

    public Boolean getHasFewData() {
        return hasFewData;
    }

    public void setHasFewData(Boolean hasFewData) {
        this.hasFewData = hasFewData;
    }

    public Boolean getDataStoredInDb() {
        return dataStoredInDb;
    }

    public void setDataStoredInDb(Boolean dataStoredInDb) {
        this.dataStoredInDb = dataStoredInDb;
    }

    public EntityStyleDescriptorDto getStyleDescriptor() {
        return styleDescriptor;
    }

    public void setStyleDescriptor(EntityStyleDescriptorDto styleDescriptor) {
        this.styleDescriptor = styleDescriptor;
    }

    public List<String> getEntityOperationList() {
        return entityOperationList;
    }

    public void setEntityOperationList(List<String> entityOperationList) {
        this.entityOperationList = entityOperationList;
    }

    public List<EntityQueryOrderFieldDto> getOrderFieldList() {
        return orderFieldList;
    }

    public void setOrderFieldList(List<EntityQueryOrderFieldDto> orderFieldList) {
        this.orderFieldList = orderFieldList;
    }

    public Map<String, EntityFieldDescriptorDto> getFieldDescriptorList() {
        return fieldDescriptorList;
    }

    public void setFieldDescriptorList(Map<String, EntityFieldDescriptorDto> fieldDescriptorList) {
        this.fieldDescriptorList = fieldDescriptorList;
    }

    public List<EntityQueryCriteriaFieldDto> getQueryCriteriaFieldList() {
        return queryCriteriaFieldList;
    }

    public void setQueryCriteriaFieldList(List<EntityQueryCriteriaFieldDto> queryCriteriaFieldList) {
        this.queryCriteriaFieldList = queryCriteriaFieldList;
    }

    public List<EntityQueryResultFieldDto> getQueryResultFieldList() {
        return queryResultFieldList;
    }

    public void setQueryResultFieldList(List<EntityQueryResultFieldDto> queryResultFieldList) {
        this.queryResultFieldList = queryResultFieldList;
    }

    public List<EntityRelationDto> getDefaultRelationList() {
        return defaultRelationList;
    }

    public void setDefaultRelationList(List<EntityRelationDto> defaultRelationList) {
        this.defaultRelationList = defaultRelationList;
    }

    /**
     * Returns the stored list itself, so adding to it changes this descriptor.
     */
    public List<ReportDescriptorDto> getReportList() {
        return reportList;
    }

    /**
     * Stores the given reference as is; later changes to that list show through this descriptor.
     */
    public void setReportList(List<ReportDescriptorDto> reportList) {
        this.reportList = reportList;
    }
}
