// Stand-in for the ironSource mediation SDK, an ad service that is not served here.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
