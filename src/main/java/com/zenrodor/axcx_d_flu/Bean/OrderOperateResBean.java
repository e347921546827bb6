package com.zenrodor.axcx_d_flu.Bean;

/**
 * The Dart side's answer to an order operation: {"res":true}.
 */
public class OrderOperateResBean {
    public boolean res;

    public boolean isRes() {
        return res;
    }
}
