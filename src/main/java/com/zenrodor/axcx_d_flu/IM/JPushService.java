/*
 * Subclasses JPush's JCommonService without adding or overriding anything, so it behaves exactly
 * like the library class.
 */
package com.zenrodor.axcx_d_flu.IM;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
