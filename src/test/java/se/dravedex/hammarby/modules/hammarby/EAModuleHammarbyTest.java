/*
 * Tests the start module, whose news and match galleries and bottom page come from the content
 * server at CONTENT. The tests check gallery loading, the page indicator, the match arrows and buy
 * button, and that tapped items open in HFWebViewActivity. They also cover the bottom-page
 * variant, which replaces the matches and whose in-page link pushes the fans module, news date
 * formatting, and that a reused row ignores a download finishing for its old position. loaded,
 * tap, assertOpens, dotAlphas and listeners are shared probes that read views, fake touches, draw
 * onto a recording canvas and inspect the broadcast center by reflection.
 */
package se.dravedex.hammarby.modules.hammarby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.modules.hammarbyfans.EAModuleHammarbyFans;
import se.dravedex.hammarby.views.tableview.NZTableViewRowXmlMetadata;
import se.dravedex.host.AppHost;
import se.dravedex.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class EAModuleHammarbyTest {

	private static final String CONTENT = "http://127.0.0.1:8765/";

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void startModuleFillsBothGalleriesAndOpensTheTappedItem() throws Exception {
		final NZParentActivity parent = AppHost.start();
		final Activity start = parent.getCurrentChildActivity();
		final HFStartGallery news = start.findViewById(R.id.start_image_gallery);
		final HFStartGallery matches = start.findViewById(R.id.start_match_gallery);
		// Both galleries must hold three items, and their selected views must have their images
		// shown, before anything is tapped.
		AppHost.runUntil(() -> news.getCount() == 3 && matches.getCount() == 3 && loaded(news) && loaded(matches));

		news.setSelection(1);
		AppHost.runUntil(() -> loaded(news) && Launcher.texts(news.getSelectedView()).contains("Ny tränare i akademin"));
		assertEquals(Arrays.asList("2025-04-03 KL 14.00", "Ny tränare i akademin"), Launcher.texts(news.getSelectedView()));
		// With three items and item 1 selected, the indicator draws the selected dot at alpha 255
		// and the other two at 127.
		assertEquals(Arrays.asList(127, 255, 127), dotAlphas(start.findViewById(R.id.page_indicator)));
		tap(news);
		assertOpens(parent, start, CONTENT + "news2.html");

		View match = matches.getSelectedView();
		assertEquals(Arrays.asList("ALLSVENSKAN", "Hammarby - Norrvik IF", "Söndag den 6 april\n15.00"), Launcher.texts(match));
		// In a home game the club's own logo fills the team1 slot; in the away match checked later
		// it fills team2.
		assertEquals(R.drawable.hb_logo, logoResource(match, R.id.start_match_team1));
		tap(matches);
		assertOpens(parent, start, CONTENT + "clip.mp4");

		// A full-data broadcast leaves no listener of the module on either name
		NZBroadcastCenter.defaultCenter().broadcast("NZFullInternalDataReady", null);
		// The module removes its listener once the full data arrives, and must also hold none on
		// the partial-data name.
		AppHost.runUntil(() -> listeners("NZFullInternalDataReady") == 0);
		assertEquals(0, listeners("NZPartialInternalDataReady"));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnImage() throws Exception {
		Activity start = AppHost.start().getCurrentChildActivity();
		URL cached = new URL(CONTENT + "news1.png");
		// news1.png is put in the memory cache first, so a row bound to it gets its image at once,
		// without a download.
		try (InputStream in = cached.openStream()) {
			NZResourceCache.cache().addResourceToVolatileCache(cached, ByteBuffer.wrap(in.readAllBytes()));
		}
		// Row 0 has an image that is still downloading, row 1 the cached image, and row 2 no image
		// at all.
		HFImageGalleryAdapter news = new HFImageGalleryAdapter(start, rows("image", CONTENT + "news2.png?late", cached.toString(), null));
		View row = news.getView(1, null, null);
		// Reusing row 1's view for row 2, which has no image, must hide the image view instead of
		// leaving row 1's picture.
		news.getView(2, row, null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.start_img).getVisibility());
		assertKeepsItsImage(news, row, R.id.start_img, new URL(CONTENT + "news2.png?late"));

		HFMatchGalleryAdapter matches = new HFMatchGalleryAdapter(start, rows("opponentLogo", CONTENT + "logo_norrvik.png?late", cached.toString()));
		assertKeepsItsImage(matches, matches.getView(1, null, null), R.id.start_match_team2, new URL(CONTENT + "logo_norrvik.png?late"));
	}

	@Test
	public void arrowsMoveOneMatchAndShowWithNeighboursAndBuyShowsWithTicketLink() throws Exception {
		final NZParentActivity parent = AppHost.start();
		final Activity start = parent.getCurrentChildActivity();
		final HFStartGallery matches = start.findViewById(R.id.start_match_gallery);
		final View left = start.findViewById(R.id.match_left_btn);
		final View right = start.findViewById(R.id.match_right_btn);
		final View buy = start.findViewById(R.id.start_buy_btn);
		// At position 0 only the right arrow shows; the left arrow and the buy button stay hidden.
		AppHost.runUntil(() -> matches.getCount() == 3 && right.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, buy.getVisibility());

		// One tap moves exactly one match: at position 1, both arrows and the buy button show.
		tap(right);
		AppHost.runUntil(() -> left.getVisibility() == View.VISIBLE && buy.getVisibility() == View.VISIBLE && loaded(matches));
		assertEquals(1, matches.getSelectedItemPosition());
		assertEquals(View.VISIBLE, right.getVisibility());
		View match = matches.getSelectedView();
		assertEquals(Arrays.asList("ALLSVENSKAN", "Sjöstad FF - Hammarby", "Söndag den 13 april\n17.30"), Launcher.texts(match));
		assertEquals(R.drawable.hb_logo, logoResource(match, R.id.start_match_team2));
		buy.performClick();
		assertOpens(parent, start, CONTENT + "tickets.html");

		// At the last position, 2, the right arrow hides; two left taps return to position 0,
		// where the left arrow and buy hide again.
		tap(right);
		AppHost.runUntil(() -> right.getVisibility() == View.INVISIBLE);
		assertEquals(2, matches.getSelectedItemPosition());
		assertEquals(View.VISIBLE, left.getVisibility());
		tap(left);
		tap(left);
		AppHost.runUntil(() -> left.getVisibility() == View.INVISIBLE && buy.getVisibility() == View.INVISIBLE);
		assertEquals(0, matches.getSelectedItemPosition());
		assertEquals(View.VISIBLE, right.getVisibility());
	}

	@Test
	public void bottomPageShowsInsteadOfMatchesAndItsModuleLinkPushesTheModule() throws Exception {
		final NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		final ListView club = parent.getCurrentChildActivity().findViewById(R.id.list);
		// Clicks the club row whose target is start_web, which pushes the start module in its
		// bottom-page variant.
		for (int i = 0; i < club.getCount(); i++) {
			Object row = club.getItemAtPosition(i);
			if (row instanceof NZTableViewRowXmlMetadata && "start_web".equals(((NZTableViewRowXmlMetadata) row).getTarget())) {
				club.performItemClick(null, i, i);
			}
		}
		final Activity start = parent.getCurrentChildActivity();
		assertTrue(start instanceof EAModuleHammarby);
		final HFStartGallery news = start.findViewById(R.id.start_image_gallery);
		AppHost.runUntil(() -> news.getCount() == 3 && loaded(news));
		// In this variant the match gallery and buy button are gone, and the web view loads
		// start_bottom.html.
		assertEquals(View.GONE, start.findViewById(R.id.start_match_gallery).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.start_buy_btn).getVisibility());
		WebView page = start.findViewById(R.id.bottom_webView);
		assertEquals(View.VISIBLE, page.getVisibility());
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(CONTENT + "start_bottom.html", url);

		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"(dravedex://[^\"]+)\"").matcher(html);
		assertTrue(link.find());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
		assertTrue(parent.getCurrentChildActivity() instanceof EAModuleHammarbyFans);
		// Ends the fans module's flash thread.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(parent);
	}

	@Test
	public void newsDatesShowInDisplayFormOrDashes() {
		// The adapter needs only a context, so a bare activity is enough here.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, String>> items = new ArrayList<>();
		for (String date : new String[] { "2014-05-03T19:30:00", "2014-05-03 KL 19.30", "2014-05-03", null }) {
			Map<String, String> item = new HashMap<>();
			item.put("Date", date);
			items.add(item);
		}
		HFImageGalleryAdapter adapter = new HFImageGalleryAdapter(activity, items);
		List<String> dates = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			dates.add(Launcher.texts(adapter.getView(i, null, null)).get(0));
		}
		// A T-separated time such as 2014-05-03T19:30:00 becomes 2014-05-03 KL 19.30, the display
		// form passes through unchanged, and a date alone or null shows two dashes.
		assertEquals(Arrays.asList("2014-05-03 KL 19.30", "2014-05-03 KL 19.30", "--", "--"), dates);
	}

	/** Rebinds the row to row 0, whose image is downloading, then to row 1, whose image is cached. */
	private static void assertKeepsItsImage(BaseAdapter adapter, View row, int id, URL late) throws Exception {
		// Binding position 0 starts the slow download for this view, and rebinding to position 1
		// then shows the cached image, which is captured as shown.
		adapter.getView(0, row, null);
		adapter.getView(1, row, null);
		ImageView image = row.findViewById(id);
		Drawable shown = image.getDrawable();
		// Called after the adapter's own listener of the same download
		final CountDownLatch done = new CountDownLatch(1);
		NZResourceDownloadManager.manager().enqueueDownload(late, new NZResourceDownloadListener() {
			public void onDownloadFinish(URL url, ByteBuffer data) { done.countDown(); }
			public void onDownloadFailure(Exception e) { done.countDown(); }
		});
		// Once the download has finished, the main looper is idled so any UI update posted from it
		// runs; the view must still show row 1's image, not row 0's late one.
		AppHost.runUntil(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, image.getDrawable());
	}

	private static List<Map<String, String>> rows(String key, String... values) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (String value : values) {
			Map<String, String> row = new HashMap<>();
			row.put(key, value);
			// Fixed home-game, league and date fields give the match adapter every value it reads
			// apart from the varying key.
			row.put("IsHomeGame", "true");
			row.put("League", "Allsvenskan");
			row.put("Date", "2025-04-06T15:00:00");
			rows.add(row);
		}
		return rows;
	}

	/** How many listeners of start modules are registered for the broadcast. */
	@SuppressWarnings("unchecked")
	private static long listeners(String broadcast) {
		try {
			Field field = NZBroadcastCenter.class.getDeclaredField("m_listeners");
			field.setAccessible(true);
			// Reads the private map from broadcast name to listeners and counts only those whose
			// class is declared inside EAModuleHammarby.
			Set<Object> set = ((Map<String, Set<Object>>) field.get(NZBroadcastCenter.defaultCenter())).get(broadcast);
			return set.stream().filter(l -> l.getClass().getEnclosingClass() == EAModuleHammarby.class).count();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean loaded(HFStartGallery gallery) {
		View item = gallery.getSelectedView();
		if (item == null) {
			return false;
		}
		for (int id : new int[] { R.id.start_img, R.id.start_match_team1, R.id.start_match_team2 }) {
			ImageView image = item.findViewById(id);
			// An image id absent from this item's layout is skipped; any present one must be
			// visible and hold a drawable.
			if (image != null && (image.getVisibility() != View.VISIBLE || image.getDrawable() == null)) {
				return false;
			}
		}
		return true;
	}

	private static int logoResource(View match, int id) {
		// Gives the resource id that the shown logo drawable was created from.
		return shadowOf(((ImageView) match.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertOpens(final NZParentActivity parent, Activity start, String link) throws Exception {
		AppHost.runUntil(() -> parent.getCurrentChildActivity() instanceof HFWebViewActivity);
		WebView web = parent.getCurrentChildActivity().findViewById(R.id.webview);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// Pops the web view and requires the same start instance back, so the next check begins
		// from the start screen.
		parent.popActivityFromNavigation();
		assertSame(start, parent.getCurrentChildActivity());
	}

	private static void tap(View view) {
		// Down and up at the view's centre, 50 ms apart, make a short tap rather than a long
		// press.
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The alphas of the dots that lie whole within the indicator's width. */
	private static List<Integer> dotAlphas(final View indicator) {
		final List<Integer> alphas = new ArrayList<>();
		// The 1 by 1 bitmap only backs the canvas: translate tracks the running horizontal offset
		// (dy is ignored), and drawCircle records a dot's alpha only when its right edge, offset
		// plus x plus radius, is within the indicator's width.
		indicator.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			private float m_left;

			@Override
			public void translate(float dx, float dy) {
				m_left += dx;
			}

			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				if (m_left + x + radius <= indicator.getWidth()) {
					alphas.add(paint.getAlpha());
				}
			}
		});
		return alphas;
	}
}
