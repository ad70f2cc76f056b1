/*
 * Carries one menu entry, its name, icon class name and target url, copied from the DTO at
 * construction; there are no setters, and each field is null where the DTO's is.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.MenuItemDto;

public class MenuItem {
    private String name;
    private String iconClassName;
    private String url;

    public MenuItem(MenuItemDto menuItemDto) {
        this.name = menuItemDto.getName();
        this.iconClassName = menuItemDto.getIconClassName();
        this.url = menuItemDto.getUrl();
    }

    public String getName() {
        return name;
    }

    public String getIconClassName() {
        return iconClassName;
    }

    public String getUrl() {
        return url;
    }
}
