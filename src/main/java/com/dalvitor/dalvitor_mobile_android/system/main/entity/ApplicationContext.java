/*
 * Holds application-wide state: the application descriptor, a settings map with untyped values and
 * the menu entries. It has no logic, and each setter stores the given reference as is.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.List;
import java.util.Map;

public class ApplicationContext {
    private ApplicationDescriptor applicationDescriptor;
    /**
     * Values are Object, so each reader casts a setting to the type it expects; the map is null
     * until set.
     */
    private Map<String, Object> applicationSettingMap;
    private List<MenuItem> menuItemList;

    public ApplicationDescriptor getApplicationDescriptor() {
        return applicationDescriptor;
    }

    public void setApplicationDescriptor(ApplicationDescriptor applicationDescriptor) {
        this.applicationDescriptor = applicationDescriptor;
    }

    public Map<String, Object> getApplicationSettingMap() {
        return applicationSettingMap;
    }

    public void setApplicationSettingMap(Map<String, Object> applicationSettingMap) {
        this.applicationSettingMap = applicationSettingMap;
    }

    public List<MenuItem> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(List<MenuItem> menuItemList) {
        this.menuItemList = menuItemList;
    }
}
