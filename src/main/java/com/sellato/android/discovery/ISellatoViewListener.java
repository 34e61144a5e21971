/*
 * Callbacks announcing that each kind of Sellato view is ready.
 */
package com.sellato.android.discovery;

public interface ISellatoViewListener {
	void onInterstitialReady();
	void onCustomInterstitialReady();
	void onFeaturedGamesReady();
	
	void onBannerReady();
	
	void onAnimatedReady();
}
