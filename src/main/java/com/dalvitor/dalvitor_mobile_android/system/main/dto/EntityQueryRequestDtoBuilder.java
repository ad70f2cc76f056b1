/*
 * Turns query contexts into request DTOs. Both build overloads create a fresh DTO and fill its
 * criteria list through addCriteria, which converts each context's first criteria value. The list
 * build also copies the order fields and paging values. The label build copies the target field
 * alias, the filter text and the result cap. The contexts are only read, never changed.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityFieldDescriptor;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryByLabelContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityListQueryContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryCriteriaFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityQueryOrderFieldContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.EntityFieldService;

import java.util.List;

/**
 * Criteria values go out as DTO values: typed text is parsed by field type, dates become epoch
 * milliseconds and entities their ids.
 */
public class EntityQueryRequestDtoBuilder {

    /**
     * Criteria first, then order fields, each kept in the context's list order.
     */
    public static EntityListQueryRequestDto build(EntityListQueryContext entityListQueryContext) {
        EntityListQueryRequestDto requestDto = new EntityListQueryRequestDto();
        addCriteria(requestDto.getCriteriaFieldList(), entityListQueryContext.getEntityQueryCriteriaFieldContextList());
        for (EntityQueryOrderFieldContext entityQueryOrderFieldContext : entityListQueryContext.getEntityQueryOrderFieldContextList()) {
            EntityQueryOrderFieldDto orderFieldDto = new EntityQueryOrderFieldDto();
            orderFieldDto.setFieldAlias(entityQueryOrderFieldContext.getFieldAlias());
            orderFieldDto.setIsAscending(entityQueryOrderFieldContext.getIsAscending());
            requestDto.getOrderFieldList().add(orderFieldDto);
        }
        requestDto.setIncludeGeometry(entityListQueryContext.getIncludeGeometry());
        requestDto.setStartIndex(entityListQueryContext.getStartIndex());
        // The context's page size becomes maxResultCount, and startIndex is copied unchanged.
        requestDto.setMaxResultCount(entityListQueryContext.getPageSize());
        return requestDto;
    }

    public static EntityListQueryByLabelRequestDto build(EntityListQueryByLabelContext entityListQueryByLabelContext) {
        EntityListQueryByLabelRequestDto requestDto = new EntityListQueryByLabelRequestDto();
        // The alias is read through the criteria field and its field descriptor; a null link in
        // this chain throws NullPointerException.
        requestDto.setTargetFieldAlias(entityListQueryByLabelContext.getTargetEntityQueryCriteriaFieldContext()
                .getEntityQueryCriteriaField().getEntityFieldDescriptor().getFieldAlias());
        requestDto.setFilterValue(entityListQueryByLabelContext.getFilterValue());
        requestDto.setMaxResultCount(entityListQueryByLabelContext.getMaxResultCount());
        addCriteria(requestDto.getCriteriaFieldList(), entityListQueryByLabelContext.getEntityQueryCriteriaFieldContextList());
        return requestDto;
    }

    /**
     * Appends one value DTO per context to the given list, in order and with no merging, so two
     * contexts on the same field give two entries.
     */
    private static void addCriteria(List<EntityQueryCriteriaValueDto> criteriaValueDtoList, List<EntityQueryCriteriaFieldContext> entityQueryCriteriaFieldContextList) {
        for (EntityQueryCriteriaFieldContext entityQueryCriteriaFieldContext : entityQueryCriteriaFieldContextList) {
            EntityFieldDescriptor entityFieldDescriptor = entityQueryCriteriaFieldContext.getEntityQueryCriteriaField().getEntityFieldDescriptor();
            // Only the first criteria value of each context is read.
            Object value = entityQueryCriteriaFieldContext.getCriteriaValue1();
            // A String on a non-entity field is parsed using its field descriptor. Everything
            // else, including a String on an entity field, another object or null, goes through
            // convertFieldValueToDtoValue. The instanceof test comes first, so getIsEntityType is
            // read only for String values.
            if (value instanceof String && !entityFieldDescriptor.getIsEntityType())
                value = EntityFieldService.getInstance().convertFieldValue(entityFieldDescriptor, (String) value);
            else
                value = EntityFieldService.getInstance().convertFieldValueToDtoValue(value);

            EntityQueryCriteriaValueDto criteriaValueDto = new EntityQueryCriteriaValueDto();
            criteriaValueDto.setFieldAlias(entityFieldDescriptor.getFieldAlias());
            criteriaValueDto.setValue(value);
            criteriaValueDtoList.add(criteriaValueDto);
        }
    }
}
