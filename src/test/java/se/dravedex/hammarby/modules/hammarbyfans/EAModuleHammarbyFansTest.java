/*
 * Checks the fans screen on tab 4. The yellow and red card buttons each show a dialog in their
 * colour, and a tap on its face closes it. The flash button shows a card while the strobe writes
 * the camera's flash mode: torch and off in turn, or on when only on is supported, and a "Flash
 * not supported" toast when the camera offers no modes. Tapping the card, pressing back or pausing
 * the parent stops the strobe and leaves the mode off; a later press starts it again with a new
 * dialog. openFans fills the three fields that the helpers and the teardown share.
 */
package se.dravedex.hammarby.modules.hammarbyfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class EAModuleHammarbyFansTest {

	private NZParentActivity m_parent;
	/**
	 * The same Parameters object the module's camera uses; the strobe writes its flash mode and
	 * awaitFlashMode polls it.
	 */
	private Camera.Parameters m_flash;
	private Activity m_fans;

	@After
	public void endFlashThread() throws InterruptedException {
		AppHost.settle();
		// m_parent stays null when a test fails before openFans starts the app.
		if (m_parent != null) {
			((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(m_parent);
		}
	}

	@Test
	public void cardsShowInTheirColourAndFlashStrobesTheTorchUntilTapped() throws Exception {
		openFans("off", "torch");
		// Each pair holds a button id and the colour its card must show.
		for (int[] card : new int[][] { { R.id.hf_yellow_card_btn, Color.YELLOW }, { R.id.hf_red_card_btn, Color.RED } }) {
			m_fans.findViewById(card[0]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View face = dialog.findViewById(R.id.hf_card_bg);
			assertTrue(dialog.isShowing());
			assertEquals(card[1], ((ColorDrawable) face.getBackground()).getColor());
			face.performClick();
			assertFalse(dialog.isShowing());
		}

		Dialog flashing = pressFlash();
		// Waiting for torch, off and torch again shows that the mode alternates rather than being
		// set once.
		awaitFlashMode("torch");
		awaitFlashMode("off");
		awaitFlashMode("torch");
		flashing.findViewById(R.id.hf_card_bg).performClick();
		assertFalse(flashing.isShowing());
		awaitFlashMode("off");
		assertStartsAgain(flashing);
	}

	@Test
	public void flashUsesOnModeOrSaysUnsupportedAndStopsOnKeyAndPause() throws Exception {
		openFans();
		// openFans() with no modes leaves the supported list empty, so tapping the card ends with
		// the unsupported toast.
		pressFlash().findViewById(R.id.hf_card_bg).performClick();
		assertEquals("Flash not supported", ShadowToast.getTextOfLatestToast());

		// Changing the shared Parameters now makes the next strobe find the on mode.
		shadowOf(m_flash).setSupportedFlashModes("off", "on");
		final Dialog card = pressFlash();
		awaitFlashMode("on");
		// Still one toast: a start that finds a usable mode shows none.
		assertEquals(1, ShadowToast.shownToastCount());
		// Dialog acts on the key-up of a back press whose key-down it saw, so both events are
		// sent.
		card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The dismissal is waited for through the looper, not asserted at once.
		AppHost.runUntil(() -> !card.isShowing());
		awaitFlashMode("off");
		Dialog again = assertStartsAgain(card);

		// again's strobe is running before the pause.
		awaitFlashMode("on");
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(m_parent);
		awaitFlashMode("off");
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(m_parent);
		assertStartsAgain(again);
	}

	private void openFans(String... flashModes) throws Exception {
		// The camera's parameters are kept per camera id: the module's camera gets these.
		m_flash = Camera.open().getParameters();
		// With no arguments this sets an empty list of supported modes.
		shadowOf(m_flash).setSupportedFlashModes(flashModes);
		m_parent = AppHost.start();
		m_parent.switchToTab(4);
		m_fans = m_parent.getCurrentChildActivity();
		assertTrue(m_fans instanceof EAModuleHammarbyFans);
	}

	private Dialog pressFlash() {
		m_fans.findViewById(R.id.hf_flash_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * A stopped strobe starts again with a new flashing card; a running one would stop instead.
	 */
	private Dialog assertStartsAgain(Dialog previous) {
		Dialog next = pressFlash();
		// A press on a running strobe would stop it and return no new dialog, so a different
		// instance proves a fresh start.
		assertNotSame(previous, next);
		return next;
	}

	private void awaitFlashMode(final String mode) throws InterruptedException {
		// The mode changes over time as the strobe runs, so the looper is run while polling.
		AppHost.runUntil(() -> mode.equals(m_flash.getFlashMode()));
	}
}
