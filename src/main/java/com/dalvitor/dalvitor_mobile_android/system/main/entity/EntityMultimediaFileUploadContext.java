/*
 * Carries one file through an upload: the entity it attaches to, its source Uri, original name,
 * extension, image flag and, once read, its bytes. There is no constructor with arguments, so each
 * field is filled through its setter and any of them may still be null until that setter runs.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import android.net.Uri;

import java.util.Map;

/**
 * A file to upload. The uploading screen reads the content bytes from the Uri before the upload.
 */
public class EntityMultimediaFileUploadContext {
    private EntityContext entityContext;
    private Map<String, Object> entity;
    private Uri contentUri;
    private String extension;
    private String originalFileName;
    /**
     * Plain boolean, so it is false unless setIsImage is called.
     */
    private boolean isImage;
    /**
     * Null until set; nothing here reads contentUri, so a caller must fill this before the bytes
     * are used.
     */
    private byte[] content;

    public EntityContext getEntityContext() {
        return entityContext;
    }

    public void setEntityContext(EntityContext entityContext) {
        this.entityContext = entityContext;
    }

    public Map<String, Object> getEntity() {
        return entity;
    }

    public void setEntity(Map<String, Object> entity) {
        this.entity = entity;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public boolean getIsImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
