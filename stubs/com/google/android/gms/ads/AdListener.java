/* Stand-in for Google Mobile Ads' listener (an ad service is not rebuilt): no callback is ever made. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
