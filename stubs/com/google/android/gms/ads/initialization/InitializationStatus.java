/* Stand-in for Google Mobile Ads' initialisation status (an ad service is not rebuilt). */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
