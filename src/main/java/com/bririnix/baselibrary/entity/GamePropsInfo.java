/*
 * Carries one in-game purchase into the payment flow: PayCreateEvent.startPayCreate copies the
 * order id, price in cents, item name, role id and server id into the order request, then passes
 * this same object on to MCHSdkProxy.pay. The class is plain fields with getters and setters, and
 * only the yuan getter computes anything.
 */
package com.bririnix.baselibrary.entity;

/**
 * 游戏道具信息（支付）
 */
public class GamePropsInfo {

    /**
     * The game's own order number, sent unchanged as game_order_id in the order request.
     */
    private String gameOrderId;
    /** 价格，单位：分 */
    private int propsPrice;
    private String propsName;
    private String propsDesc;
    private String roleId;
    private String serverId;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public int getPropsPrice() {
        return propsPrice;
    }

    public void setPropsPrice(int propsPrice) {
        this.propsPrice = propsPrice;
    }

    /** 价格，单位：元 */
    public double getPropsPriceAtYuan() {
        // Divides by 100.0, not 100, so the cents survive: 648 becomes 6.48, where integer
        // division would give 6.
        return propsPrice / 100.0;
    }

    public String getPropsName() {
        return propsName;
    }

    public void setPropsName(String propsName) {
        this.propsName = propsName;
    }

    public String getPropsDesc() {
        return propsDesc;
    }

    public void setPropsDesc(String propsDesc) {
        this.propsDesc = propsDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // Prints propsPrice in cents, not yuan.
        return "GamePropsInfo{" +
                "gameOrderId='" + gameOrderId + '\'' +
                ", propsPrice=" + propsPrice +
                ", propsName='" + propsName + '\'' +
                ", propsDesc='" + propsDesc + '\'' +
                ", roleId='" + roleId + '\'' +
                ", serverId='" + serverId + '\'' +
                '}';
    }
}
