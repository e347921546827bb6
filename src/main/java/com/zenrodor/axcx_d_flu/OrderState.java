/*
 * Integer codes for order progress stages; they are not consecutive (11, 16, 18, 66), so compare
 * them only through the named constants.
 */
package com.zenrodor.axcx_d_flu;

/**
 * 订单完成状态清单
 */
public class OrderState {
    public  final static int GO_TO_STARTING_POINT =11; //已接单，准备前往开始点
    public final static int ARRIVED_STARTING_POINT = 16;//已到达开始点
    public   final static int GET_PASSENGERS = 18;    //已接到乘客，准备前往目的地
    public  final static int ORDER_FINISHED = 66;   //行程结束
}
