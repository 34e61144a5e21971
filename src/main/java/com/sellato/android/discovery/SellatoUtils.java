/*
 * Static helpers for the ad view: parsing a JSON payload carried URL-encoded after the "?" of a
 * URL, reading string properties from it, building a device identifier from a chain of fallback
 * sources, logging the view hierarchy, and drawing a frames-per-second counter. The FPS counter
 * keeps its paint and counters in static fields, so every view that calls it shares one count.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SellatoUtils {

	/**
	 * Shared by all callers of drawDebugFps: the lazily configured paint, frames drawn in the
	 * current window, the count on screen, and the window start in milliseconds.
	 */
	private static Paint _fpsPaint = new Paint();
	private static int _framesCount = 0;
	private static int _framesCountAvg = 0;
	private static long _framesTimer = 0;
	private static boolean _fpsPaintPropertiesSet = false;
	
	public static JSONObject getJsonFromSellatoUrl (String url) {
		String jsonData = null;
		
		// With no "?" indexOf gives -1, so the index becomes 0 and the whole URL is treated as the
		// encoded JSON.
		int jsonIndex = url.indexOf("?") + 1;
		
		jsonData = url.substring(jsonIndex);
		
		String decoded = null;
		
		try {
			decoded = URLDecoder.decode(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(SellatoProperties.SELLATO_LOG_NAME, "The programmer fails to write correctly.");
		}
		
		JSONObject jsonObject = null;
		
		// A null decoded string skips parsing and yields null, as does a parse failure below.
		if (decoded != null) {
			try {
				jsonObject = new JSONObject(decoded);
			} catch (JSONException e) {
				Log.e (SellatoProperties.SELLATO_LOG_NAME, "JSON-ERROR: " + e.getMessage());
				return null;
			}
		}
		
		return jsonObject;		
	}

	public static String getStringPropertyFromJson (JSONObject json, String key) {
		String output = null;
		
		if (json != null) {
		
			try
			{
				// The result is null when json is null or the key is absent; a failing getString
				// is logged and also yields null.
				if (json.has(key))
					output = json.getString(key);
				}
				catch (JSONException e)
				{
					Log.e(SellatoProperties.SELLATO_LOG_NAME, e.getMessage());
				}
		}
			
		return output;
		
	}
	
	public static String getDeviceId (Context context) {
		
		// Sources are tried in order, moving on whenever the value is null or shorter than 3
		// characters; the prefix names the source that supplied the value, giving e.g. "aID_"
		// followed by the Android ID.
		String prefix = "";
		String output = null;
		
		// Test for imei
		if (output == null || output.length() < 3) {
			prefix = "aTUDID";
			
			try {
				TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
				// Any exception here, such as one from a missing permission, is swallowed so the
				// next source is tried.
				output = tManager.getDeviceId();
			} catch (Exception e) {}
		}
		
		// Test serial no.
		if (output == null || output.length() < 3) {
			prefix = "aSNO";
			
			try {
				// Reads the "ro.serialno" system property through reflection, since the
				// SystemProperties class is hidden from the public SDK.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				output = (String)get.invoke(c, "ro.serialno");
			} catch (Exception e) {}
			
		}
	
		// Get android ID
		if (output == null || output.length() < 3) {
			output = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			prefix = "aID";
		}
		
		if (output == null || output.length() < 3) {
			prefix = "aWMAC";
			
			try {
				WifiManager wManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wInf = wManager.getConnectionInfo();
				output = wInf.getMacAddress();
			} catch (Exception e) {}
		}
		
		if (output == null || output.length() < 3) {
			prefix = "aUnknown";
			// This last fallback is used without a length check.
			output = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.FINGERPRINT;
		}
		
		return (prefix + "_" + output);
		
	}
	
	public static void logViewList (Activity act) {
		ViewGroup group = (ViewGroup)act.getWindow().getDecorView();
				
		Log.e(SellatoProperties.SELLATO_LOG_NAME, "-- view hierarchy debugging -- ");
		logContentView (group, ">");
		Log.e(SellatoProperties.SELLATO_LOG_NAME, "------------------------------ ");
	}
	
	public static void logContentView (View v, String rowSymbols) {
		Log.i(SellatoProperties.SELLATO_LOG_NAME, rowSymbols + v.getClass().getName());
		
		// Recurses depth-first, adding one ">" per level, so a grandchild of the decor view logs
		// as ">>>" plus its class name.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				logContentView(((ViewGroup)v).getChildAt(i), rowSymbols + ">");
			}
		}
	}
	
	public static void drawDebugFps (Canvas canvas, View v) {
	
		if (!_fpsPaintPropertiesSet) {
			_fpsPaint.setColor(Color.BLACK);
			_fpsPaint.setTypeface(Typeface.DEFAULT_BOLD);
			_fpsPaint.setTextSize(50f);
			_fpsPaintPropertiesSet = true;
		}
		
		long currentTime = System.currentTimeMillis();
		// Shows the count from the last completed window; adding the scroll offset keeps the
		// baseline 50 units below the visible top.
		canvas.drawText("FPS: " + _framesCountAvg, 20, v.getScrollY() + 50, _fpsPaint);
		_framesCount++;
		
		// Since the timer starts at 0, the very first call closes a window at once with a count of
		// 1, so "FPS: 1" shows until a full second has been counted.
		if (currentTime - _framesTimer > 1000L) {
			_framesTimer = currentTime;
			_framesCountAvg = _framesCount;
			_framesCount = 0;
		}
	}
	
}
