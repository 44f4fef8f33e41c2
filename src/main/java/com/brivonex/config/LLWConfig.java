/*
 * Holds app-wide settings as static fields with built-in defaults, which Config.setCommonLibConfig
 * overwrites through the instance setters after reading llwconfig.json. Every field is static, so
 * a setter called on any instance changes the value that all code reads.
 */
package com.brivonex.config;

public class LLWConfig {
    private static LLWConfig _instance = null;
    public static LLWConfig getInstance(){
        if (_instance == null){
            _instance = new LLWConfig();
        }
        return _instance;
    }

    /**
     * Each name here must match a package segment, because Config resolves
     * com.brivonex.<name>.IDDefine from it.
     */
    public static String[] Ads={"toutiao","topon","gdtreport","gamethree","oppo","xiaomi","vivo","ttgame","meizu"};
    public static String[] Analytics={"umeng","identity"};
    public static String[] Accounts={"wechat"};

    public static String[] Markets={"ttmarket","trackingiosdk","gdtreport"};
    public static String[] Others={"bugly"};

    /**
     * When a commonlib object is present, Config replaces this value even if the key is missing,
     * which leaves the empty string. GAMEID, VERSION and PLATTYPE likewise drop to 0 in that case.
     */
    public static String CHANNELID = "android.mycs";//渠道id
    public static int GAMEID = 33011;//游戏id

    public static int VERSION = 100001;//版本号
    public static int PLATTYPE = 4;
    public static boolean SPLASHSWITCH = false;
    public static boolean GuestLogin = false;//游客登录是否开启

    /**
     * Swaps in the new array reference, so code that kept the old array still sees its old
     * contents.
     */
    public void setAds(String[] p){
        Ads = p;
    }
    public void setAnalytics(String[] p){
        Analytics = p;
    }
    public void setAccounts(String[] p){
        Accounts = p;
    }
    public void setMarkets(String[] p){
        Markets = p;
    }
    public void setOthers(String[] p){
        Others = p;
    }
    public void setCHANNELID(String p){
        CHANNELID = p;
    }
    public void setGAMEID(int p){
        GAMEID = p;
    }
    public void setVERSION(int p){
        VERSION = p;
    }
    public void setPLATTYPE(int p){
        PLATTYPE = p;
    }
    public void setSPLASHSWITCH(boolean p){ SPLASHSWITCH = p; }
    public void setGuestLogin(boolean p){ GuestLogin = p; }
}
