/*
 * Request for entities looked up by label text: the target field alias, the filter text, a result
 * cap and criteria values. EntityQueryRequestDtoBuilder fills it from a label query context.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import com.dalvitor.dalvitor_mobile_android.core.dto.BaseRequestDto;
import java.util.ArrayList;
import java.util.List;

public class EntityListQueryByLabelRequestDto extends BaseRequestDto {
    private String targetFieldAlias;
    private String filterValue;
    private int maxResultCount;
    /**
     * Created empty and exposed without a setter; callers add to the returned list, as addCriteria
     * does.
     */
    private List<EntityQueryCriteriaValueDto> criteriaFieldList = new ArrayList<EntityQueryCriteriaValueDto>();

    public String getTargetFieldAlias() {
        return targetFieldAlias;
    }

    public void setTargetFieldAlias(String targetFieldAlias) {
        this.targetFieldAlias = targetFieldAlias;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    public List<EntityQueryCriteriaValueDto> getCriteriaFieldList() {
        return criteriaFieldList;
    }
}
