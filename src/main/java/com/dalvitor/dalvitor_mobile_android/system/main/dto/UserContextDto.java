/*
 * Describes the current user: a code, a display name, an anonymous flag and a map of user settings
 * keyed by string, with untyped values.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.Map;

public class UserContextDto {
    private String userCode;
    private String displayName;
    /**
     * Boxed, so null is possible; compare with Boolean.TRUE rather than unboxing it.
     */
    private Boolean isAnonymous;
    /**
     * Values are Object, so readers must cast each setting to the type they expect.
     */
    private Map<String, Object> userSettingMap;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Boolean getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(Boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public Map<String, Object> getUserSettingMap() {
        return userSettingMap;
    }

    public void setUserSettingMap(Map<String, Object> userSettingMap) {
        this.userSettingMap = userSettingMap;
    }
}
