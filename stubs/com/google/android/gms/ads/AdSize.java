// Stand-in for the Google Mobile Ads SDK: the one banner size that the code names.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
