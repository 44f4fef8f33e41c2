// Stand-in for the TopOn Toutiao adapter: the Toutiao splash fallback of a request.
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {
    /**
     * The ids are dropped here, while the adapter keeps them for the fallback request.
     */
    public TTATRequestInfo(String appId, String slotId, boolean personalTemplate) {
    }
}
