/*
 * Holds one game role's id, name, leval and zone id and name as plain strings with getters and
 * setters. Nothing here checks or converts the values, so leval stays a string and any field is
 * null until it is set.
 */
package com.bririnix.baselibrary.entity;

/**
 * 游戏角色信息
 */
public class RolesInfo {

    private String roleId;
    private String roleName;
    private String leval;
    private String zoneId;
    private String zoneName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLeval() {
        return leval;
    }

    public void setLeval(String leval) {
        this.leval = leval;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
