/*
 * Carries one image format as its MIME type string, null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

public class ImageFormatDto
{
    private String mimeType;

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
}
