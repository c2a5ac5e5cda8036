/*
 * Checks the table screens on tabs 1 and 2. Tab 2 shows static rows with their texts and images;
 * tapping them fires mail, phone and web intents or pushes a screen. Tab 1 shows rows filled from
 * the news table, and a tap pushes a web detail screen carrying the tapped row. The tests also
 * check that the list refreshes after a partial packet or a finished download, that the template's
 * table settings reach row sizes, colours and backgrounds, and that a reused row view never shows
 * an earlier row's image. The shared helpers hide the header and footer items that wrap the rows:
 * list expects two more items than rows, and tap adds one to a row index.
 */
package se.dravedex.hammarby.views.tableview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.data.sql.parsing.NZSQLDataParser;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.views.webview.NZWebViewActivity;
import se.dravedex.host.AppHost;
import se.dravedex.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class NZTableViewActivityTest {

	/**
	 * State sets for reading ColorStateLists and state drawables; the empty set matches the
	 * default, unpressed entry.
	 */
	private static final int[] PRESSED = { android.R.attr.state_pressed, android.R.attr.state_enabled };
	private static final int[] NORMAL = {};

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void staticRowsShowTheirContentFireTheirActionsAndPushTheirTargets() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		ListView list = list(parent.getCurrentChildActivity(), 9);
		// Titles and subtitles come interleaved, so these four texts are the first two rows.
		assertEquals(Arrays.asList("Om klubben", "Sedan 1889 på Södermalm", "Matcher", "Säsongen 2025"), rowTexts(list).subList(0, 4));
		// Child 0 is the header, so child 1 is the first row; its bitmap is 32 pixels wide.
		assertEquals(32, imageWidth(list.getChildAt(1)));

		tap(parent, list, 5);
		Intent mail = shadowOf(parent).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "kansli@hammarby.example", "app@hammarby.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The #title# and #Date# placeholders stay as written on this static row, while
		// NZWebViewActivityTest sees them filled from a data row.
		assertEquals("Fråga från appen: #title#", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hej! Jag läste \"#title#\" (#Date#) och har en fråga.", mail.getStringExtra(Intent.EXTRA_TEXT));
		tap(parent, list, 6);
		assertEquals("tel:0855512345", shadowOf(parent).getNextStartedActivity().getDataString());
		tap(parent, list, 7);
		assertEquals("http://127.0.0.1:8765/shop.html", shadowOf(parent).getNextStartedActivity().getDataString());

		Activity matches = tap(parent, list, 1);
		assertEquals("matches", matches.getIntent().getStringExtra("view_id"));
		// The pushed screen's title comes from the view it opens, not from the row's text.
		assertEquals("Matcher 2025", matches.getTitle());
	}

	@Test
	public void dataRowsFillTheTemplateAndATapPushesTheTargetWithTheRow() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(1);
		final ListView list = list(parent.getCurrentChildActivity(), 3);
		// Rows come newest date first.
		assertEquals(Arrays.asList("Seger i premiären", "2025-04-07T09:30:00", "Ny tränare i akademin", "2025-04-03T14:00:00",
				"Biljetter till cupmatchen", "2025-03-28T12:00:00"), rowTexts(list));
		// rowTexts lays the list out again on each poll so the row views are rebound; row 3's
		// progress view goes GONE once its image has arrived.
		AppHost.runUntil(() -> {
			rowTexts(list);
			return list.getChildAt(3).findViewById(R.id.image_progress).getVisibility() == View.GONE;
		});
		assertEquals(96, imageWidth(list.getChildAt(3)));

		Activity detail = tap(parent, list, 1);
		assertTrue(detail instanceof NZWebViewActivity);
		assertEquals("news_detail", detail.getIntent().getStringExtra("view_id"));
		// previous_data is a list of row maps; its first entry is the tapped row, the second one
		// with id "2".
		Serializable previous = detail.getIntent().getSerializableExtra("previous_data");
		assertEquals("Ny tränare i akademin", ((Map<?, ?>) ((List<?>) previous).get(0)).get("title"));
		assertEquals("2", ((Map<?, ?>) ((List<?>) previous).get(0)).get("id"));
		final WebView page = detail.findViewById(R.id.webview);
		// The page content goes through loadDataWithBaseURL once its data is ready, which may be
		// after the push.
		AppHost.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
	}

	@Test
	public void partialAndFullDataBroadcastsRefreshTheList() throws Exception {
		NZParentActivity parent = AppHost.start();
		// once the start's own downloads are in, their full data broadcasts are gone by too
		AppHost.runUntil(() -> count("news") == 3 && count("feed_squad") == 4);
		parent.switchToTab(1);
		final ListView list = list(parent.getCurrentChildActivity(), 3);

		// A packet holding one INSERT is parsed as if it had arrived, which takes news from 3 rows
		// to 4, so the adapter holds 4 + 2 items.
		new NZSQLDataParser().onPacketReceived(ByteBuffer.wrap(("INSERT INTO `news` (`id`, `title`, `Date`) VALUES (4, 'Fyra', '2025-05-01');\n").getBytes("UTF-8")));
		AppHost.runUntil(() -> list.getAdapter().getCount() == 4 + 2);
		// The new row's date is the newest, so it is first.
		assertEquals(Arrays.asList("Fyra", "2025-05-01"), rowTexts(list).subList(0, 2));

		// Written straight to the database, this row reaches the list only through the full-data
		// broadcast that onDownloadFinish sends.
		NZDataCenter.dataCenter().helper().getWritableDatabase().execSQL("INSERT INTO `news` (`id`, `title`, `Date`) VALUES (5, 'Fem', '2025-06-01')");
		new NZSQLDataParser().onDownloadFinish(null, null);
		AppHost.runUntil(() -> list.getAdapter().getCount() == 5 + 2);
		assertEquals("Fem", rowTexts(list).get(0));
	}

	@Test
	public void theTemplatesTableSettingsReachTheRows() throws Exception {
		NZParentActivity parent = AppHost.start();
		// Template sizes are in dp; each expected pixel value is the dp size times density,
		// truncated by the int cast, for example 60 dp at density 1.5 gives 90.
		float density = parent.getResources().getDisplayMetrics().density;
		parent.switchToTab(1);
		ListView news = list(parent.getCurrentChildActivity(), 3);
		rowTexts(news);
		View row = news.getChildAt(1);
		assertEquals(0, news.getPaddingLeft());
		// The news template sets no list padding and a zero-height margin header.
		assertEquals(0, news.getChildAt(0).getHeight());
		assertEquals((int) (60 * density), row.findViewById(R.id.content_container).getLayoutParams().height);
		ImageView image = (ImageView) row.findViewById(R.id.image_content);
		assertEquals((int) (64 * density), image.getLayoutParams().width);
		assertEquals((int) (42 * density), image.getLayoutParams().height);
		assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_accessory).getVisibility());
		TextView title = (TextView) row.findViewById(R.id.content);
		TextView subtitle = (TextView) row.findViewById(R.id.sub_content);
		// The pressed state swaps the text colours, for example black to white for the title.
		assertEquals(0xFF000000, title.getTextColors().getColorForState(NORMAL, 0));
		assertEquals(0xFFFFFFFF, title.getTextColors().getColorForState(PRESSED, 0));
		assertEquals(0xFF555555, subtitle.getTextColors().getColorForState(NORMAL, 0));
		assertEquals(0xFFE0E0E0, subtitle.getTextColors().getColorForState(PRESSED, 0));
		assertEquals(0xFFFFFFFF, background(row, NORMAL));
		assertEquals(0xFF00A651, background(row, PRESSED));

		parent.switchToTab(2);
		ListView club = list(parent.getCurrentChildActivity(), 9);
		rowTexts(club);
		row = club.getChildAt(1);
		assertEquals((int) (10 * density), club.getPaddingLeft());
		assertEquals((int) (12 * density), club.getChildAt(0).getHeight());
		// With 9 rows, child 0 is the header, children 1 to 9 the rows and child 10 the footer,
		// here 10 dp tall.
		assertEquals((int) (10 * density), club.getChildAt(10).getHeight());
		assertEquals((int) (56 * density), row.findViewById(R.id.content_container).getLayoutParams().height);
		assertEquals((int) (32 * density), row.findViewById(R.id.image_content).getLayoutParams().width);
		assertEquals(0xFF1A1A1A, ((TextView) row.findViewById(R.id.content)).getCurrentTextColor());
		// The club template wraps the row colour in a layer, which background unwraps below.
		assertTrue(row.getBackground().getCurrent() instanceof LayerDrawable);
		assertEquals(0xFFFFFFFF, background(row, NORMAL));
		assertEquals(0xFF00A651, background(row, PRESSED));
	}

	@Test
	public void aReusedRowViewShowsOnlyItsNewRowsImage() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(1);
		NZTableViewActivity news = (NZTableViewActivity) parent.getCurrentChildActivity();
		ListView list = list(news, 3);
		// A fresh adapter from the tpl_news metadata lets the test call getView and choose which
		// view is reused, apart from the list's own adapter.
		NZTableViewRowAdapter adapter = new NZTableViewRowAdapter(new NZTableViewFactory(news,
				(NZTemplateXmlMetadata) NZInitializerActivity.getBuilder().getTemplateMetadata("tpl_news")));
		// Each row with an image gets a different URL, so each has its own cache entry; the null
		// one is the row without an image.
		URL[] images = { new URL("http://127.0.0.1:8765/news1.png?a"), null, new URL("http://127.0.0.1:8765/news2.png?c"), new URL("http://127.0.0.1:8765/news3.png?d") };
		List<NZTableViewActivity.RowTemplateData> rows = new ArrayList<>();
		for (URL image : images) {
			// RowTemplateData is an inner class, so it is created through the activity instance.
			rows.add(news.new RowTemplateData());
			rows.get(rows.size() - 1).imageContent = image;
		}
		adapter.setItemCursor(rows);
		View first = adapter.getView(0, null, list); // its image is still downloading when
		adapter.getView(1, first, list); // the view is reused for a row with no image
		View third = adapter.getView(2, null, list);
		View thirdAgain = adapter.getView(2, null, list); // the row scrolls off and back
		adapter.getView(3, third, list); // and its first view is reused
		// All three downloads must be in the cache before the views are checked.
		AppHost.runUntil(() -> NZResourceCache.cache().getResourceFromVolatileCache(images[0]) != null
				&& NZResourceCache.cache().getResourceFromVolatileCache(images[2]) != null
				&& NZResourceCache.cache().getResourceFromVolatileCache(images[3]) != null);
		// One more looper pass runs the callbacks that were posted as the cache filled.
		AppHost.runUntil(() -> true);
		// The view first bound to row 0 was reused for the imageless row 1, so row 0's late image
		// must not land in it; its drawable holds no bitmap.
		assertNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.image_content)).getDrawable()).getBitmap());
		// thirdAgain still gets row 2's image and hides its progress view, although the first view
		// made for row 2 was reused for row 3.
		assertEquals(View.GONE, thirdAgain.findViewById(R.id.image_progress).getVisibility());
	}

	/**
	 * The list of the screen once it holds the given number of rows.
	 */
	public static ListView list(Activity screen, final int rows) throws InterruptedException {
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// the margin header and footer are list items too
		AppHost.runUntil(() -> list.getAdapter().getCount() == rows + 2);
		return list;
	}

	/**
	 * Lays the list out tall enough for all its rows and gives their texts.
	 */
	public static List<String> rowTexts(ListView list) {
		// Exact 480 by 4000 pixel specs make the list tall enough to create a view for every item
		// before the texts are collected.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return Launcher.texts(list);
	}

	/**
	 * Taps the row (0 is the first) as the user does and gives the screen shown then.
	 */
	public static Activity tap(NZParentActivity parent, ListView list, int row) throws InterruptedException {
		// Position 0 is the header, so row 0 is at position 1; the same number is passed as the
		// id.
		list.performItemClick(null, row + 1, row + 1);
		// One looper pass lets the push finish so the new screen is current.
		AppHost.runUntil(() -> true);
		return parent.getCurrentChildActivity();
	}

	/**
	 * The width of the bitmap the row shows as its image.
	 */
	private static int imageWidth(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image_content)).getDrawable()).getBitmap().getWidth();
	}

	private static long count(String table) {
		try {
			// Until the first download has created the table, the query throws; counting that as 0
			// keeps runUntil polling.
			return DatabaseUtils.queryNumEntries(NZDataCenter.dataCenter().helper().getReadableDatabase(), table);
		} catch (RuntimeException notYet) {
			return 0;
		}
	}

	private static int background(View row, int[] state) {
		Drawable background = row.getBackground();
		// Setting the state makes getCurrent return the drawable for that state.
		background.setState(state);
		Drawable current = background.getCurrent();
		if (current instanceof LayerDrawable) {
			// A layered background keeps its colour shape in layer 0.
			current = ((LayerDrawable) current).getDrawable(0);
		}
		return ((ShapeDrawable) current).getPaint().getColor();
	}
}
