/*
 * Tracks one ad view mode: its display type, whether it must be prepared before showing, and its
 * preparation state. setState and the reset task both lock the instance, and a mode left in
 * Preparing for 45 seconds without another transition falls back to Initialized so preparation can
 * be retried. A separate flag records whether to show as soon as preparation ends.
 */
package com.sellato.android.discovery;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SellatoViewMode {
	
	public SellatoViewType type = null;
	public SellatoViewModeState state = null;
	public boolean preparable = false;
	
	public enum SellatoViewType {
		None,
		Interstitial,
		CustomInterstitial,
		Banner,
		FeaturedGames,
		Animated;

		@Override
		public String toString ()
		{
			// Gives the lowercase constant name, e.g. FeaturedGames becomes "featuredgames".
			return name().toLowerCase();
		}		
	}
	
	public enum SellatoViewModeState {
		Initialized,
		Preparing,
		Prepared
	}
	
	public enum SellatoCornerPosition {
		TopLeft,
		TopRight,
		BottomRight,
		BottomLeft;
		
		@Override
		public String toString ()
		{
			// Each constant maps to "corner-" plus its lowercase initials, e.g. BottomRight gives
			// "corner-br".
			String retVal = "corner-bl";

			switch (this) {
				case TopLeft:
					retVal = "corner-tl";
					break;
				case TopRight:
					retVal = "corner-tr";
					break;
				case BottomLeft:
					retVal = "corner-bl";
					break;
				case BottomRight:
					retVal = "corner-br";
					break;
			}
			
			return retVal;
		}
	}
	
	public SellatoViewMode(SellatoViewType type, boolean preparable) {
		this.type = type;
		this.preparable = preparable;
		this.state = SellatoViewModeState.Initialized;
	
		// Non-preparable modes start ready, and setState never starts a reset timer for them.
		if (!preparable)
			this.state = SellatoViewModeState.Prepared;
	}
	
	private boolean _showImmediately = false;
	
	private Timer _resetPreparingTimer = null;
	
	public synchronized boolean setState (SellatoViewModeState newState) {
		// An unchanged state returns false and leaves the timer alone; any change returns true.
		if (this.state != newState) {
			
			if (this.preparable) {
				// Entering Preparing starts a 45-second reset timer unless one exists. Leaving
				// Preparing cancels it.
				if (newState == SellatoViewModeState.Preparing && _resetPreparingTimer == null) {
					Log.d(SellatoProperties.SELLATO_LOG_NAME, "Starting reset timer!");
					
					_resetPreparingTimer = new Timer();
					_resetPreparingTimer.schedule(new ResetPreparingStateTask(), 45000);
					
				} else if (newState != SellatoViewModeState.Preparing && _resetPreparingTimer != null) {
					Log.d(SellatoProperties.SELLATO_LOG_NAME, "Canceling reset timer!");
					purgeTimer();
				}
			}

			this.state = newState;
			return true;
			
		} else {
			return false;
		}
	}

	public void showImmediatelyAfterPrepare (boolean showImmediately) {
		_showImmediately = showImmediately;
	}
	
	public boolean shouldShowImmediatelyAfterPrepare () {
		return _showImmediately; 
	}

	private class ResetPreparingStateTask extends TimerTask {

		@Override
		public void run() {
						
			synchronized (SellatoViewMode.this) {
				// Rechecks under the lock, since setState may have moved on just before the task
				// ran.
				if (SellatoViewMode.this.state == SellatoViewModeState.Preparing) {
				
					if (SellatoViewMode.this.preparable)
						SellatoViewMode.this.state = SellatoViewModeState.Initialized;
					else
						SellatoViewMode.this.state = SellatoViewModeState.Prepared;
					
					Log.d(SellatoProperties.SELLATO_LOG_NAME, "Resetting Preparing state!");
					purgeTimer();	
				}
			}
			
		}
		
	}
	
	private void purgeTimer () {
		if (_resetPreparingTimer != null) {
			_resetPreparingTimer.cancel();
			// Clearing the field lets a later move to Preparing schedule a fresh timer.
			_resetPreparingTimer = null;
		}
	}
}
