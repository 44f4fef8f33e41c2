// Stand-in for the TopOn SDK: the texts of a served native ad.
package com.anythink.nativead.api;

public class CustomNativeAd {
    private final String placementId;

    CustomNativeAd(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "广告 " + placementId;
    }

    public String getDescriptionText() {
        return "广告内容 " + placementId;
    }

    public String getCallToActionText() {
        return "立即查看";
    }
}
