/*
 * An upload request built once from a file upload context, copying its name, extension, image flag
 * and content. It has no setters, so the values are fixed at construction.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import com.dalvitor.dalvitor_mobile_android.core.dto.BaseRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaFileUploadContext;

public class EntityMultimediaUploadRequestDto extends BaseRequestDto {
    private String originalFileName;
    private String extension;
    private Boolean isImage;
    private byte[] content;

    public EntityMultimediaUploadRequestDto(EntityMultimediaFileUploadContext context) {
        originalFileName = context.getOriginalFileName();
        extension = context.getExtension();
        isImage = context.getIsImage();
        // The whole file content is held in memory as one byte array.
        content = context.getContent();
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getExtension() {
        return extension;
    }

    public Boolean getIsImage() {
        return isImage;
    }

    public byte[] getContent() {
        return content;
    }
}
