// Stand-in for Google Mobile Ads' banner size: the ad service can't be reached from here.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
