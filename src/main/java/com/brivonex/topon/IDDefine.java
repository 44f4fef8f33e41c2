/*
 * Static fields hold ad ids and switches for the ad code to read. The setters are instance methods
 * on a lazily created singleton but write the static fields, so every reader sees the last value
 * set. Strings start empty and switches start false.
 */
package com.brivonex.topon;

/**
 * TopOn ids and switches, filled at startup by Config.setToponConfig through set<Key>(String).
 */
public class IDDefine {
    private static IDDefine _instance = null;
    public static IDDefine getInstance(){
        if (_instance == null){
            _instance = new IDDefine();
        }
        return _instance;
    }

    public static String ADAPPID = "";
    public static String ADAPPKEY = "";
    public static String SplashID = "";
    public static String BANNERID = "";
    public static String InterID = "";
    public static String FullScreenID = "";
    public static String VideoIDRedbag = "";
    public static String VideoIDOther = "";
    public static String NativeID = "";
    //穿山甲开屏兜底
    public static String APPID = "";
    public static String SLOTID = "";
    public static String ADSOURCEID = "";
    public static boolean personalized_template = false;
    public static boolean WELFARE = false;//福利视频
    public static boolean popularValue = false;//受欢迎行为

    /**
     * Stores the argument as given, with no trimming or check, so null or an empty string is kept
     * as it is.
     */
    public void setADAPPID(String p){ ADAPPID = p; }
    public void setADAPPKEY(String p){ ADAPPKEY = p; }
    public void setSplashID(String p){ SplashID = p; }
    public void setBANNERID(String p){ BANNERID = p; }
    public void setInterID(String p){ InterID = p; }
    public void setFullScreenID(String p){ FullScreenID = p; }
    public void setVideoIDRedbag(String p){ VideoIDRedbag = p; }
    public void setVideoIDOther(String p){ VideoIDOther = p; }
    public void setNativeID(String p){ NativeID = p; }
    public void setAPPID(String p){ APPID = p; }
    public void setSLOTID(String p){ SLOTID = p; }
    public void setADSOURCEID(String p){ ADSOURCEID = p; }
    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes" or null give
     * false.
     */
    public void setpersonalized_template(String p){ personalized_template = Boolean.parseBoolean(p); }
    public void setWELFARE(String p){ WELFARE = Boolean.parseBoolean(p); }
    public void setpopularValue(String p){ popularValue = Boolean.parseBoolean(p); }
}
