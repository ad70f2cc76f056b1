/*
 * One page of list query results: entity rows as String-keyed maps plus a total result count.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityListQueryResponseDto {
    private List<Map<String, Object>> entityList = new ArrayList<Map<String, Object>>();
    /**
     * A Long object that stays null unless set; the row list starts empty.
     */
    private Long totalResultCount;

    public List<Map<String, Object>> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<Map<String, Object>> entityList) {
        this.entityList = entityList;
    }

    public Long getTotalResultCount() {
        return totalResultCount;
    }

    public void setTotalResultCount(Long totalResultCount) {
        this.totalResultCount = totalResultCount;
    }
}
