/*
 * Stand-in for the AppBrain ad SDK, which no registry here serves: it keeps the app's calls
 * working and never shows an ad.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class AppBrain {
    private static final AdService ads = new AdService();

    public static void addTestDevice(String deviceid) {
    }

    public static void init(Context context) {
    }

    public static AdService getAds() {
        return ads;
    }

    public static class AdService {
        /**
         * Returns whether an interstitial was shown; this stand-in has none to show.
         */
        public boolean maybeShowInterstitial(Activity activity) {
            return false;
        }
    }
}
