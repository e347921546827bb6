/*
 * Event names placed in EventObj.name for events sent to Dart.
 */
package com.zenrodor.axcx_d_flu.channelPlugin;

/**
 * <pre>
 *      EventChannelPlugin类型
 * </pre>
 */
public class EventTypes {

    public static final String DRIVER_LOCATION="driverLocation";

}
