/*
 * Defines the callback through which modules return a code and JSON data.
 */
package com.brivonex.commonlib;

import org.json.JSONObject;

/**
 * 游戏与SDK之间的回调
 */
public class LLWApi {
    public interface LLWCallback {
        void onFinished(int code, JSONObject data);
    }
}
