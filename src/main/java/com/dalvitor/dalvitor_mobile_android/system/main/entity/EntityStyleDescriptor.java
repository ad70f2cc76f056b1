/*
 * Holds how an entity is drawn: an optional icon, the field used as its label, stroke and fill
 * colors and a stroke width. It is built either empty, to be filled through setters, or from a DTO
 * whose values it copies.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityStyleDescriptorDto;

public class EntityStyleDescriptor {
    private EntityStyleIcon styleIcon;
    private String labelFieldCode;
    private String strokeColor;
    private String fillColor;
    /**
     * Boxed, so it stays null when the DTO or the empty constructor gives none; setStrokeWidth
     * takes a primitive, so once set it cannot be put back to null.
     */
    private Float strokeWidth;

    public EntityStyleDescriptor() {
    }

    public EntityStyleDescriptor(EntityStyleDescriptorDto entityStyleDescriptorDto) {
        // An icon is made only when the DTO names a source; otherwise styleIcon stays null.
        if (entityStyleDescriptorDto.getIconSource() != null) {
            this.styleIcon = new EntityStyleIcon();
            this.styleIcon.setIconSource(entityStyleDescriptorDto.getIconSource());
        }
        this.labelFieldCode = entityStyleDescriptorDto.getLabelFieldCode();
        this.strokeColor = entityStyleDescriptorDto.getStrokeColor();
        this.fillColor = entityStyleDescriptorDto.getFillColor();
        this.strokeWidth = entityStyleDescriptorDto.getStrokeWidth();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public EntityStyleIcon getStyleIcon() {
        return styleIcon;
    }

    public void setStyleIcon(EntityStyleIcon styleIcon) {
        this.styleIcon = styleIcon;
    }

    public String getLabelFieldCode() {
        return labelFieldCode;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public Float getStrokeWidth() {
        return strokeWidth;
    }
}
