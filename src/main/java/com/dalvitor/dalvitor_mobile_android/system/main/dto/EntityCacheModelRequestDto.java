/*
 * Request parameters for fetching cache models: a result cap, a filter text, a flag for including
 * deleted records and a map from entity alias to item index. It extends BaseRequestDto.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import com.dalvitor.dalvitor_mobile_android.core.dto.BaseRequestDto;
import java.util.HashMap;
import java.util.Map;

public class EntityCacheModelRequestDto extends BaseRequestDto {
    /**
     * Primitive fields, so maxResultCount defaults to 0 and includeDeletedRecords to false when
     * never set.
     */
    private int maxResultCount;
    private String filterValue;
    private boolean includeDeletedRecords;
    /**
     * Created empty and exposed without a setter, so callers fill the returned map in place. It
     * has the same alias-to-Integer shape as the next-index map in the response.
     */
    private Map<String, Integer> entityAliasItemIndexMap = new HashMap<String, Integer>();

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public boolean getIncludeDeletedRecords() {
        return includeDeletedRecords;
    }

    public void setIncludeDeletedRecords(boolean includeDeletedRecords) {
        this.includeDeletedRecords = includeDeletedRecords;
    }

    public Map<String, Integer> getEntityAliasItemIndexMap() {
        return entityAliasItemIndexMap;
    }
}
