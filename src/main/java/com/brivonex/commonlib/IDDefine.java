/*
 * Lazily creates one shared instance on the first getInstance call and keeps two static flags,
 * both false by default.
 */
package com.brivonex.commonlib;

public class IDDefine {
    private static IDDefine _instance = null;
    public static IDDefine getInstance(){
        if (_instance == null){
            _instance = new IDDefine();
        }
        return _instance;
    }

    public static Boolean isUnion = false,isMI = false;
}
