/*
 * Declares how Sellato views are prepared, shown, sized and attached to an activity, with each
 * kind selected by SellatoViewType. Preparing and showing each come with and without a JSONObject
 * of parameters. Layout parameters can be stored and read back, and each type's state and mode are
 * looked up here. getSellatoViewSize ties a view's size to both its view type and an
 * ISellatoFrameHandler frame type.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

/**
 * SellatoWebApp calls getViewModeState(...).toString() on each type it prepares, so that method
 * must not return null for such a type.
 */
public interface ISellatoViewHandler {
	boolean prepareView (SellatoViewType viewType, boolean showImmediately);
	boolean prepareView (SellatoViewType viewType, boolean showImmediately, JSONObject params);
	boolean showView (SellatoViewType viewType);
	boolean showView (SellatoViewType viewType, JSONObject params);
	boolean postViewChange (SellatoViewType viewType);
	ViewGroup.LayoutParams getStoredLayoutParameters ();
	void storeLayoutParameters (ViewGroup.LayoutParams layoutParams);
	boolean applySellatoView (boolean useFullscreen, Activity activity, ViewGroup.LayoutParams initialLayoutParams);
	Point getSellatoViewSize (SellatoViewType viewType, SellatoFrameType frameType, SellatoView sellatoView);
	void removeSellatoViewFromActivity ();
	AnimationSet getSellatoViewAppearAnimation (SellatoView sellatoView);
	SellatoViewModeState getViewModeState(SellatoViewType viewType);
	SellatoViewType getViewTypeFromString(String viewName);
	SellatoViewMode getViewMode (SellatoViewType viewType);
	SellatoViewType getCurrentViewType ();
	boolean setCurrentViewType (SellatoViewType viewType);
}
