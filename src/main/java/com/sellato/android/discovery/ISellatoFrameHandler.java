/*
 * Declares how a host switches the frame a Sellato view sits in, between fullscreen, banner and
 * four corner frames, and tracks the activity hosting it. SellatoWebApp reads the current activity
 * to post work to the UI thread.
 */
package com.sellato.android.discovery;

import android.app.Activity;

public  interface ISellatoFrameHandler {
	public enum SellatoFrameType {
		None,
		Fullscreen,
		Banner,
		CornerTopLeft,
		CornerTopRight,
		CornerBottomRight,
		CornerBottomLeft;
		
		/**
		 * Corner frames map to short hyphenated names such as corner-tl, and any other constant
		 * becomes its lowercased name, so Fullscreen gives fullscreen.
		 */
		@Override
		public String toString() {
			String output = null;
			switch (this) {
				case CornerTopLeft:
					output = "corner-tl";
					break;
				case CornerTopRight:
					output = "corner-tr";
					break;
				case CornerBottomLeft:
					output = "corner-bl";
					break;
				case CornerBottomRight:
					output = "corner-br";
					break;
				default:
					output = name().toLowerCase();
					break;
			}
			
			return output;
		}
	}
	
	boolean initFrameHandler (Activity startupActivity);
	boolean changeFrame (SellatoFrameType frameType);
	SellatoFrameType getCurrentFrame ();
	SellatoFrameType getFrameTypeFromString(String frameName);
	Activity getCurrentActivity ();
	void setCurrentActivity (Activity activity);
}
