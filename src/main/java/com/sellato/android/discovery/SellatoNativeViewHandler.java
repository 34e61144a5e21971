/*
 * Drives view preparation and display through the webapp and tracks each view mode's state.
 * prepareView marks a mode Preparing and asks the webapp to prepare it. postViewChange is the
 * callback that, on the UI thread, marks the mode Prepared, shows it if a show-after-prepare flag
 * was set, runs the banner or animated extras, notifies the listener, and clears the flag.
 * showView asks the webapp to change view and marks the mode Prepared, but refuses while the
 * webapp is initializing.
 */
package com.sellato.android.discovery;

import android.util.Log;
import android.view.animation.AnimationSet;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.SellatoWebApp.SellatoWebState;

import org.json.JSONObject;

/**
* Extended from basic implementation.
*/
public class SellatoNativeViewHandler extends SellatoBasicViewHandler
{
	// Constructor
	public SellatoNativeViewHandler()
	{
		super();
	}
	
	/**
	* Internally this ONLY prepares view.
	*/
	public boolean prepareView(SellatoViewType viewType, boolean showImmediately)
	{
		return prepareView(viewType, showImmediately, null);
	}

	public boolean prepareView(SellatoViewType viewType, boolean showImmediately, JSONObject bannerOptions)
	{
		if (viewType != null)
		{
			// Assume that user wants this to be 'locked' for view
			if (!getViewMode(viewType).shouldShowImmediatelyAfterPrepare()) {
				getViewMode(viewType).showImmediatelyAfterPrepare(showImmediately);
			}
			
			_lastRequestedView = viewType;
			getViewMode(viewType).setState(SellatoViewModeState.Preparing);
			// The mode is marked Preparing before the request, so a later postViewChange for this
			// type moves it to Prepared.
			SellatoView.webapp.requestViewPreparation(viewType, bannerOptions);
			return true;
		}
		
		return false;
	}
	
	public boolean showView(SellatoViewType viewType)
	{
		return showView(viewType, null);
	}
	
	/**
	* Requests a view change from the webapp and marks the view mode prepared.
	*/
	public boolean showView(SellatoViewType viewType, JSONObject options)
	{
		if (viewType != null)
		{
			// Quick filter, if state is INIT, do not continue
			if (SellatoView.webapp.getWebState() == SellatoWebState.Initializing)
				return false;
			
			// Reached only when the webapp is not Initializing; the early false return leaves the
			// last requested view unchanged.
			_lastRequestedView = viewType;
			SellatoView.webapp.requestViewChange(viewType, options);
			
			if (getViewMode(viewType) != null)
			{
				// Marked Prepared right after the change request, without waiting for
				// postViewChange.
				getViewMode(viewType).setState(SellatoViewModeState.Prepared);
			}
			else Log.d(SellatoProperties.SELLATO_LOG_NAME, "ViewMode with viewType: " + viewType.toString() + " is NULL");
			
			return true;
		} else {
		    return false;
		}
	}
	
	// Event for a view change, handled on UI thread
	public boolean postViewChange(SellatoViewType viewType)
	{
		if (viewType != null && SellatoView.framehandler.getCurrentActivity() != null)
		{
			// Returns false when no activity is known yet, and the event is then dropped.
			SellatoView.framehandler.getCurrentActivity().runOnUiThread(new SellatoPostViewChangeRunner(viewType));
			return true;
		}
		else return false;
	}
	
	// --------------------------------------------------------------------------------------------
	// Private helpers
	
	/**
	* Sub-class for marking a changed view prepared and showing it if requested.
	*/
	private class SellatoPostViewChangeRunner implements Runnable
	{
		private SellatoViewType _viewType = null;
		
		public SellatoPostViewChangeRunner(SellatoViewType prepareViewType)
		{
			_viewType = prepareViewType;
		}
		
		public void run()
		{
			if (getViewMode(_viewType) != null && getViewMode(_viewType).state != SellatoViewModeState.Prepared)
			{
				Log.d(SellatoProperties.SELLATO_LOG_NAME, "View: '" + _viewType.toString() + "' prepared");
				getViewMode(_viewType).setState(SellatoViewModeState.Prepared);
			}
			
			// Now the view has moved to prepared state, show it if requested
			if (getViewMode(_viewType) != null && getViewMode(_viewType).shouldShowImmediatelyAfterPrepare())
			{
				// showView here also sets _lastRequestedView and marks the mode Prepared again.
				showView(_viewType);
				SellatoView.instance.requestLayout();
				Log.d(SellatoProperties.SELLATO_LOG_NAME, "Showed view in postViewChange");
			}
			
			// The Banner and Animated helpers act only while the show flag is still set, which is
			// why the flag is cleared after them.
			switch (_viewType)
			{
				case Banner:
					showBannerView();
					break;
				case Animated:
					showAnimatedView();
					break;
			}
			
			// Event to android client listener
			sendViewReadyEvent(_viewType);
			
			// Reset boolean for next round...
			if (getViewMode(_viewType) != null && getViewMode(_viewType).shouldShowImmediatelyAfterPrepare()) {
				// Cleared last, after the listener event, so the helpers above still saw the flag
				// set.
				getViewMode(_viewType).showImmediatelyAfterPrepare(false);
			}
		}
	}
	
	private boolean showBannerView()
	{
		if (getViewMode(SellatoViewType.Banner) != null && getViewMode(SellatoViewType.Banner).shouldShowImmediatelyAfterPrepare() == true)
		{
			SellatoView.instance.onMeasure(1, 1);
			AnimationSet appearAnimation = getSellatoViewAppearAnimation(SellatoView.instance);
			
			// The animation starts only with a non-zero measured size, since the scale pivot is
			// taken from that size.
			if (appearAnimation != null && SellatoView.instance.getMeasuredWidth() > 0 && SellatoView.instance.getMeasuredHeight() > 0)
				SellatoView.instance.startAnimation(appearAnimation);
			else Log.d(SellatoProperties.SELLATO_LOG_NAME, "Animations not showing because dimensions are: " + SellatoView.instance.getMeasuredWidth() + ", " + SellatoView.instance.getMeasuredHeight());
			
			return true;
		}
		
		return false;
	}
	
	private boolean showAnimatedView()
	{
		if (getViewMode(SellatoViewType.Animated) != null && getViewMode(SellatoViewType.Animated).shouldShowImmediatelyAfterPrepare() == true)
		{
			SellatoView.instance.onMeasure(1, 1);
			return true;
		}
		
		return false;
	}
	
	private void sendViewReadyEvent(SellatoViewType viewType)
	{
		if (SellatoView.listener != null)
		{
			// None has no listener callback, so no event is sent for it.
			switch (viewType)
			{
				case Banner:
					SellatoView.listener.onBannerReady();
					break;
				case Animated:
					SellatoView.listener.onAnimatedReady();
					break;
				case FeaturedGames:
					SellatoView.listener.onFeaturedGamesReady();
					break;
				case Interstitial:
					SellatoView.listener.onInterstitialReady();
					break;
				case CustomInterstitial:
					SellatoView.listener.onCustomInterstitialReady();
					break;
			}
		}
	}
}
