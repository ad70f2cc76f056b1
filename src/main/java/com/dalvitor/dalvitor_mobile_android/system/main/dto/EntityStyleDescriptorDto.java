/*
 * Holds drawing settings for an entity: the code of its label field, stroke and fill colours kept
 * as strings, a stroke width and an icon source.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class EntityStyleDescriptorDto {
    private String labelFieldCode;
    /**
     * Colours are stored as unparsed strings, and no format is checked here.
     */
    private String strokeColor;
    private String fillColor;
    /**
     * Boxed Float, so a missing width stays null rather than becoming 0.
     */
    private Float strokeWidth;
    private String iconSource;

    public String getLabelFieldCode() {
        return labelFieldCode;
    }

    public void setLabelFieldCode(String labelFieldCode) {
        this.labelFieldCode = labelFieldCode;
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

    public void setStrokeWidth(Float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getIconSource() {
        return iconSource;
    }

    public void setIconSource(String iconSource) {
        this.iconSource = iconSource;
    }
}
