/*
 * Starts the app through AppHost, then opens the third tab and two lists under it, so the rows
 * from both data sources are checked as the screens show them. It then queries NZDataCenter
 * directly: a predicate called with parameters, and one bound to the values of given rows.
 * AppHost.settle runs after the test so work started by the app can end before the next test.
 */
package se.dravedex.core.data;

import static org.junit.Assert.assertEquals;
import static se.dravedex.hammarby.views.tableview.NZTableViewActivityTest.list;
import static se.dravedex.hammarby.views.tableview.NZTableViewActivityTest.rowTexts;
import static se.dravedex.hammarby.views.tableview.NZTableViewActivityTest.tap;

import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NZDataCenterTest {

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void theDumpAndTheFeedLandAndPredicatesGiveTheirRows() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		ListView club = list(parent.getCurrentChildActivity(), 9);
		ListView squad = list(tap(parent, club, 2), 4);
		assertEquals(Arrays.asList("1. Anders Berg", "Målvakt", "4. Johan Ek", "Försvarare"), rowTexts(squad).subList(0, 4));
		// Pops the squad list, so the next tap lands on the first list again.
		parent.popActivityFromNavigation();
		ListView matches = list(tap(parent, club, 1), 3);
		assertEquals(Arrays.asList("Hammarby - Norrvik IF", "Allsvenskan, Arenan"), rowTexts(matches).subList(0, 2));

		NZDataCenter data = NZDataCenter.dataCenter();
		// name(a, b): the trimmed parameters bind to the statement's ?s in order
		assertEquals("2,3", ids(data.getDataSetWithDataIdAndData("matches_between(2025-04-10,  2025-04-30)", null)));
		// #id#: the values of every row that has the key, numbers bare, text quoted
		List<Map<String, String>> rows = Arrays.asList(Collections.singletonMap("id", "1"),
				Collections.singletonMap("id", "it's"), Collections.singletonMap("title", "no id"));
		// Rows with number id 1, text id it's and no id at all; the statement built from them
		// returns ids 2 and 3.
		assertEquals("2,3", ids(data.getDataSetWithDataIdAndData("news_related", rows)));
		// With no rows, the same predicate returns 1 and 2, so the bound values change the result.
		assertEquals("1,2", ids(data.getDataSetWithDataIdAndData("news_related", null)));
		// a whole number beyond 32 bits, such as a time in milliseconds, stays whole
		data.helper().getWritableDatabase().execSQL("INSERT INTO news (id, Date) VALUES (1743975000000, '2099')");
		assertEquals("1743975000000,1", ids(data.getDataSetWithDataIdAndData("news_related", null)));
	}

	private static String ids(List<Map<String, String>> rows) {
		// Joins each row's id with commas in the order returned, so the assertions check order as
		// well as content.
		return rows.stream().map(row -> row.get("id")).collect(Collectors.joining(","));
	}
}
