/*
 * Names an icon and where it comes from; both start null and are set through setters, and only the
 * source can be read back.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

public class EntityStyleIcon {
    private String iconName;
    private String iconSource;

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconSource() {
        return iconSource;
    }

    public void setIconSource(String iconSource) {
        this.iconSource = iconSource;
    }
}
