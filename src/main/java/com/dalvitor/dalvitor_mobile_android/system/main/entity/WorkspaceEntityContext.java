/*
 * Builds the in-memory model of a workspace's entities from its transfer object. The constructor
 * works in passes. It first creates one descriptor per entity alias. It then builds each entity's
 * field descriptors and links fields that point at another entity. Next it fills each descriptor's
 * query criteria, query result fields, default relations and reports, using those field maps.
 * Finally it wraps the descriptors named in the alias list as contexts. Links and relations need
 * every descriptor to exist before they resolve, which is why the passes are kept apart. The
 * getters expose the resulting lists and find contexts by alias.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityDescriptorDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityFieldDescriptorDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityQueryCriteriaFieldDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityQueryResultFieldDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityRelationDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.ReportDescriptorDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.WorkspaceEntityContextDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkspaceEntityContext {
    private List<EntityContext> entityContextList;
    /**
     * Subset of entityContextList whose descriptors report a cache descriptor, kept in the same
     * order and holding the same objects.
     */
    private List<EntityContext> cachedEntityContextList;
    /**
     * Filled lazily by getEntityContextThatHaveCriteriaFields; null until that is first called.
     */
    private List<EntityContext> entityContextThatHaveCriteriaFields;

    public WorkspaceEntityContext(WorkspaceEntityContextDto workspaceEntityContextDto) {
        entityContextList = new ArrayList<EntityContext>();
        cachedEntityContextList = new ArrayList<EntityContext>();

        // When the DTO carries no descriptor map, both lists stay empty and no context is built.
        if (workspaceEntityContextDto.getEntityDescriptorList() != null) {
            // Keyed by entity alias; every later pass takes its descriptor objects from this map,
            // not from the DTO.
            Map<String, EntityDescriptor> entityDescriptorList = new HashMap<String, EntityDescriptor>();
            // Field descriptors per entity, keyed by field alias; an entity with no field list
            // gets no entry here.
            Map<EntityDescriptor, Map<String, EntityFieldDescriptor>> entityFieldDescriptorsMap = new HashMap<EntityDescriptor, Map<String, EntityFieldDescriptor>>();

            for (String entityAlias : workspaceEntityContextDto.getEntityDescriptorList().keySet()) {
                EntityDescriptorDto entityDescriptorDto =
                        workspaceEntityContextDto.getEntityDescriptorList().get(entityAlias);
                entityDescriptorList.put(entityAlias, new EntityDescriptor(entityDescriptorDto));
            }

            for (String entityAlias : entityDescriptorList.keySet()) {
                EntityDescriptor entityDescriptor = entityDescriptorList.get(entityAlias);
                EntityDescriptorDto entityDescriptorDto =
                        workspaceEntityContextDto.getEntityDescriptorList().get(entityAlias);

                if (entityDescriptorDto.getFieldDescriptorList() != null) {
                    for (String fieldAlias : entityDescriptorDto.getFieldDescriptorList().keySet()) {
                        EntityFieldDescriptorDto entityFieldDescriptorDto =
                                entityDescriptorDto.getFieldDescriptorList().get(fieldAlias);
                        EntityFieldDescriptor entityFieldDescriptor = new EntityFieldDescriptor(entityFieldDescriptorDto);

                        // The related entity is looked up among the descriptors built in the first
                        // pass; an alias missing from that map yields a null link.
                        if (entityFieldDescriptorDto.getRelEntityAlias() != null) {
                            EntityDescriptor relatedEntityDescriptor = entityDescriptorList.get(entityFieldDescriptorDto.getRelEntityAlias());
                            entityFieldDescriptor.setRelatedEntityDescriptor(relatedEntityDescriptor);
                        }

                        // The inner map is created on an entity's first field, so entities without
                        // fields stay absent from the outer map.
                        if (!entityFieldDescriptorsMap.containsKey(entityDescriptor)) {
                            entityFieldDescriptorsMap.put(entityDescriptor, new HashMap<String, EntityFieldDescriptor>());
                        }

                        Map<String, EntityFieldDescriptor> entityFieldDescriptors = entityFieldDescriptorsMap.get(entityDescriptor);
                        entityFieldDescriptors.put(fieldAlias, entityFieldDescriptor);
                    }
                }
            }

            for (String entityAlias : entityDescriptorList.keySet()) {
                EntityDescriptor entityDescriptor = entityDescriptorList.get(entityAlias);
                EntityDescriptorDto entityDescriptorDto =
                        workspaceEntityContextDto.getEntityDescriptorList().get(entityAlias);
                // Null for an entity that had no field descriptors; it is passed on as is.
                Map<String, EntityFieldDescriptor> entityFieldDescriptors = entityFieldDescriptorsMap.get(entityDescriptor);

                // Criteria and result fields are resolved against this entity's own field map.
                for (EntityQueryCriteriaFieldDto entityQueryCriteriaFieldDto : entityDescriptorDto.getQueryCriteriaFieldList()) {
                    EntityQueryCriteriaField entityQueryCriteriaField =
                            new EntityQueryCriteriaField(entityQueryCriteriaFieldDto, entityFieldDescriptors);
                    entityDescriptor.getQueryCriteriaFieldList().add(entityQueryCriteriaField);
                }

                for (EntityQueryResultFieldDto entityQueryResultFieldDto : entityDescriptorDto.getQueryResultFieldList()) {
                    EntityQueryResultField entityQueryResultField =
                            new EntityQueryResultField(entityQueryResultFieldDto, entityFieldDescriptors);
                    entityDescriptor.getQueryResultFieldList().add(entityQueryResultField);
                }

                for (EntityRelationDto entityRelationDto : entityDescriptorDto.getDefaultRelationList()) {
                    // A relation resolves its fields against the related entity's map, found
                    // through the relation's related alias, and also receives the whole
                    // alias-to-descriptor map.
                    Map<String, EntityFieldDescriptor> relatedFieldDescriptors = entityFieldDescriptorsMap.get(
                            entityDescriptorList.get(entityRelationDto.getRelatedEntityAlias()));
                    EntityRelation entityRelation =
                            new EntityRelation(entityRelationDto, entityDescriptorList, relatedFieldDescriptors);
                    entityDescriptor.getDefaultRelationList().add(entityRelation);
                }

                for (ReportDescriptorDto reportDescriptorDto : entityDescriptorDto.getReportList()) {
                    ReportDescriptor reportDescriptor = new ReportDescriptor(reportDescriptorDto);
                    entityDescriptor.getReportList().add(reportDescriptor);
                }
            }

            // Only aliases in this list become contexts, in this list's order; descriptors not
            // listed are still built but are not exposed.
            for (String entityAlias : workspaceEntityContextDto.getEntityAliasList()) {
                EntityDescriptor entityDescriptor = entityDescriptorList.get(entityAlias);
                EntityContext entityContext = new EntityContext(entityDescriptor);
                entityContextList.add(entityContext);

                if (entityContext.getEntityDescriptor().getHasCacheDescriptor()) {
                    cachedEntityContextList.add(entityContext);
                }
            }
        }
    }

    public List<EntityContext> getEntityContextList() {
        return entityContextList;
    }

    public List<EntityContext> getCachedEntityContextList() {
        return cachedEntityContextList;
    }

    /**
     * Computed once from entityContextList; later calls return the same list instance.
     */
    public List<EntityContext> getEntityContextThatHaveCriteriaFields() {
        if (entityContextThatHaveCriteriaFields == null) {
            entityContextThatHaveCriteriaFields = new ArrayList<EntityContext>();

            for (EntityContext entityContext : entityContextList) {
                if (entityContext.getEntityQueryCriteriaFieldContextList().size() > 0) {
                    entityContextThatHaveCriteriaFields.add(entityContext);
                }
            }
        }

        return entityContextThatHaveCriteriaFields;
    }

    /**
     * Linear scan that returns the first context whose descriptor alias equals the argument, or
     * null when none matches.
     */
    public EntityContext getEntityContextByEntityAlias(String entityAlias) {
        EntityContext entityContext = null;

        for (EntityContext iteratedEntityContext : entityContextList) {
            if (iteratedEntityContext.getEntityDescriptor().getEntityAlias().equals(entityAlias)) {
                entityContext = iteratedEntityContext;
                break;
            }
        }

        return entityContext;
    }
}
