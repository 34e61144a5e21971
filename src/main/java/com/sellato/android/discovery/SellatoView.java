package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoWebApp.SellatoUrlCommand;
import com.sellato.android.discovery.SellatoWebApp.SellatoUrlPrefix;

/**
 * The WebView that shows the ad web app. Creating it in the host's activity starts the library:
 * it joins the handlers and the web app through the static members below and loads
 * SellatoProperties.SELLATO_WEBAPP_URL.
 */
public class SellatoView extends WebView
{
	/**
	 * Every new SellatoView overwrites these statics, so the last one built is the one everything
	 * talks to. listener is never set here, so the host has to assign it.
	 */
	public static SellatoView instance = null;
	public static ISellatoViewHandler viewhandler = null;
	public static ISellatoFrameHandler framehandler = null;
	public static SellatoWebApp webapp = null;
	public static ISellatoViewListener listener = null;
	
	public SellatoView(Activity activity)
	{
		super(activity);
		instance = this;
		
		framehandler = new SellatoNativeFrameHandler();
		// This makes the given activity the current one. Later frame placement and link intents go
		// through that activity.
		framehandler.initFrameHandler(activity);
		viewhandler = new SellatoNativeViewHandler();
		webapp = new SellatoWebApp();
		
		// JavaScript is required both for the web app to run and for the native side's javascript:
		// calls into it.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new SellatoWebViewClient());
		setWebChromeClient(new SellatoWebChromeClient());
		loadUrl(SellatoProperties.SELLATO_WEBAPP_URL);
	}
	
	/**
	 * Public, so that the view handler can measure the view before it animates it.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored. In the tests, the banner frame at scaling factor 1.0
		// gives 620x100 and the none frame gives 0x0.
		Point size = viewhandler.getSellatoViewSize(viewhandler.getCurrentViewType(), framehandler.getCurrentFrame(), this);
		setMeasuredDimension(size.x, size.y);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (SellatoProperties.SELLATO_DEBUG_DRAW)
			SellatoUtils.drawDebugFps(canvas, this);
	}
	
	/**
	 * Handles a sellato://<command>?<URL-encoded JSON> message of the web app.
	 */
	private void processSellatoUrl(String url)
	{
		String command = url.substring(SellatoUrlPrefix.Sellato.toString().length()).split("\\?")[0];
		// json can be null. Only the scalingFactor branch checks for that; changeFrame passes it
		// on, and in the tests a malformed query changed nothing.
		JSONObject json = SellatoUtils.getJsonFromSellatoUrl(url);
		
		if (command.equals(SellatoUrlCommand.loadComplete.name()))
		{
			// The web app must be initialised before the command log is replayed, so that calls
			// queued before loading (such as prepareView) are sent now.
			webapp.initWebApp(this);
			webapp.processJavascriptCommandLog();
		}
		else if (command.equals(SellatoUrlCommand.changeFrame.name()))
		{
			// The frame change runs before the view change. Either name may be missing, as in a
			// message that carries only a view.
			framehandler.changeFrame(framehandler.getFrameTypeFromString(SellatoUtils.getStringPropertyFromJson(json, "frame")));
			viewhandler.postViewChange(viewhandler.getViewTypeFromString(SellatoUtils.getStringPropertyFromJson(json, "view")));
		}
		else if (command.equals(SellatoUrlCommand.scalingFactor.name()) && json != null)
		{
			// If the key is missing, the current factor is kept. requestLayout re-measures, so
			// with 1.5 the banner goes from 620x100 to 930x150.
			SellatoProperties.SELLATO_JS_SCALINGFACTOR = json.optDouble("scalingFactor", SellatoProperties.SELLATO_JS_SCALINGFACTOR);
			requestLayout();
		}
	}
	
	private class SellatoWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith(SellatoUrlPrefix.Sellato.toString()))
			{
				processSellatoUrl(url);
				return true;
			}
			
			// Links open outside the view; Youtube links start with the Generic prefix too.
			if (url.startsWith(SellatoUrlPrefix.Generic.toString()))
			{
				framehandler.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			
			return false;
		}
	}
	
	private class SellatoWebChromeClient extends WebChromeClient
	{
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
			// Console output is kept only when SELLATO_JS_LOG is on. Otherwise the message is
			// dropped.
			if (SellatoProperties.SELLATO_JS_LOG)
				webapp.addLogMessage(message, lineNumber, sourceID);
		}
	}
}
