package com.sellato.android.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.SellatoWebApp.SellatoWebState;

/**
 * The test plays the ad web app: it hands sellato:// URLs to the view's client and reads the
 * javascript: calls that the view loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SellatoViewTest
{
	private HostActivity host;
	private SellatoView view;

	@Before
	public void startHost() throws Exception
	{
		// The factor is static and scalingFactorResizesView sets it to 1.5. Without this reset, a
		// later test would measure scaled sizes.
		SellatoProperties.SELLATO_JS_SCALINGFACTOR = 1.0d;
		// setup runs onCreate, which builds the view and sets SellatoView.instance.
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
		view = SellatoView.instance;
	}

	private boolean webAppNavigates(String url)
	{
		// Calls the client directly, the way a page navigation would. The result is whether the
		// library handled the URL.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	private void webAppSends(String command, String json) throws Exception
	{
		// The JSON is URL-encoded, so {"a":1} travels as %7B%22a%22%3A1%7D. A null json sends the
		// bare command. Every well-formed message must be handled, hence the assertTrue.
		assertTrue(webAppNavigates("sellato://" + command + (json == null ? "" : "?" + URLEncoder.encode(json, "UTF-8"))));
	}

	private String lastCall()
	{
		// Robolectric records each loadUrl, so both the start URL and later javascript: calls
		// appear here.
		return shadowOf(view).getLastLoadedUrl();
	}

	private View content(Activity activity)
	{
		return activity.findViewById(android.R.id.content);
	}

	private void assertMeasured(int width, int height)
	{
		// onMeasure ignores its specs, so zeros are enough.
		view.onMeasure(0, 0);
		assertEquals(width, view.getMeasuredWidth());
		assertEquals(height, view.getMeasuredHeight());
	}

	@Test
	public void startJoinsHandlersAndLoadsWebApp()
	{
		assertSame(host, SellatoView.framehandler.getCurrentActivity());
		assertTrue(SellatoView.viewhandler instanceof SellatoNativeViewHandler);
		assertSame(host, SellatoView.listener);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// Only the start URL has been loaded; no javascript: call has been made yet.
		assertEquals("http://localhost/sellato/", lastCall());
	}

	@Test
	public void prepareIsQueuedUntilLoadCompleteThenSent() throws Exception
	{
		// Preparing comes from HostActivity.onCreate, even though nothing has reached the web app.
		assertEquals(SellatoViewModeState.Preparing, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		SellatoView.viewhandler.prepareView(SellatoViewType.Banner, false, new JSONObject("{\"size\":1}"));
		assertEquals("http://localhost/sellato/", lastCall());

		webAppSends("loadComplete", null);
		assertEquals(SellatoWebState.Ready, SellatoView.webapp.getWebState());
		// Both queued prepares are replayed; only the last, the banner with its options appended,
		// is visible here.
		assertEquals("javascript:sellato.prepareView('banner', {\"size\":1});", lastCall());

		SellatoView.viewhandler.prepareView(SellatoViewType.FeaturedGames, false);
		// Once Ready, a prepare is sent at once, and with no options it has a single argument.
		assertEquals("javascript:sellato.prepareView('featuredgames');", lastCall());

		// Leaving Preparing for Initialized drops its reset timer, so the next Preparing starts one.
		SellatoViewMode featured = SellatoView.viewhandler.getViewMode(SellatoViewType.FeaturedGames);
		featured.setState(SellatoViewModeState.Initialized);
		ShadowLog.clear();
		featured.setState(SellatoViewModeState.Preparing);
		assertEquals("Starting reset timer!", ShadowLog.getLogsForTag(SellatoProperties.SELLATO_LOG_NAME).get(0).msg);
	}

	@Test
	public void showIsRefusedUntilWebAppIsReady() throws Exception
	{
		// Before loadComplete, showView returns false and sends nothing.
		assertFalse(SellatoView.viewhandler.showView(SellatoViewType.FeaturedGames));
		assertEquals("http://localhost/sellato/", lastCall());

		webAppSends("loadComplete", null);
		assertTrue(SellatoView.viewhandler.showView(SellatoViewType.FeaturedGames, new JSONObject("{\"a\":1}")));
		assertEquals("javascript: sellato.requestView('featuredgames', {\"a\":1});", lastCall());
	}

	@Test
	public void preparedViewIsReportedReadyAndShownWhenAsked() throws Exception
	{
		webAppSends("loadComplete", null);
		// A changeFrame with only a view marks it Prepared and fires its ready callback.
		// HostActivity then shows it, which produces the requestView call.
		webAppSends("changeFrame", "{\"view\":\"interstitial\"}");
		assertEquals("[interstitial]", host.ready.toString());
		assertEquals(SellatoViewModeState.Prepared, SellatoView.viewhandler.getViewModeState(SellatoViewType.Interstitial));
		assertEquals("javascript: sellato.requestView('interstitial');", lastCall());

		// A banner asked to show right after preparing is shown with its appear animation.
		SellatoView.viewhandler.prepareView(SellatoViewType.Banner, true);
		webAppSends("changeFrame", "{\"view\":\"banner\"}");
		assertEquals("[interstitial, banner]", host.ready.toString());
		assertEquals("javascript: sellato.requestView('banner');", lastCall());
		assertNotNull(view.getAnimation());
		// The flag is cleared once used, so a later prepare does not show the banner again by
		// itself.
		assertFalse(SellatoView.viewhandler.getViewMode(SellatoViewType.Banner).shouldShowImmediatelyAfterPrepare());
	}

	@Test
	public void framesPlaceMeasureAndReportView() throws Exception
	{
		webAppSends("changeFrame", "{\"frame\":\"banner\"}");
		assertSame(content(host), view.getParent());
		// The banner frame reuses the layout parameters stored by the host.
		assertSame(SellatoView.viewhandler.getStoredLayoutParameters(), view.getLayoutParams());
		assertEquals("javascript:sellato.frameTransitionComplete('banner');", lastCall());
		assertMeasured(620, 100);

		webAppSends("changeFrame", "{\"frame\":\"corner-tl\"}");
		assertSame(content(host), view.getParent());
		// The corner frame overrides the gravity even though the view stays in the host's content.
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
		assertEquals("javascript:sellato.frameTransitionComplete('corner-tl');", lastCall());
		assertMeasured(468, 244);

		webAppSends("changeFrame", "{\"frame\":\"none\"}");
		// The none frame detaches the view and measures it as 0x0.
		assertNull(view.getParent());
		assertEquals("javascript:sellato.frameTransitionComplete('none');", lastCall());
		assertMeasured(0, 0);
	}

	@Test
	public void scalingFactorResizesView() throws Exception
	{
		webAppSends("changeFrame", "{\"frame\":\"banner\"}");
		webAppSends("scalingFactor", "{\"scalingFactor\":1.5}");
		assertEquals(1.5d, SellatoProperties.SELLATO_JS_SCALINGFACTOR, 0d);
		// Each side is multiplied by the factor: 620 × 1.5 = 930 and 100 × 1.5 = 150.
		assertMeasured(930, 150);
	}

	@Test
	public void mistakenMessagesChangeNothing() throws Exception
	{
		webAppSends("changeFrame", "{\"frame\":\"banner\"}");
		String last = lastCall();

		// Unknown frame and view names, and a query that is not valid JSON, are still consumed as
		// sellato messages but leave frame, calls and listener untouched.
		webAppSends("changeFrame", "{\"frame\":\"sideways\",\"view\":\"popup\"}");
		assertTrue(webAppNavigates("sellato://changeFrame?%7Bframe"));
		assertEquals(SellatoFrameType.Banner, SellatoView.framehandler.getCurrentFrame());
		assertEquals(last, lastCall());
		assertTrue(host.ready.isEmpty());
	}

	@Test
	public void linksOpenOutsideTheView()
	{
		// http links count as Generic links and go to an ACTION_VIEW intent on the current
		// activity.
		assertTrue(webAppNavigates("http://www.youtube.com/watch?v=1"));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.youtube.com/watch?v=1", intent.getDataString());

		// Unhandled schemes start no activity.
		assertFalse(webAppNavigates("file:///android_asset/page.html"));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void consoleMessagesAreLogged()
	{
		SellatoView.webapp.addLogMessage("hello", 3, "app.js");
		// The log begins with a welcome header, and each entry is written as source:line message.
		assertTrue(SellatoView.webapp.getLogMessages().startsWith("Welcome"));
		assertTrue(SellatoView.webapp.getLogMessages().endsWith("app.js:3 hello\n"));
	}

	@Test
	public void viewMovesToAnotherActivity()
	{
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);

		// Besides reparenting the view, applySellatoView makes the target the current activity,
		// which is why the fullscreen activity must restore the host.
		assertTrue(SellatoView.viewhandler.applySellatoView(false, other, params));
		assertSame(content(other), view.getParent());
		assertSame(params, view.getLayoutParams());
		assertSame(other, SellatoView.framehandler.getCurrentActivity());
	}

	@Test
	public void fullscreenFromStartToEnd() throws Exception
	{
		webAppSends("changeFrame", "{\"frame\":\"fullscreen\"}");
		// The fullscreen frame starts an activity instead of placing the view in the host.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SellatoFullscreenActivity.class.getName(), intent.getComponent().getClassName());

		// Building the activity from that intent runs its onCreate, which takes the view and
		// reports the transition.
		SellatoFullscreenActivity fullscreen = Robolectric.buildActivity(SellatoFullscreenActivity.class, intent).setup().get();
		assertSame(content(fullscreen), view.getParent());
		assertEquals("javascript:sellato.frameTransitionComplete('fullscreen');", lastCall());
		assertMeasured(content(fullscreen).getWidth(), content(fullscreen).getHeight());

		fullscreen.onBackPressed();
		assertEquals("javascript:sellato.hardwareKeyPressed('back');", lastCall());
		// Back is only reported to the web app; the activity stays open until the web app changes
		// frame.
		assertFalse(fullscreen.isFinishing());

		webAppSends("changeFrame", "{\"frame\":\"none\"}");
		// Leaving fullscreen finishes the activity and detaches the view.
		assertTrue(fullscreen.isFinishing());
		assertNull(view.getParent());

		webAppSends("changeFrame", "{\"frame\":\"banner\"}");
		// The banner lands in the host again because finish restored it as the current activity.
		assertSame(content(host), view.getParent());
	}
}
