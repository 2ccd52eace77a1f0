/*
 * Gson fills this from the data object of the order response in PayCreateEvent. It has no setters,
 * so its fields get values only from JSON.
 */
package com.bririnix.baselibrary.http.entity;

/**
 * 聚合服务器创建的订单：订单号和透传参数
 */
public class PayCreateEntity {

    private String orderNo;
    private String extraParam;

    public String getOrderNo() {
        return orderNo;
    }

    public String getExtraParam() {
        return extraParam;
    }
}
