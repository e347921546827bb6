/*
 * Integer message codes available to any class that implements this interface.
 */
package com.zenrodor.axcx_d_flu.TTS;

public interface MainHandlerConstant {
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    // 初始化完成
    int INIT_SUCCESS = 2;
}
