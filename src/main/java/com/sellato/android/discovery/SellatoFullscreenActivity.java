/*
 * Shows the shared SellatoView in an activity of its own for the fullscreen frame. onCreate saves
 * the frame handler's current activity, moves the view into this one and reports the transition
 * done. finish gives the saved activity back.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.os.Bundle;

import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

/**
 * Shows SellatoView full screen while the web app asks for the fullscreen frame.
 */
public class SellatoFullscreenActivity extends Activity
{
	private Activity _hostActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_hostActivity = SellatoView.framehandler.getCurrentActivity();
		SellatoView.viewhandler.applySellatoView(true, this, null);
		SellatoView.webapp.reportFrameTransitionDone(SellatoFrameType.Fullscreen);
	}
	
	/**
	 * The web app decides what the back key does.
	 */
	@Override
	public void onBackPressed()
	{
		SellatoView.webapp.reportHardwareKeyPressed("back");
	}
	
	/**
	 * Hands the host's activity back, so that the next frame shows the view there.
	 */
	@Override
	public void finish()
	{
		super.finish();
		// Moving the view here made this activity the current one. Without restoring it, later
		// frames would be placed in this closing activity instead of the host.
		SellatoView.framehandler.setCurrentActivity(_hostActivity);
	}
}
