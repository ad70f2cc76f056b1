/*
 * Response to a cache model request: the matching cache models plus a map from entity alias to the
 * next item index.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityCacheModelResponseDto {
    private List<EntityCacheModelDto> entityCacheModelList = new ArrayList<EntityCacheModelDto>();
    /**
     * Has no default and stays null unless set, while the model list starts empty; a setter can
     * still replace that list with null.
     */
    private Map<String, Integer> entityAliasNextItemIndexMap;

    public List<EntityCacheModelDto> getEntityCacheModelList() {
        return entityCacheModelList;
    }

    public void setEntityCacheModelList(List<EntityCacheModelDto> entityCacheModelList) {
        this.entityCacheModelList = entityCacheModelList;
    }

    public Map<String, Integer> getEntityAliasNextItemIndexMap() {
        return entityAliasNextItemIndexMap;
    }

    public void setEntityAliasNextItemIndexMap(Map<String, Integer> entityAliasNextItemIndexMap) {
        this.entityAliasNextItemIndexMap = entityAliasNextItemIndexMap;
    }
}
