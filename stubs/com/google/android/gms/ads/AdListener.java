// Stand-in for the ad SDK (an ad service is not rebuilt here): only what Search_Activity calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
