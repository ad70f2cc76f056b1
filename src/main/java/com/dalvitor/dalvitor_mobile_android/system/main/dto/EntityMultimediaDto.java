/*
 * Describes one stored multimedia file: id, original file name, description, extension, a date and
 * an image flag. It has plain getters and setters, and every field is null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class EntityMultimediaDto {
    private Long id;
    private String originalFileName;
    private String description;
    private String extension;
    /**
     * Holds the date as a Long number rather than as a date type.
     */
    private Long date;
    /**
     * A Boolean object, so the flag can be null as well as true or false.
     */
    private Boolean isImage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Boolean getIsImage() {
        return isImage;
    }

    public void setIsImage(Boolean isImage) {
        this.isImage = isImage;
    }
}
