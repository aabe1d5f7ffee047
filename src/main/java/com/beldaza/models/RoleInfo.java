package com.beldaza.models;

/** The game's role: its id, name, level and the id of its game server. */
public class RoleInfo {

    /**
     * Every field is final and set once, so a level change needs a new RoleInfo.
     */
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final String serverId;

    public RoleInfo(String roleId, String roleName, int roleLevel, String serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
    }

    /** The role id. */
    public String a() {
        return roleId;
    }

    /** The role name. */
    public String b() {
        return roleName;
    }

    /** The role level. */
    public int c() {
        return roleLevel;
    }

    /** The game server's id. */
    public String d() {
        return serverId;
    }
}
