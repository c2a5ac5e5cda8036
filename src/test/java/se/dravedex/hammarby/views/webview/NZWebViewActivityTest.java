/*
 * Checks the web screens. A URL screen from tab 2 loads its address with the install id and a
 * retina flag appended, and loads that address again on a reload intent to the parent and on
 * return to the tab. A data screen from tab 1 fills its HTML template from the tapped row and the
 * news table, maps link schemes to intents through its WebViewClient, and loads again on return
 * only after a connection error. A row screen loads the tapped row's link and hands a video link
 * to a player whose result pops the screen.
 */
package se.dravedex.hammarby.views.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.host.AppHost;
import se.dravedex.utils.NZInstallId;

@RunWith(RobolectricTestRunner.class)
public class NZWebViewActivityTest {

	/**
	 * Base address of the content server that AppHost.start starts.
	 */
	private static final String SERVER = "http://127.0.0.1:8765/";

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void urlViewFillsIdAndReloadsByIntentAndOnReturn() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		tap(parent, 1); // "Om klubben"
		WebView web = webView(parent);
		String url = SERVER + "about.html?uid=" + NZInstallId.id(parent) + "&retina=1";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// A different page stands in for a link the user followed; the reload must bring back the
		// screen's own URL.
		web.loadUrl(SERVER + "shop.html"); // the user follows a link in the page
		// A reload intent to the parent sets EXTRA_RELOAD_TAB.
		Intent reload = new Intent(parent, NZParentActivity.class).putExtra(NZParentActivity.EXTRA_RELOAD_TAB, true);
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(parent, reload);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		web.loadUrl(SERVER + "shop.html");
		parent.switchToTab(1);
		parent.switchToTab(2); // autoreloads: back on screen loads its URL again
		// The same WebView is kept across the tab switch and loads its URL again rather than being
		// recreated.
		assertSame(web, webView(parent));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the screen that shows reloads, not the other tab's screen that was started last
		web.loadUrl(SERVER + "shop.html");
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(parent, reload);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void dataViewFillsTemplateFromRowAndDataSetAndHandlesLinks() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(1);
		tap(parent, 1); // the newest news row
		WebView web = webView(parent);
		ShadowWebView shadow = shadowOf(web);
		AppHost.runUntil(() -> shadow.getLastLoadDataWithBaseURL() != null);
		String html = shadow.getLastLoadDataWithBaseURL().data;
		// The HTML is passed as the failure message, so a failing check shows the whole page.
		assertTrue(html, html.contains("<h1 style=\"color:green\">Seger i premiären</h1>"));
		// The other news rows fill the list items, each with its date.
		assertTrue(html, html.contains("<li>Ny tränare i akademin (2025-04-03T14:00:00)</li>\n<li>Biljetter till cupmatchen (2025-03-28T12:00:00)</li>"));

		WebViewClient client = shadow.getWebViewClient();
		assertLink(client, web, "mailto:kansli@hammarby.example", Intent.ACTION_VIEW, "mailto:kansli@hammarby.example");
		assertLink(client, web, "tel:0855512345", Intent.ACTION_DIAL, "tel:0855512345");
		assertLink(client, web, "callto:0855512345", Intent.ACTION_DIAL, "tel:0855512345");
		assertLink(client, web, "dravedex://call_office", Intent.ACTION_VIEW, "tel:0855512345");
		assertLink(client, web, "dravedex://shop_web", Intent.ACTION_VIEW, SERVER + "shop.html");
		// mail_club's subject and body get the tapped row's title and date; the address list holds
		// at least two entries.
		Intent mail = assertLink(client, web, "dravedex://mail_club", Intent.ACTION_SEND, null);
		assertEquals("Fråga från appen: Seger i premiären", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hej! Jag läste \"Seger i premiären\" (2025-04-07T09:30:00) och har en fråga.", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("app@hammarby.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[1]);
		// An unknown dravedex action is still consumed but starts nothing, and a plain http link
		// returns false so the WebView loads it itself; no intent is left after either.
		assertTrue(client.shouldOverrideUrlLoading(web, "dravedex://no_such_action"));
		assertFalse(client.shouldOverrideUrlLoading(web, SERVER + "news2.html"));
		assertNull(shadowOf(parent).getNextStartedActivity());

		// No autoreload: back on screen it loads again only after a connection error.
		View progress = parent.getCurrentChildActivity().findViewById(R.id.webview_progress);
		progress.setVisibility(View.GONE);
		parent.switchToTab(2);
		parent.switchToTab(1);
		assertEquals(View.GONE, progress.getVisibility());
		// A file-not-found error does not make the screen reload on return.
		client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", SERVER);
		parent.switchToTab(2);
		parent.switchToTab(1);
		assertEquals(View.GONE, progress.getVisibility());
		// Kept for an identity check: a new load replaces the recorded object.
		ShadowWebView.LoadDataWithBaseURL first = shadow.getLastLoadDataWithBaseURL();
		// Only a connection error makes the return to the tab show progress and load again.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "no connection", SERVER);
		parent.switchToTab(2);
		parent.switchToTab(1);
		assertEquals(View.VISIBLE, progress.getVisibility());
		AppHost.runUntil(() -> shadow.getLastLoadDataWithBaseURL() != first);
	}

	@Test
	public void rowViewLoadsRowLinkAndVideoPopsOnReturn() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		tap(parent, 2); // "Matcher"
		Activity matches = parent.getCurrentChildActivity();
		// These positions count the header, so position 2 is the second row of the matches list;
		// its link is a page.
		tap(parent, 2); // Sjöstad FF: its link is a page
		assertEquals(SERVER + "match.html", shadowOf(webView(parent)).getLastLoadedUrl());
		// Popping returns to the matches list for the next tap.
		parent.popActivityFromNavigation();

		tap(parent, 1); // Norrvik IF: its link is a video
		Activity web = parent.getCurrentChildActivity();
		IntentForResult video = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(SERVER + "clip.mp4", video.intent.getDataString());
		assertEquals("video/*", video.intent.getType());
		// Delivering the player's result pops the web screen, leaving the matches list current.
		shadowOf(web).receiveResult(video.intent, Activity.RESULT_OK, null);
		assertSame(matches, parent.getCurrentChildActivity());
	}

	private static void tap(NZParentActivity parent, int position) throws InterruptedException {
		Activity screen = parent.getCurrentChildActivity();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// More than position + 1 items means the tapped row exists past the header, with the
		// footer counted too.
		AppHost.runUntil(() -> list.getAdapter().getCount() > position + 1);
		list.performItemClick(null, position, position);
		// Every tap in these tests must push a new screen.
		assertNotSame(screen, parent.getCurrentChildActivity());
	}

	private static WebView webView(NZParentActivity parent) {
		return (WebView) ((NZWebViewActivity) parent.getCurrentChildActivity()).findViewById(R.id.webview);
	}

	private static Intent assertLink(WebViewClient client, WebView web, String url, String action, String data) {
		assertTrue(url, client.shouldOverrideUrlLoading(web, url));
		// The WebView's context is the activity that starts the link's intent.
		Intent intent = shadowOf((Activity) web.getContext()).getNextStartedActivity();
		// The URL is the failure message, so a failing check names the link.
		assertEquals(url, action, intent.getAction());
		assertEquals(url, data, intent.getDataString());
		return intent;
	}
}
