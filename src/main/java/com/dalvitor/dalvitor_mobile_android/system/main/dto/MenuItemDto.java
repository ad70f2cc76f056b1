/*
 * Describes one menu entry with a display name, an icon class name and a URL, all plain strings
 * with no checks.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class MenuItemDto {
    private String name;
    private String iconClassName;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    public void setIconClassName(String iconClassName) {
        this.iconClassName = iconClassName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
