// Stand-in for the ironSource mediation SDK, an ad service that is not served here. It serves no
// ad: every banner load fails, so the app's own failure path runs.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class IronSource {

    /**
     * Ignores the key and starts nothing, unlike the SDK.
     */
    public static void init(Activity activity, String appKey) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** Reports the failed load later, as the SDK reports a load's outcome. */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (banner.listener != null) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError());
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }
}
