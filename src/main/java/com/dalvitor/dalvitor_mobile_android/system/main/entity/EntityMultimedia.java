/*
 * Built from an EntityMultimediaDto: it copies the id, file name, description and extension, turns
 * the DTO's date into a Date and reduces the image flag to a boolean. The thumbnail bytes are not
 * read from the DTO and arrive later through the setter.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaDto;

import java.util.Date;

/**
 * A multimedia file of an entity. The thumbnail is kept here once loaded.
 */
public class EntityMultimedia {
    private Long id;
    private String originalFileName;
    private String description;
    private String extension;
    private Date date;
    private boolean image;
    private byte[] thumbnailContent;

    public EntityMultimedia(EntityMultimediaDto entityMultimediaDto) {
        this.id = entityMultimediaDto.getId();
        this.originalFileName = entityMultimediaDto.getOriginalFileName();
        this.description = entityMultimediaDto.getDescription();
        this.extension = entityMultimediaDto.getExtension();
        // Without a date in the DTO the field stays null, so getDate can return null.
        if (entityMultimediaDto.getDate() != null) {
            this.date = new Date(entityMultimediaDto.getDate());
        }
        // A null flag counts as not an image.
        this.image = Boolean.TRUE.equals(entityMultimediaDto.getIsImage());
    }

    public Long getId() {
        return id;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return extension;
    }

    public Date getDate() {
        return date;
    }

    public boolean isImage() {
        return image;
    }

    /**
     * Null until setThumbnailContent is called; the array is returned as is, so changes to it
     * alter the stored bytes.
     */
    public byte[] getThumbnailContent() {
        return thumbnailContent;
    }

    public void setThumbnailContent(byte[] thumbnailContent) {
        this.thumbnailContent = thumbnailContent;
    }
}
