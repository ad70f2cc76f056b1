/*
 * Turns the upload answer's DTO into entities, wrapping each multimedia DTO in an EntityMultimedia
 * in the same order.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaUploadResponseDto;

import java.util.ArrayList;
import java.util.List;

public class EntityMultimediaUploadResponse {
    private List<EntityMultimedia> entityMultimediaList = new ArrayList<EntityMultimedia>();

    public EntityMultimediaUploadResponse(EntityMultimediaUploadResponseDto entityMultimediaUploadResponseDto) {
        // The DTO's list must be non-null; an empty list leaves this response with an empty,
        // non-null list.
        for (EntityMultimediaDto entityMultimediaDto : entityMultimediaUploadResponseDto.getEntityMultimediaList()) {
            entityMultimediaList.add(new EntityMultimedia(entityMultimediaDto));
        }
    }

    public List<EntityMultimedia> getEntityMultimediaList() {
        return entityMultimediaList;
    }
}
