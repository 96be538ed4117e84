/*
 * Maps an int layout code to a new IAdvertiseStrategy on each call: 0 gives card, 1 gives banner
 * and 2 gives curtain. Any other code still returns a card strategy, so callers never receive
 * null.
 */
package com.transsion.appupdate.jupiter.presenter;

import android.util.Log;

public class AdvertiseStrategyFactory {
    private static final String TAG = AdvertiseStrategyFactory.class.getSimpleName();

    private AdvertiseStrategyFactory() {
    }

    public static IAdvertiseStrategy getAdvertiseStrategy(int layoutStrategy) {
        if (layoutStrategy > IAdvertiseStrategy.BANNER_LAYOUT_STRATEGY ||
                layoutStrategy < IAdvertiseStrategy.CARD_LAYOUT_STRATEGY) {
            Log.e(TAG, "getAdvertiseStrategy: layoutType parameter is wrong.");
        }

        switch (layoutStrategy) {
            case IAdvertiseStrategy.CARD_LAYOUT_STRATEGY:
                return new CardLayoutStrategy();
            case IAdvertiseStrategy.BANNER_LAYOUT_STRATEGY:
                return new BannerLayoutStrategy();
            case IAdvertiseStrategy.CURTAIN_LAYOUT_STRATEGY:
                return new CurtainLayoutStrategy();
        }

        // Reached for unknown codes, for example -1 or 3.
        return new CardLayoutStrategy();
    }
}
