/*
 * Robolectric tests of the parent activity, which hosts each tab's screen inside its own frame.
 * Each test starts the app with AppHost.start and drives the result. The tests check the splash
 * hand-off and the tab bar, tab switching by click, by switchToTab and by a new intent, and
 * popping pushed screens with back before the two-press exit. They also check the nav bar colours
 * per tab, tab badges and the fallback child screen. startThrough swaps the JVM-wide ProxySelector
 * to make loading fail, and restores it before returning.
 */
package se.dravedex.hammarby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.hammarby.modules.hammarby.EAModuleHammarby;
import se.dravedex.hammarby.modules.hammarbyfans.EAModuleHammarbyFans;
import se.dravedex.hammarby.views.mapview.NZMapViewActivity;
import se.dravedex.hammarby.views.tableview.NZTableViewActivity;
import se.dravedex.hammarby.views.webview.NZWebViewActivity;
import se.dravedex.host.AppHost;
import se.dravedex.host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class NZParentActivityTest {

	/**
	 * Runs after every test in this class, even a failed one, so AppHost.settle is reached before
	 * the next test starts.
	 */
	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void startShowsSplashThenTabBarWithFirstTabScreen() throws Exception {
		NZParentActivity parent = AppHost.start();

		// The initializer showed its splash background and then finished, handing control to the
		// parent that start returned.
		assertNotNull(AppHost.initializer.findViewById(R.id.splash).getBackground());
		assertTrue(AppHost.initializer.isFinishing());
		ViewGroup tabBar = parent.findViewById(R.id.main_menu);
		// Five tabs in this order; getCompoundDrawables returns left, top, right, bottom, so index
		// 1 requires an icon above each title.
		assertEquals(5, tabBar.getChildCount());
		String[] titles = { "Start", "Nyheter", "Klubben", "Karta", "Fans" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((RadioButton) tabBar.getChildAt(i)).getText().toString());
			assertNotNull(((RadioButton) tabBar.getChildAt(i)).getCompoundDrawables()[1]);
		}
		assertTrue(((RadioButton) tabBar.getChildAt(0)).isChecked());
		assertTrue(parent.getCurrentChildActivity() instanceof EAModuleHammarby);
		ViewGroup frame = parent.findViewById(R.id.main_frame);
		// The child screen's whole window is embedded as the first view of the parent's frame,
		// which is how child screens appear inside the parent.
		assertSame(parent.getCurrentChildActivity().getWindow().getDecorView(), frame.getChildAt(0));
	}

	@Test
	public void definitionThatCannotBeLoadedFinishesTheApp() throws Exception {
		int closedPort;
		// Binding to port 0 takes a free port from the OS; closing the socket leaves that port
		// with no listener, so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// A refused proxy connection makes start return null without a toast, while an
		// unresolvable proxy host returns null and shows the connection toast, so the two failures
		// are told apart.
		assertNull(startThrough(new InetSocketAddress("127.0.0.1", closedPort)));
		assertNull(ShadowToast.getTextOfLatestToast());

		assertNull(startThrough(InetSocketAddress.createUnresolved("no-such-host.invalid", 80)));
		assertEquals("This application works better with an internet connection.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts the app with every HTTP request sent to the given proxy.
	 */
	private static NZParentActivity startThrough(final InetSocketAddress proxy) throws Exception {
		// The default selector is shared by the whole JVM, so the original is kept and put back in
		// finally, even when start throws.
		ProxySelector original = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI, whatever its scheme or host, goes through the one given proxy.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
			}
		});
		try {
			return AppHost.start();
		} finally {
			ProxySelector.setDefault(original);
		}
	}

	@Test
	public void tabsSwitchToTheirScreens() throws Exception {
		NZParentActivity parent = AppHost.start();
		ViewGroup tabBar = parent.findViewById(R.id.main_menu);
		// screens[i] is what clicking tab (i + 1) % 5 must show: i = 0 clicks tab 1 and expects a
		// table view, and i = 4 wraps to tab 0 and expects the start module again.
		Class<?>[] screens = { NZTableViewActivity.class, NZTableViewActivity.class, NZMapViewActivity.class, EAModuleHammarbyFans.class, EAModuleHammarby.class };
		String[] titles = { "Nyheter", "Klubben" };
		for (int i = 0; i < screens.length; i++) {
			int tab = (i + 1) % screens.length;
			tabBar.getChildAt(tab).performClick();
			AppHost.runUntil(() -> true);
			assertEquals(screens[i], parent.getCurrentChildActivity().getClass());
			ViewGroup frame = parent.findViewById(R.id.main_frame);
			assertSame(parent.getCurrentChildActivity().getWindow().getDecorView(), frame.getChildAt(0));
			// Only the first two clicks, tabs 1 and 2, have their nav titles checked.
			if (i < titles.length) {
				assertEquals(titles[i], ((TextView) parent.findViewById(R.id.main_nav_title)).getText().toString());
			}
		}

		// onNewIntent is protected, so it is called by reflection; the extra value 3 must select
		// the map tab and check its radio button, just as a click would.
		ReflectionHelpers.callInstanceMethod(parent, "onNewIntent", ClassParameter.from(Intent.class, new Intent().putExtra(NZParentActivity.EXTRA_TAB_SWITCH, 3)));
		assertEquals(NZMapViewActivity.class, parent.getCurrentChildActivity().getClass());
		assertTrue(((RadioButton) tabBar.getChildAt(3)).isChecked());
	}

	@Test
	public void pushedScreenPopsOnBackThenToastThenExit() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		final NZTableViewActivity club = (NZTableViewActivity) parent.getCurrentChildActivity();
		final ListView list = club.findViewById(R.id.list);
		// Row 1 must exist before it can be clicked, so the test waits until the adapter holds
		// more than one row.
		AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		AppHost.runUntil(() -> parent.getCurrentChildActivity() instanceof NZWebViewActivity);
		// The frame must hold only the pushed web screen's window before back is pressed.
		AppHost.runUntil(() -> ((ViewGroup) parent.findViewById(R.id.main_frame)).getChildCount() == 1);

		// On a pushed screen, back is handled by popping it: the club list returns with its own
		// title and no toast.
		assertTrue(back(parent));
		AppHost.runUntil(() -> parent.getCurrentChildActivity() == club);
		assertEquals("Klubben", ((TextView) parent.findViewById(R.id.main_nav_title)).getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());

		AppHost.runUntil(() -> ((ViewGroup) parent.findViewById(R.id.main_frame)).getChildCount() == 1);
		// On a tab's root screen, the first back only shows the toast and leaves the activity
		// running; the second back finishes it.
		assertTrue(back(parent));
		assertEquals(parent.getString(R.string.back_press_message), ShadowToast.getTextOfLatestToast());
		assertFalse(parent.isFinishing());
		back(parent);
		assertTrue(parent.isFinishing());
	}

	@Test
	public void navBarTakesTheTemplateColours() throws Exception {
		NZParentActivity parent = AppHost.start();
		View nav = parent.findViewById(R.id.main_nav);
		TextView title = parent.findViewById(R.id.main_nav_title);
		ImageView image = parent.findViewById(R.id.main_nav_image);
		// a new memory cache, as at a restart: the nav image is fetched again
		AppHost.settle();
		NZResourceCache.close();
		NZResourceCache.cache(parent.getApplicationContext());
		parent.switchToTab(1);
		AppHost.runUntil(() -> image.getDrawable() != null);
		// Tab 1 takes one set of template colours, and tab 2 takes another that also sets a title
		// shadow.
		assertEquals(0xFF00A651, ((ColorDrawable) nav.getBackground()).getColor());
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		parent.switchToTab(2);
		assertEquals(0xFF005C2E, ((ColorDrawable) nav.getBackground()).getColor());
		assertEquals(0xFFFFEB3B, title.getCurrentTextColor());
		assertEquals(0xFF004D26, title.getShadowColor());
		assertEquals(View.VISIBLE, nav.getVisibility());
		parent.switchToTab(0);
		// The start tab hides the nav bar entirely rather than colouring it.
		assertEquals(View.GONE, nav.getVisibility());
	}

	@Test
	public void badgeIsSetAndClearedByTabId() throws Exception {
		NZParentActivity parent = AppHost.start();
		ViewGroup overlay = parent.findViewById(R.id.main_overlay_view);
		// An id that matches no tab adds no badge view.
		parent.setTabBarBadgeForId("nowhere", "1", false);
		assertEquals(0, overlay.getChildCount());

		parent.setTabBarBadgeForId("news", "3", false);
		// The badge appears later, so the test waits for one visible view in the overlay holding
		// the given text.
		AppHost.runUntil(() -> overlay.getChildCount() == 1 && overlay.getChildAt(0).getVisibility() == View.VISIBLE);
		assertEquals("3", ((TextView) overlay.getChildAt(0)).getText().toString());

		parent.clearTabBarBadgeForId("news", false);
		// Clearing hides the badge but keeps its view in the overlay.
		assertEquals(View.INVISIBLE, overlay.getChildAt(0).getVisibility());
	}

	@Test
	public void viewIdWithoutScreenClassOpensChildActivity() throws Exception {
		NZParentActivity parent = AppHost.start();
		// With no screen class, a generic child screen opens with the view id as its title, and
		// that text shows inside the parent's frame.
		parent.pushActivityToNavigation("nowhere", null);
		AppHost.runUntil(() -> parent.getCurrentChildActivity() instanceof NZChildActivity);
		assertEquals("nowhere", ((TextView) parent.getCurrentChildActivity().findViewById(R.id.child_title)).getText().toString());
		assertTrue(Launcher.texts(parent.findViewById(R.id.main_frame)).contains("nowhere"));
	}

	private static boolean back(NZParentActivity parent) {
		// Down and up are both sent, as a real key press would send them, but only whether the
		// down event was handled is returned.
		boolean handled = parent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		parent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return handled;
	}
}
