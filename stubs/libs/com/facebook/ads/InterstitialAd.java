// Stand-in for the Audience Network ad SDK's interstitial ad. There is no ad network here:
// loadAd hands its listener onAdLoaded with this empty ad, and show reports onInterstitialDisplayed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private InterstitialAdListener listener;

	public InterstitialAd ( Context context, String placementId ) {
	}

	public void setAdListener ( InterstitialAdListener listener ) {
		this.listener = listener;
	}

	public void loadAd () {
		// Answers at once and never with onError; the SDK loads over the network.
		if (listener != null)
			listener.onAdLoaded ( this );
	}

	public boolean show () {
		if (listener != null)
			listener.onInterstitialDisplayed ( this );
		return true;
	}
}
