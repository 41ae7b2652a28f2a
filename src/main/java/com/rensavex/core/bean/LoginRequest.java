/*
 * Holds a type, server id, role name, role level and extend value, all as strings. The type is set
 * from an int and kept as its decimal text, and the server id getter falls back to "0" when the
 * value is empty.
 */
package com.rensavex.core.bean;

import com.rensavex.common.util.StringUtil;

public class LoginRequest {

    private String type;
    private String serverId;
    private String roleName;
    private String roleLevel;
    private String extend;

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * When StringUtil.isEmpty reports the value empty, writes "0" into the field itself, so later
     * reads and toString after this call show "0" too.
     */
    public String getServerId() {
        if (StringUtil.isEmpty(serverId)) {
            serverId = "0";
        }
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getExtend() {
        return extend;
    }

    public String getType() {
        return type;
    }

    /**
     * Converts at set time: 3 is stored as "3"; getType returns that string, or null if this
     * setter was never called.
     */
    public void setType(int value) {
        this.type = String.valueOf(value);
    }

    @Override
    public String toString() {
        return "CollectInfo{" +
                "type='" + type + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }
}
