/*
 * Each report reaches only Markets modules with a public method of that exact name and parameter
 * types, and any result they return is dropped.
 */
package com.brivonex.topon;

import com.brivonex.base.SDKMgr;
import com.brivonex.config.LLWConfig;

/**
 * 广告上报: hands each show, click and event on to the Markets modules through SDKMgr.
 */
public class ReportAd {
    private static ReportAd _instance = null;
    public static ReportAd getInstance(){
        if (_instance == null){
            _instance = new ReportAd();
        }
        return _instance;
    }

    public void reportAdShow(int networkFirmId, String adsourceId){
        // networkFirmId is boxed to Integer for invoke, and Method.invoke unboxes it again, so
        // int.class still matches a method declared with a primitive int.
        SDKMgr.getInstance().invoke(LLWConfig.Markets, "reportAdShow", new Class[]{int.class, String.class}, networkFirmId, adsourceId);
    }

    public void reportAdClick(int networkFirmId, String adsourceId){
        SDKMgr.getInstance().invoke(LLWConfig.Markets, "reportAdClick", new Class[]{int.class, String.class}, networkFirmId, adsourceId);
    }

    public void setEvent(String eventName){
        SDKMgr.getInstance().invoke(LLWConfig.Markets, "setEvent", new Class[]{String.class}, eventName);
    }
}
