// Stand-in for Google Mobile Ads, which no registry serves: it serves no ad.
package com.google.android.gms.ads;

public class LoadAdError {
}
