// Stand-in for Google AdMob's InitializationStatus: what MobileAds.initialize reports (no ad
// adapters here, so it carries nothing).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
