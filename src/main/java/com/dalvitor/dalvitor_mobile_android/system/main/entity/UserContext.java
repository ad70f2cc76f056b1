/*
 * Holds who is using the app: user code, display name, an anonymous flag and a settings map. The
 * empty constructor leaves every field null except the anonymous flag, which starts true.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.UserContextDto;

import java.util.Map;

public class UserContext {
    private String userCode;
    private String displayName;
    private boolean isAnonymous = true;
    private Map<String, Object> userSettingMap;

    /**
     * The anonymous user.
     */
    public UserContext() {
    }

    public UserContext(UserContextDto userContextDto) {
        this.userCode = userContextDto.getUserCode();
        this.displayName = userContextDto.getDisplayName();
        // Only an explicit TRUE marks the user anonymous; a null flag from the DTO gives false,
        // unlike the default of true.
        this.isAnonymous = Boolean.TRUE.equals(userContextDto.getIsAnonymous());
        this.userSettingMap = userContextDto.getUserSettingMap();
    }

    public boolean getAnonymous() {
        return isAnonymous;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getIsAnonymous() {
        return isAnonymous;
    }

    public Map<String, Object> getUserSettingMap() {
        return userSettingMap;
    }
}
