/*
 * Checks the map screen on tab 3. It opens at a set centre and zoom, its first overlay holds three
 * pins, and a tap near a pin shows a dialog with that pin's title and message. A centre and zoom
 * the user sets must come back after a switch to tab 0 and back, even though the map is moved
 * while the screen is away, so the screen restores the position it held when it left.
 */
package se.dravedex.hammarby.views.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NZMapViewActivityTest {

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void mapCentresOnViewShowsPinsAndKeepsPositionAcrossPause() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(3);
		MapView map = (MapView) ((NZMapViewActivity) parent.getCurrentChildActivity()).findViewById(R.id.mapview);
		assertEquals(new GeoPoint(59302000, 18080000), map.getMapCenter());
		assertEquals(13, map.getZoomLevel()); // the largest level that shows a 0.04 degree span

		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(3, pins.size());
		assertEquals(new GeoPoint(59314500, 18072000), pins.getItem(2).getPoint());
		// The tap point is not a pin's exact point; true means the overlay took the tap as a hit
		// on a pin.
		assertTrue(map.getOverlays().get(0).onTap(new GeoPoint(59305000, 18089000), map));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Kansliet", shadowOf(dialog).getTitle().toString());
		assertEquals("Vardagar 9-16", shadowOf(dialog).getMessage().toString());

		map.getController().setCenter(new GeoPoint(59310000, 18070000)); // the user pans and zooms
		map.getController().setZoom(15);
		parent.switchToTab(0);
		// These changes land while the screen is away; the checks below require them to be undone
		// on return.
		map.getController().setCenter(new GeoPoint(0, 0)); // the map moves while paused
		map.getController().setZoom(1);
		parent.switchToTab(3);
		assertEquals(new GeoPoint(59310000, 18070000), map.getMapCenter());
		assertEquals(15, map.getZoomLevel());
	}
}
