/*
 * A paged list query: criteria values, order fields, whether to include geometry, a start index
 * and a result cap. EntityQueryRequestDtoBuilder.build fills it from a list query context.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import com.dalvitor.dalvitor_mobile_android.core.dto.BaseRequestDto;
import java.util.ArrayList;
import java.util.List;

public class EntityListQueryRequestDto extends BaseRequestDto {
    /**
     * Both lists start empty and have no setters, so they are filled in place and keep the order
     * in which entries are added.
     */
    private List<EntityQueryCriteriaValueDto> criteriaFieldList = new ArrayList<EntityQueryCriteriaValueDto>();
    private List<EntityQueryOrderFieldDto> orderFieldList = new ArrayList<EntityQueryOrderFieldDto>();
    private boolean includeGeometry;
    /**
     * startIndex and maxResultCount are primitives and default to 0 until set; includeGeometry
     * defaults to false.
     */
    private int startIndex;
    private int maxResultCount;

    public List<EntityQueryCriteriaValueDto> getCriteriaFieldList() {
        return criteriaFieldList;
    }

    public List<EntityQueryOrderFieldDto> getOrderFieldList() {
        return orderFieldList;
    }

    public boolean getIncludeGeometry() {
        return includeGeometry;
    }

    public void setIncludeGeometry(boolean includeGeometry) {
        this.includeGeometry = includeGeometry;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }
}
