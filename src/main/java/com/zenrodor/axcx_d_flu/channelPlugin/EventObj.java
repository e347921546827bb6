/*
 * Pairs an event name with its payload so both travel to Dart as one JSON object.
 */
package com.zenrodor.axcx_d_flu.channelPlugin;

/**
 * 封装发给Dart的消息类
 */
public class EventObj<T> {
    public String name;//事件名
    public T data;//携带的数据

    public EventObj(String name,T data){
        this.name=name;
        this.data=data;
    }

}
