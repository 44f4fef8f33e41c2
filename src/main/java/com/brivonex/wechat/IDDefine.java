/*
 * Static WeChat app id and secret, both empty until their setters run. The setters write the
 * static fields, so every reader sees the last value set.
 */
package com.brivonex.wechat;

/**
 * WeChat ids, filled at startup by Config.setWechatConfig through set<Key>(String).
 */
public class IDDefine {
    private static IDDefine _instance = null;
    public static IDDefine getInstance(){
        if (_instance == null){
            _instance = new IDDefine();
        }
        return _instance;
    }

    public static String WxAppId = "";
    public static String WxSecret = "";

    public void setWxAppId(String p){ WxAppId = p; }
    public void setWxSecret(String p){ WxSecret = p; }
}
