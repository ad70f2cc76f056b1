/*
 * Upload result: the list of multimedia descriptors, which starts empty until it is set or filled.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.ArrayList;
import java.util.List;

public class EntityMultimediaUploadResponseDto {
    private List<EntityMultimediaDto> entityMultimediaList = new ArrayList<EntityMultimediaDto>();

    public List<EntityMultimediaDto> getEntityMultimediaList() {
        return entityMultimediaList;
    }

    public void setEntityMultimediaList(List<EntityMultimediaDto> entityMultimediaList) {
        this.entityMultimediaList = entityMultimediaList;
    }
}
