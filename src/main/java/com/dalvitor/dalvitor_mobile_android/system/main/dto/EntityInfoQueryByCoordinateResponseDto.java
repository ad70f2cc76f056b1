/*
 * Result of a coordinate query: a list of entity aliases and a list of entities, each entity a map
 * of String keys to values. Both are null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.List;
import java.util.Map;

public class EntityInfoQueryByCoordinateResponseDto {
    private List<String> entityAliasList;
    private List<Map<String, Object>> entityList;

    public List<String> getEntityAliasList() {
        return entityAliasList;
    }

    public void setEntityAliasList(List<String> entityAliasList) {
        this.entityAliasList = entityAliasList;
    }

    public List<Map<String, Object>> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<Map<String, Object>> entityList) {
        this.entityList = entityList;
    }
}
