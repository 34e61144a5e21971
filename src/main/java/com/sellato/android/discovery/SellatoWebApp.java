/*
 * Bridges native code to the JavaScript app inside SellatoView by turning calls into javascript:
 * URLs and posting each one to the current activity's UI thread. initWebApp sends sellato.init
 * with device settings and moves the state from Initializing to Ready. Preparation commands made
 * before that are queued and replayed by processJavascriptCommandLog, while view-change requests
 * made before it are dropped. Every outgoing call relies on SellatoView.framehandler and, when it
 * runs, SellatoView.instance, both static fields shared with SellatoView.
 */
package com.sellato.android.discovery;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

public class SellatoWebApp {
	public enum SellatoWebState {
		Initializing,
		Ready
	}
	
	public enum SellatoUrlCommand {
		changeFrame,
		loadComplete,
		scalingFactor
	}
	
	/**
	 * Each constant's toString gives the URL prefix it matches, and the switch covers all three
	 * constants, so retVal is never returned null.
	 */
	public enum SellatoUrlPrefix {
		Sellato,
		Youtube,
		Generic;
		
		@Override
		public String toString() {
			String retVal = null;
			switch (this) {
				case Sellato:
					retVal = "sellato://";
					break;
				case Youtube:
					retVal = "http://www.youtube";
					break;
				case Generic:
					retVal = "http://";
					break;
			}
			
			return retVal;
		}
	}
	
	/**
	 * Created on the first queued command and null until then, which processJavascriptCommandLog
	 * treats as nothing to send.
	 */
	private ArrayList<String> _javascriptCommandLog = null;
	private String _logMessages = "Welcome to SellatoLog v0.001b\n\n";
	/**
	 * Becomes Ready only in initWebApp, and nothing in this class sets it back to Initializing.
	 */
	private SellatoWebState _webState = SellatoWebState.Initializing;
		
	public String getLogMessages () {
		return _logMessages;
	}
	
	/**
	 * Appends one line as sourceID:lineNumber message, so app.js, 12 and "hi" give "app.js:12 hi".
	 */
	public void addLogMessage (String message, int lineNumber, String sourceID) {
		_logMessages += sourceID + ":" + lineNumber + " " + message + "\n";
	}
	
	private void pushToJavascriptCommandLog (String cmd) {
		if (_javascriptCommandLog == null)
			_javascriptCommandLog = new ArrayList<String>();
			
		_javascriptCommandLog.add(cmd);
	}
	
	/**
	 * Posts the queued commands in the order they were queued, then empties the list so that none
	 * is sent twice by a later call.
	 */
	public void processJavascriptCommandLog () {
		if (_javascriptCommandLog != null) {
			for (String cmd : _javascriptCommandLog) {
				loadUrl("javascript:" + cmd);
			}
			_javascriptCommandLog.clear();
		}
	}
	
	public void reportHardwareKeyPressed(String key) {
		loadUrl("javascript:sellato.hardwareKeyPressed(\'" + key + "\');");
	}
		
	public SellatoWebState getWebState () {
		return _webState;
	}
	
	/**
	 * Posts sellato.init first and only then marks the app Ready, so commands posted afterwards
	 * reach the UI thread queue after init.
	 */
	public void initWebApp (SellatoView sellatoView) {
		// These defaults are sent unchanged when sellatoView is null.
		String deviceForm = "phone";
		String deviceId = "UNKNOWN";
		
		// gather parameters for webapp initialization
		if (sellatoView != null) {
			View contentView = null;
			if (SellatoView.framehandler != null && SellatoView.framehandler.getCurrentActivity() != null)
				contentView = SellatoView.framehandler.getCurrentActivity().findViewById(android.R.id.content);
			
			// Used when no content view is found, and it lies below the threshold, so that case
			// reports phone.
			double screenPixels = 150400.0;
			if (contentView != null)
				screenPixels = contentView.getMeasuredWidth() * contentView.getMeasuredHeight();
			
			// A measured area above this counts as a tablet. An 800 by 600 content view gives
			// 480000 and reports tablet, while an unmeasured view gives 0 and reports phone.
			double highresPhonePixels = 441800.0;
			
			if (screenPixels > highresPhonePixels)
				deviceForm = "tablet";
			else
				deviceForm = "phone";
			
			deviceId = SellatoUtils.getDeviceId(sellatoView.getRootView().getContext());
		}
		
		JSONObject settingsJSON = new JSONObject();
		try {
			settingsJSON.put("apiVersion", 4);
			settingsJSON.put("deviceId", deviceId);
			settingsJSON.put("appId", SellatoProperties.SELLATO_APPLICATION_ID);
			settingsJSON.put("deviceType", android.os.Build.MODEL);
			settingsJSON.put("manufacturer", android.os.Build.MANUFACTURER);
			settingsJSON.put("deviceSdkVersion", "" + android.os.Build.VERSION.SDK_INT);
			settingsJSON.put("deviceForm", deviceForm);
			settingsJSON.put("platform", "android");
		} catch (JSONException e) {
			android.util.Log.e(SellatoProperties.SELLATO_LOG_NAME, "Error while creating settings JSON: " + e.getMessage());
		}
		
		loadUrl("javascript:sellato.init(" + settingsJSON.toString() + ");");						

        _webState = SellatoWebState.Ready;
	}
	
    public void requestViewPreparation (SellatoViewType viewType) {
    	requestViewPreparation(viewType, null);
    }
    
    public void requestViewPreparation (SellatoViewType viewType, JSONObject params) {
    	if (viewType == null)
    		return;
    	
		// SellatoView.viewhandler must be set and must return a state for this type.
		android.util.Log.d(SellatoProperties.SELLATO_LOG_NAME, "requestViewPreparation started: " + viewType.toString() + ", " + SellatoView.viewhandler.getViewModeState(viewType).toString());
		String cmd = createViewCommand("prepareView", viewType, params);
		
		// Before Ready the command is queued instead, so it is not posted ahead of sellato.init.
		if (getWebState() == SellatoWebState.Ready) {
			loadUrl("javascript:" + cmd);
		} else {
			android.util.Log.d(SellatoProperties.SELLATO_LOG_NAME, "Pushing to javascript command log");
			pushToJavascriptCommandLog(cmd);
		}
    }
    
    public void requestViewChange (SellatoViewType viewType) {
    	requestViewChange(viewType, null);
    }
    
    public void requestViewChange (SellatoViewType viewType, JSONObject params) {
    	// Unlike preparation, a change requested before Ready is dropped, not queued.
    	if (viewType != null && getWebState() == SellatoWebState.Ready) {
    		String cmd = createViewCommand("requestView", viewType, params);
    		loadUrl("javascript: " + cmd);
    	}
    }

    public void reportFrameTransitionDone (SellatoFrameType frameType) {
    	if (frameType != null) {
    		// Sends the frame's toString form, for example corner-br for CornerBottomRight.
    		loadUrl("javascript:sellato.frameTransitionComplete(\'" + frameType.toString() + "\');");
    	}
    }
        
    /**
     * Requires SellatoView.framehandler to be set; returns false and sends nothing when there is
     * no current activity.
     */
    public boolean loadUrl (String url) {
        // True only means the task was posted; the URL loads only if SellatoView.instance is set
        // when the task runs.
        if (SellatoView.framehandler.getCurrentActivity() != null) {
            SellatoView.framehandler.getCurrentActivity().runOnUiThread(new SellatoViewLoadUrlRunner(url));
	        return true;
        }

        return false;
    }
    
    /**
     * Holds one URL per posted task, so each task loads the URL given when it was created.
     */
    private class SellatoViewLoadUrlRunner implements Runnable {
        private String _url = null;

        public SellatoViewLoadUrlRunner (String url) {
            this._url = url;
        }

        /**
         * SellatoView.instance is read when this runs on the UI thread, not when the task is
         * posted.
         */
        public void run () {
            if (SellatoView.instance != null)
                SellatoView.instance.loadUrl(_url);
        }
    }
    
	/**
	 * With params {"a":1} this gives sellato.prepareView('<type>', {"a":1}); returns null if cmd
	 * or viewType is null.
	 */
	private String createViewCommand (String cmd, SellatoViewType viewType, JSONObject params) {
		if (cmd != null && viewType != null) {
			String output = "sellato.";
			String paramString = null;
	        output += cmd;
	        output += "('";
	        output += viewType.toString();
	        output += "'";
	        
	        // With null params the call carries the view type as its only argument, as in
	        // sellato.requestView('<type>');
	        if (params != null)
	        	paramString = params.toString();
	        
	        if (paramString != null) {
	        	output += ", " + paramString;
	        }
			output += ");";
			
			return output;
		}
		
		return null;
	}
}
