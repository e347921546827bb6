package com.zenrodor.axcx_d_flu.Utils;

/**
 * 类说明：保持亮屏
 */
public class KeepScreenLightHelper {
}
