/*
 * Keeps one PlaceStrategy per key made as placeId + "_" + adFormat and creates it on first
 * request. Both methods are synchronized, so concurrent callers get the same object for a key.
 */
package com.sytarel.core.common;

import java.util.HashMap;
import java.util.Map;

/** 广告位的策略, 每个广告位和广告形式只生成一次 */
public final class PlacementStrategyManager {
    private static PlacementStrategyManager instance;
    private final Map<String, PlaceStrategy> strategies = new HashMap<>();

    public static synchronized PlacementStrategyManager getInstance() {
        if (instance == null) instance = new PlacementStrategyManager();
        return instance;
    }

    public synchronized PlaceStrategy getPlaceStrategyByPlaceId(String placeId, int adFormat) {
        // For example, placement "p1" with format 3 gives the key "p1_3".
        String key = placeId + "_" + adFormat;
        PlaceStrategy strategy = strategies.get(key);
        if (strategy == null) {
            strategy = new PlaceStrategy(placeId, adFormat);
            strategies.put(key, strategy);
        }
        return strategy;
    }

    /**
     * Its fields are final and its constructor is package-private, so strategies come from this
     * manager.
     */
    public static final class PlaceStrategy {
        public final String placeId;
        public final int adFormat;

        PlaceStrategy(String placeId, int adFormat) {
            this.placeId = placeId;
            this.adFormat = adFormat;
        }
    }
}
