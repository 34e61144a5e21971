/*
 * Tracks the activity that hosts the shared SellatoView and the last requested frame type, and
 * applies frame changes on that activity's UI thread. Until initFrameHandler or setCurrentActivity
 * gets a non-null activity, changeFrame returns false and does nothing. The queued runner, not
 * changeFrame itself, records the new frame, so getCurrentFrame shows a change only after the UI
 * thread has run it.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.util.Log;

/**
* Basic implementation, can be used as a fallback.
*/
public class SellatoBasicFrameHandler implements ISellatoFrameHandler
{
	/**
	 * Null until initFrameHandler or setCurrentActivity receives a non-null activity; neither
	 * method ever sets it back to null.
	 */
	protected Activity _currentActivity = null;
	protected SellatoFrameType _lastRequestedFrame = SellatoFrameType.None;
	
	public SellatoBasicFrameHandler()
	{
	}
	
	public boolean initFrameHandler(Activity startupActivity)
	{
		if (startupActivity != null)
		{
			Log.d(SellatoProperties.SELLATO_LOG_NAME, "Init successfull in frameHandler: " + this.getClass().toString());
			_currentActivity = startupActivity;
			return true;
		}
		
		return false;
	}
	
	public boolean changeFrame(SellatoFrameType frameType)
	{
		if (frameType != null && _currentActivity != null)
		{
			// Returns true once the runner is queued, not once the frame has changed.
			_currentActivity.runOnUiThread(new SellatoBasicChangeFrameRunner(frameType));
			return true;
		}
		
		return false;
	}
	
	/**
	* Public ENUM helper.
	*/
	public SellatoFrameType getFrameTypeFromString(String frameName)
	{
		for (SellatoFrameType ft : SellatoFrameType.values())
		{
			if (ft.toString().equals(frameName))
				return ft;
		}
		
		// Matches the toString() value exactly, such as "corner-tl"; an unknown or null name gives null.
		return null;
	}
	
	/**
	* Public getter/setter
	*/
	public SellatoFrameType getCurrentFrame()
	{
		return _lastRequestedFrame;
	}
	
	public Activity getCurrentActivity()
	{
		return _currentActivity;
	}
	
	public void setCurrentActivity(Activity activity)
	{
		if (activity != null)
			_currentActivity = activity;
	}
	
	
	// -----------------------------------------------------------------------
	// Sub-classes
	
	/**
	* This runs on UI THREAD
	*/
	private class SellatoBasicChangeFrameRunner implements Runnable
	{
		private SellatoFrameType _frameType = null;
		
		public SellatoBasicChangeFrameRunner(SellatoFrameType frameType)
		{
			_frameType = frameType;
		}
		
		public void run()
		{
			if (_frameType != null && _frameType == SellatoFrameType.Banner) {
				// A Banner frame re-applies the view with no activity and no params, so
				// applySellatoView reuses the current activity and the stored layout params.
				SellatoView.viewhandler.applySellatoView(false, null, null);
			}

			// Clears a running animation only when the frame actually changes and the new frame is
			// not Banner, so switching to Banner leaves any current animation in place.
			if (_frameType != _lastRequestedFrame && SellatoView.instance.getAnimation() != null && _frameType != SellatoFrameType.Banner) {
				Log.d(SellatoProperties.SELLATO_LOG_NAME, "Clearing animation");
				SellatoView.instance.clearAnimation();
			}
			
			// Recorded after the steps above, so the comparison above still saw the previous
			// frame.
			_lastRequestedFrame = _frameType;
		}
	}
}
