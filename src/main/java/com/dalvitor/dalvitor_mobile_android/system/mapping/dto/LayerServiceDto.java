/*
 * Carries a layer service's URL as a plain string; LayerService copies it from here.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.dto;

public class LayerServiceDto
{
    private String serviceUrl;

    public String getServiceUrl()
    {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl)
    {
        this.serviceUrl = serviceUrl;
    }
}
