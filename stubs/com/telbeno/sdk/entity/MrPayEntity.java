// Stand-in for the login/pay SDK's order: what the game sets for a payment.
package com.telbeno.sdk.entity;

public class MrPayEntity {
    private String productid, productDesc, uid, roleid, rolename, rolelevel, roleVip, fightValue;
    private String partyName, extradata, serverid, serverName, gamecno, channel, notifyurl, currencyName;
    private float roleBalance;
    private int exchangeRate;

    /**
     * Setters only store: no getter reads the order back and pay ignores it, so these values
     * change nothing here.
     */
    public void setProductid(String productid) { this.productid = productid; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setUid(String uid) { this.uid = uid; }
    public void setRoleid(String roleid) { this.roleid = roleid; }
    public void setRolename(String rolename) { this.rolename = rolename; }
    public void setRolelevel(String rolelevel) { this.rolelevel = rolelevel; }
    public void setRoleVip(String roleVip) { this.roleVip = roleVip; }
    public void setFightValue(String fightValue) { this.fightValue = fightValue; }
    public void setRoleBalance(float roleBalance) { this.roleBalance = roleBalance; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public void setExtradata(String extradata) { this.extradata = extradata; }
    public void setServerid(String serverid) { this.serverid = serverid; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setGamecno(String gamecno) { this.gamecno = gamecno; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setNotifyurl(String notifyurl) { this.notifyurl = notifyurl; }
    public void setExchangeRate(int exchangeRate) { this.exchangeRate = exchangeRate; }
    public void setCurrencyName(String currencyName) { this.currencyName = currencyName; }
}
