package com.zenrodor.axcx_d_flu;

/**
 * Holds the app's custom permission name as a compile-time string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zenrodor.axcx_d_flu.permission.JPUSH_MESSAGE";
    }
}
