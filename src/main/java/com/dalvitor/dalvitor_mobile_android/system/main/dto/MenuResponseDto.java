/*
 * Wraps the list of menu entries returned for a menu request; the list may be null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.List;

public class MenuResponseDto {
    private List<MenuItemDto> menuItemList;

    public List<MenuItemDto> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(List<MenuItemDto> menuItemList) {
        this.menuItemList = menuItemList;
    }
}
