/*
 * Keeps one SellatoViewMode per view type, places the shared SellatoView into an activity, and
 * computes its pixel size for a view and frame type. Every prepare, show and postViewChange method
 * here returns false without acting; the layout and size helpers are shared with subclasses.
 * applySellatoView resolves the target activity through the frame handler, stores or reuses layout
 * params, and then queues the attach or re-layout on the UI thread. Fullscreen sizes subtract
 * display margins that are measured once per axis from the content view and cached in
 * _measuredDisplayMargins for later calls.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

import java.util.ArrayList;

import org.json.JSONObject;

/**
* Basic implementation does nothing, is used as fallback.
*/
public class SellatoBasicViewHandler implements ISellatoViewHandler
{
	// Members
	protected ArrayList<SellatoViewMode> _viewModes = null;
	/**
	 * Last view type set through setCurrentViewType or written by subclasses; getCurrentViewType
	 * returns it.
	 */
	protected SellatoViewType _lastRequestedView = SellatoViewType.None;
	
	// Android layout helpers
	private ViewGroup.LayoutParams _storedLayoutParams = null;
	/**
	 * Each axis starts at -1, meaning not yet measured; once it holds zero or more it is never
	 * measured again.
	 */
	private Point _measuredDisplayMargins = null; // Stored measurements, so we don't measure them every time
	
	public SellatoBasicViewHandler()
	{
		// The lookups below scan this list in order and return the first match, so a type that is
		// not listed here gives null from each of them.
		_viewModes = new ArrayList<SellatoViewMode>();
		_viewModes.add(new SellatoViewMode(SellatoViewType.None, false));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Banner, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Interstitial, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.CustomInterstitial, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.FeaturedGames, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Animated, true));
	}
	
	public boolean prepareView(SellatoViewType viewType, boolean showImmediately)
	{
		return false;
	}

	public boolean prepareView(SellatoViewType viewType, boolean showImmediately, JSONObject bannerOptions)
	{
		
		return false;
	}
	
	public boolean showView(SellatoViewType viewType)
	{
		return false;
	}
	
	public boolean showView(SellatoViewType viewType, JSONObject options)
	{
		return false;
	}
	
	// Events
	public boolean postViewChange(SellatoViewType viewType)
	{
		return false;
	}
	
	// Layout handling
	public void storeLayoutParameters(ViewGroup.LayoutParams layoutParams)
	{
		_storedLayoutParams = layoutParams;
	}

	public ViewGroup.LayoutParams getStoredLayoutParameters()
	{
		return _storedLayoutParams;
	}
	
	/**
	 * Moves or attaches the shared SellatoView. Passed layout params are stored for later calls,
	 * and null falls back to the stored ones. Fullscreen params override both but are never
	 * stored.
	 */
	public boolean applySellatoView(boolean useFullscreen, Activity targetActivity, ViewGroup.LayoutParams layoutParams)
	{
		// Target activity
		if (targetActivity != null && targetActivity != SellatoView.framehandler.getCurrentActivity())
		{
			// Detaches the view from its old parent first, so the check below finds no parent and
			// the runnable adds the view to the new activity.
			removeSellatoViewFromActivity();
			SellatoView.framehandler.setCurrentActivity(targetActivity);
		}
		else targetActivity = SellatoView.framehandler.getCurrentActivity();
		
		// Layout params
		ViewGroup.LayoutParams targetLayoutParams = layoutParams;
		// if there are no layout params, try to get stored params
		if (targetLayoutParams != null)
			_storedLayoutParams = targetLayoutParams;
		else targetLayoutParams = _storedLayoutParams;

		// Read after any removal above, so a view just detached from another activity counts as
		// not added and will be attached with addContentView.
		ViewGroup parent = (ViewGroup) SellatoView.instance.getParent();
		boolean isAddedToView = (parent != null);

		// Fullscreen overrides
		if (useFullscreen)
		{
			// Fullscreen params fill the parent with zero margins and are never stored, so the
			// next non-fullscreen call without params falls back to the earlier stored ones.
			targetLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			((FrameLayout.LayoutParams)targetLayoutParams).leftMargin = 0;
			((FrameLayout.LayoutParams)targetLayoutParams).rightMargin = 0;
			((FrameLayout.LayoutParams)targetLayoutParams).topMargin = 0;
			((FrameLayout.LayoutParams)targetLayoutParams).bottomMargin = 0;
		}
		
		// Check values
		if (targetLayoutParams != null && SellatoView.framehandler.getCurrentActivity() != null)
		{
			// The attach or re-layout happens later on the UI thread; true means only that it was
			// queued.
			SellatoView.framehandler.getCurrentActivity().runOnUiThread(new ApplySellatoViewRunnable(targetActivity, targetLayoutParams, isAddedToView));
			return true;
		}
		else Log.d(SellatoProperties.SELLATO_LOG_NAME, "Trying to add view without LayoutParams, skipping.");
		
		// False when no params were passed, none were stored and fullscreen was not requested, or
		// when the frame handler has no activity.
		return false;
	}
	
	
	/**
	* Returns viewSize for defined viewType and frameType ( as Point(width, height) ).
	* NOTE!!! Frame type is old from previous state and new is being prepared, so check for viewtype also.
	*/
	public Point getSellatoViewSize(SellatoViewType viewType, SellatoFrameType frameType, SellatoView view)
	{
		if (view != null && viewType != null)
		{
			View androidContentView = view.getRootView().findViewById(android.R.id.content);
			Resources resources = view.getRootView().getContext().getResources();
			
			// Default inits
			Point retPoint = new Point(0, 0);
			
			// Picks a base size from the frame type; any other frame type, such as None, keeps the
			// 0 by 0 default.
			switch (frameType)
			{
				case CornerTopLeft:
				case CornerTopRight:
				case CornerBottomRight:
				case CornerBottomLeft:
					retPoint = getOnScreenDimensions(SellatoProperties.SELLATO_CORNER_MIN_WIDTH, SellatoProperties.SELLATO_CORNER_MIN_HEIGHT, androidContentView, resources);
					break;
				case Fullscreen:
					retPoint = getFullscreenDimensions(androidContentView, resources);
					break;
				case Banner:
					retPoint = getOnScreenDimensions(SellatoProperties.SELLATO_BANNER_MIN_WIDTH, SellatoProperties.SELLATO_BANNER_MIN_HEIGHT, androidContentView, resources);
					break;
			}
			
			/* Special overrides for banner (this overrides corner frames!)
			*/
			if (viewType == SellatoViewType.Banner && frameType != SellatoFrameType.Fullscreen) {
				// Example: a Banner view in a CornerTopLeft frame gets banner dimensions, not
				// corner ones.
				retPoint = getOnScreenDimensions(SellatoProperties.SELLATO_BANNER_MIN_WIDTH, SellatoProperties.SELLATO_BANNER_MIN_HEIGHT, androidContentView, resources);
			}
			
			/* Fullscreen frame always uses fullscreen dimensions
			*/
			if (frameType == SellatoFrameType.Fullscreen) {
				// Applied last, so a Fullscreen frame wins even for a Banner view.
				retPoint = getFullscreenDimensions(androidContentView, resources);
			}
			
			return retPoint;
		}
		else return new Point(0, 0);
	}
	
	
	/**
	* Returns AnimationSet for activating recently added view.
	* @return AnimationSet
	*/
	public AnimationSet getSellatoViewAppearAnimation(SellatoView view)
	{
		if (view == null)
			return null;
		
		// The pivot is given in pixels at the view's measured centre, using integer division; a
		// width of 301 gives a pivot x of 150, and a zero measured size puts the pivot at the
		// top-left corner.
		Animation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, view.getMeasuredWidth()/2, view.getMeasuredHeight()/2);
		scaleAnim.setDuration(1000L);
		scaleAnim.setFillEnabled(true);
		// Fill after keeps the final full-size state once the one-second animation ends.
		scaleAnim.setFillAfter(true);
		
		Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(1000L);
		alphaAnim.setFillEnabled(true);
		alphaAnim.setFillAfter(true);
		
		// With false, each child keeps its own interpolator; the scale and the fade run together
		// over the same second.
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);
		
		return animSet;
	}
	
	
	// -----------------------------
	// Public helpers / getters & setters
	public SellatoViewModeState getViewModeState(SellatoViewType viewType)
	{
		// Returns the state of the first mode with this type, or null when none matches.
		for (SellatoViewMode viewMode : _viewModes)
		{
			if (viewMode.type == viewType)
				return viewMode.state;
		}
		
		return null;
	}

	public SellatoViewType getViewTypeFromString(String viewTypeString)
	{
		for (SellatoViewMode viewMode : _viewModes)
		{
			// Matches only the types held in _viewModes, by exact toString text; null or unknown
			// text gives null.
			if (viewMode.type.toString().equals(viewTypeString))
				return viewMode.type;
		}
		
		return null;
	}
	
	public SellatoViewMode getViewMode(SellatoViewType viewType)
	{
		for (SellatoViewMode viewMode : _viewModes)
		{
			if (viewMode.type == viewType)
				return viewMode;
		}
		
		return null;
	}
	
	public SellatoViewType getCurrentViewType()
	{
		return _lastRequestedView;
	}
	
	public boolean setCurrentViewType(SellatoViewType viewType)
	{
		// Returns true only when the type actually changes; setting the same type again leaves it
		// and returns false.
		if (viewType != _lastRequestedView)
		{
			_lastRequestedView = viewType;
			return true;
		}
		
		return false;
	}
	
	
	// ---------------------------------------
	// Helper functions
	
	/**
	* Removes SellatoView from its current parent, if it has one.
	*/
	public void removeSellatoViewFromActivity()
	{
		// Does nothing when the view has no parent.
		ViewGroup vg = (ViewGroup) SellatoView.instance.getParent();
		if (vg != null)
			vg.removeView(SellatoView.instance);
	}
	
	private class ApplySellatoViewRunnable implements Runnable
	{
		private Activity _targetActivity = null;
		private ViewGroup.LayoutParams _targetLayoutParams = null;
		private boolean _isAddedToView = false;
		
		public ApplySellatoViewRunnable(Activity targetActivity, ViewGroup.LayoutParams targetLayoutParams, boolean isAddedToView)
		{
			_targetActivity = targetActivity;
			_targetLayoutParams = targetLayoutParams;
			_isAddedToView = isAddedToView;
		}
		
		/**
		 * A view that already had a parent when the runnable was built only gets the new params;
		 * otherwise it is added to the target activity's content.
		 */
		public void run()
		{
			// Add SellatoView
			if (_isAddedToView)
				SellatoView.instance.setLayoutParams(_targetLayoutParams);
			else _targetActivity.addContentView(SellatoView.instance, _targetLayoutParams);
		}
	}
	
	/**
	 * Returns how many display pixels lie outside the content view on each axis, caching each axis
	 * the first time the view has a non-zero size in it. Example: a 1080x1920 display with
	 * 1080x1776 content caches (0, 144). Until both axes are cached, each call returns a new (0,
	 * 0), so early fullscreen sizes equal the whole display.
	 */
	private Point getMeasuredDisplayMargins(View rootView, Point rootViewMeasurements)
	{
		if (rootView != null && rootViewMeasurements != null)
		{
			// Height and width margins are each measured on their own, once the view has a size in that direction
			if (_measuredDisplayMargins == null)
				_measuredDisplayMargins = new Point(-1, -1);
			
			// Get display size
			Resources rs = rootView.getContext().getResources();
			
			// Measure Y (height)
			if (rootView.getHeight() > 0 && _measuredDisplayMargins.y < 0)
				_measuredDisplayMargins.y = rs.getDisplayMetrics().heightPixels - rootViewMeasurements.y;
			
			// Measure X (width)
			if (rootView.getWidth() > 0 && _measuredDisplayMargins.x < 0)
				_measuredDisplayMargins.x = rs.getDisplayMetrics().widthPixels - rootViewMeasurements.x;
			
			// Finally return measurements or fallback to 0 if they are not available
			if (_measuredDisplayMargins.y >= 0 && _measuredDisplayMargins.x >= 0)
				return _measuredDisplayMargins;
			else return new Point (0,0);
		}
		else {
			// A null view or null measurements also give (0, 0) without touching the cache.
			return new Point(0,0);
		}
	}
	
	/**
	 * Returns the content view size as (width, height), turned to match the display: the longer
	 * side goes to height unless the display is wider than it is tall. A view with no size on
	 * either axis gives (0, 0). Example: a 1776-wide, 1080-tall view on a 1080x1920 display
	 * becomes (1080, 1776).
	 */
	private Point getRootViewDimensions(View androidContentView)
	{
		int rootViewWidth = 0;
		int rootViewHeight = 0;
		
		if (androidContentView != null && androidContentView.getHeight() > 0 && androidContentView.getWidth() > 0)
		{
			Resources rs = androidContentView.getContext().getResources();
			
			// Longer side is height in portrait, width in landscape
			rootViewHeight = Math.max(androidContentView.getHeight(), androidContentView.getWidth());
			rootViewWidth = Math.min(androidContentView.getHeight(), androidContentView.getWidth());
			
			if (rs.getDisplayMetrics().heightPixels < rs.getDisplayMetrics().widthPixels) {
				rootViewHeight = Math.min(androidContentView.getHeight(), androidContentView.getWidth());
				rootViewWidth = Math.max(androidContentView.getHeight(), androidContentView.getWidth());
			}
		}
		
		return new Point(rootViewWidth, rootViewHeight);
	}
	
	private Point getOnScreenDimensions(int minWidth, int minHeight, View androidContentView, Resources resources)
	{
		int width = 0;
		int height = 0;
		
		// Converts dp to pixels by display density, applies the shared scaling factor, then
		// rounds. Example: 320 dp at density 2.0 with a factor of 1.0 gives 640 pixels.
		width = (int)Math.round((minWidth * resources.getDisplayMetrics().density) * SellatoProperties.SELLATO_JS_SCALINGFACTOR);
		height = (int)Math.round((minHeight * resources.getDisplayMetrics().density) * SellatoProperties.SELLATO_JS_SCALINGFACTOR);
		
		return new Point(width, height);
	}
	
	private Point getFullscreenDimensions(View androidContentView, Resources resources)
	{
		int width = 0;
		int height = 0;
		
		// Display size approach
		Point rootViewDimensions = getRootViewDimensions(androidContentView);
		
		// Example: a 1080x1920 display with cached margins (0, 144) gives (1080, 1776).
		width = resources.getDisplayMetrics().widthPixels - getMeasuredDisplayMargins(androidContentView, rootViewDimensions).x;
		height = resources.getDisplayMetrics().heightPixels - getMeasuredDisplayMargins(androidContentView, rootViewDimensions).y;
		
		return new Point(width, height);
	}
}
