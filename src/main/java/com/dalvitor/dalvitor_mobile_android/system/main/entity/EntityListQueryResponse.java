/*
 * Holds one page of entities, each a map of string keys to untyped values, and a total result
 * count. It is either built empty and filled through the setters, or built from an
 * EntityListQueryResponseDto.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityListQueryResponseDto;

import java.util.List;
import java.util.Map;

public class EntityListQueryResponse {
    private List<Map<String, Object>> entityList;
    private Long totalResultCount;

    public EntityListQueryResponse() {
    }

    /**
     * Takes the DTO's list as the same object rather than a copy; the DTO must not be null.
     */
    public EntityListQueryResponse(EntityListQueryResponseDto entityListQueryResponseDto) {
        this.entityList = entityListQueryResponseDto.getEntityList();
        this.totalResultCount = entityListQueryResponseDto.getTotalResultCount();
    }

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
