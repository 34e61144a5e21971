package com.sellato.android.discovery;

public class SellatoProperties {	
	public static final String SELLATO_LOG_NAME = "Sellato";

	/**
	 * Not final, unlike the constants around it, so it can be reassigned at runtime. It starts
	 * empty.
	 */
	public static String SELLATO_APPLICATION_ID = "";
	public static String SELLATO_APPCACHE_PATH = null;
	// The ad web app that SellatoView loads; the host sets it before creating the view.
	public static String SELLATO_WEBAPP_URL = "";
	public static final boolean SELLATO_JS_LOG = false;
	public static final boolean SELLATO_DEBUG_DRAW = false;
	
	// Default banner sizes
	public static final int SELLATO_BANNER_MIN_HEIGHT = 50;
	public static final int SELLATO_BANNER_MIN_WIDTH = 310;
	
	// Default corner sizes
	public static final int SELLATO_CORNER_MIN_WIDTH = 234;
	public static final int SELLATO_CORNER_MIN_HEIGHT = 122;

	/**
	 * Also reassignable at runtime. It starts at 1.0.
	 */
	public static double SELLATO_JS_SCALINGFACTOR = 1.00d;
}
