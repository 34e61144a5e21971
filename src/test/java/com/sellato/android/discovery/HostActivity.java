/*
 * Test host that follows the documented start-up order. It sets the application id and web app
 * URL, registers itself as listener, builds the view, stores layout parameters and asks for an
 * interstitial. Each ready callback appends its name to ready, so tests can check which events
 * fired and in what order.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;

/**
 * The README's host activity, with the ready events recorded for the tests.
 */
public class HostActivity extends Activity implements ISellatoViewListener
{
	final List<String> ready = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SellatoProperties.SELLATO_APPLICATION_ID = "my-app-id";
		SellatoProperties.SELLATO_WEBAPP_URL = "http://localhost/sellato/";
		SellatoView.listener = this;
		new SellatoView(this);
		SellatoView.viewhandler.storeLayoutParameters(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// This is sent before the web app has loaded, so it stays queued until loadComplete.
		SellatoView.viewhandler.prepareView(SellatoViewType.Interstitial, false);
	}

	/**
	 * Showing the view as soon as it is ready is what makes the tests see a requestView call right
	 * after the ready event.
	 */
	public void onInterstitialReady() { ready.add("interstitial"); SellatoView.viewhandler.showView(SellatoViewType.Interstitial); }
	public void onCustomInterstitialReady() { ready.add("custominterstitial"); }
	public void onFeaturedGamesReady() { ready.add("featuredgames"); }
	public void onBannerReady() { ready.add("banner"); }
	public void onAnimatedReady() { ready.add("animated"); }
}
