// Stand-in for the TopOn SDK: what a served ad reports.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Fixed here, as is getEcpm; the SDK reports the serving network's values.
     */
    public int getNetworkFirmId() {
        return 15;
    }

    public String getAdsourceId() {
        return "src-" + placementId;
    }

    public double getEcpm() {
        return 1.0;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{" + placementId + "}";
    }
}
