/*
 * Moves the shared SellatoView between corner placements and a separate fullscreen activity, or
 * detaches it, on the UI thread. changeFrame queues its own runner and then the base one, so they
 * run in that order; the base runner records the new frame, which this runner compares against to
 * skip repeated requests. Leaving Fullscreen finishes the fullscreen activity before the new frame
 * is set up. The webapp is told the transition is done in every case except when fullscreen has
 * just been started.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
* Extended from Basic implementation.
*/
public class SellatoNativeFrameHandler extends SellatoBasicFrameHandler
{	
	public SellatoNativeFrameHandler()
	{
		super();
	}
	
	public boolean initFrameHandler(Activity startupActivity)
	{
		return super.initFrameHandler(startupActivity);
	}
	
	public boolean changeFrame(SellatoFrameType frameType)
	{
		if (frameType != null && _currentActivity != null)
		{
			_currentActivity.runOnUiThread(new SellatoFrameChangeRunner(frameType));
			
			// Double check
			super.changeFrame(frameType);
			return true;
		}
		
		return false;
	}
	
	// -------------------------------------------------------------------------
	// Private helpers
	
	private class SellatoFrameChangeRunner implements Runnable
	{
		private SellatoFrameType _frameType = null;
		
		private SellatoFrameChangeRunner(SellatoFrameType frameType)
		{
			_frameType = frameType;
		}
		
		public void run()
		{
			boolean startedFullscreen = false;
			
			// Nothing is rearranged when the frame equals the last requested one, but the
			// transition is still reported below.
			if (_frameType != null && _currentActivity != null && _lastRequestedFrame != _frameType)
			{
				if (_lastRequestedFrame == SellatoFrameType.Fullscreen) {
					finishFullscreenActivity();
				}
				
				switch (_frameType)
				{
					case CornerTopLeft:
					case CornerTopRight:
					case CornerBottomRight:
					case CornerBottomLeft:
						setAnimatedFrame(_frameType);
						break;
					case Fullscreen:
						setFullscreenFrame();
						startedFullscreen = true;
						break;
					case Banner:
						setBannerFrame();
						break;
					case None:
						setNoneFrame();
						break;
				}
			}
			
			// NOTE!!!! Frame transition is not reported here when the fullscreen activity was started
			if (_frameType != null && startedFullscreen == false) {
				// Sent even when the frame did not change, so the webapp gets a reply to each
				// request that did not start fullscreen.
				SellatoView.webapp.reportFrameTransitionDone(_frameType);
			}
		}
	}
	
	/**
	 * Acts only when the current activity is the fullscreen activity; it returns true whenever the
	 * view has a root view, even if nothing was finished.
	 */
	private boolean finishFullscreenActivity()
	{
		Log.d(SellatoProperties.SELLATO_LOG_NAME, "Finishing fullscreen activity");
		
		// Uses static reference to kill fullscreen activity
		View view = SellatoView.instance.getRootView();
		if (view != null) {
			
			Activity act = _currentActivity;
			
			if (act != null && act instanceof SellatoFullscreenActivity)
			{
				ViewGroup vg = (ViewGroup)SellatoView.instance.getParent();
				// Removes all children of the view's parent, not only the SellatoView.
				if (vg != null)
					vg.removeAllViews();
				else
					Log.d(SellatoProperties.SELLATO_LOG_NAME, "Cannot remove SellatoView from parent!");
				
				act.finish();
				// Zero for both resources turns off the closing transition animation.
				act.overridePendingTransition(0,0);
			}
			
			return true;
		}
		
		return false;
	}
	
	private void setFullscreenFrame()
	{
		SellatoView.viewhandler.removeSellatoViewFromActivity();
		
		Intent newIntent = new Intent(SellatoView.instance.getRootView().getContext(), SellatoFullscreenActivity.class);
		// NO_ANIMATION suppresses the opening transition, matching the zero transition used when
		// the fullscreen activity is finished.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_currentActivity.startActivity(newIntent);
	}
	
	private void setAnimatedFrame(SellatoFrameType frameType)
	{
		// Corner frames use 1x1 layout params placed by gravity
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
		layoutParams.bottomMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.leftMargin = 0;

		// Gravity places the 1x1 params in the matching corner; the default branch is reached only
		// for values that are not corner frames.
		switch (frameType)
		{
			case CornerTopLeft:
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case CornerTopRight:
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			case CornerBottomRight:
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			case CornerBottomLeft:
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			default:
				// Defaults to bottom left corner
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		}

		// A null activity keeps the current one, and these params also become the stored params
		// for later calls.
		SellatoView.viewhandler.applySellatoView(false, null, layoutParams);
	}
	
	private void setBannerFrame()
	{
	}
	
	private void setNoneFrame()
	{
		// Layout is requested only when leaving a frame other than None, and before the view is
		// detached.
		if (_lastRequestedFrame != SellatoFrameType.None)
		{
			SellatoView.instance.requestLayout();
		}
		
		SellatoView.viewhandler.removeSellatoViewFromActivity();
	}
}
