// Stand-in for the login/pay SDK's role report: what the game sets about its role.
package com.telbeno.sdk.entity;

public class MrRoleEntity {
    private String roleid, serverId, serverName, roleName, roleLevel, vipLevel, fightValue, partyName, type;
    private float roleBalance;

    public void setRoleid(String roleid) { this.roleid = roleid; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public void setFightValue(String fightValue) { this.fightValue = fightValue; }
    public void setRoleBalance(float roleBalance) { this.roleBalance = roleBalance; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public void setType(String type) { this.type = type; }

    /**
     * The only reader of these fields; sendRoleData logs this text and keeps the entity.
     */
    @Override
    public String toString() {
        return type + " role " + roleid + " (" + roleName + ", level " + roleLevel + ", vip " + vipLevel
                + ", fight " + fightValue + ", balance " + roleBalance + ", party " + partyName
                + ") on server " + serverId + " (" + serverName + ")";
    }
}
