// Host stand-in: does the Android launcher's and system's part under Robolectric (the host
// here): starts the stub content server, starts NZInitializerActivity, runs the main looper and
// starts each activity the app asks for.
package se.dravedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.NZParentActivity;

public final class AppHost {

	/**
	 * Generous: these machines are noisy.
	 */
	public static final long TIMEOUT_MS = 180000;

	/**
	 * The NZInitializerActivity of the last start.
	 */
	public static Activity initializer;

	private AppHost() {
	}

	/**
	 * Starts the app as the launcher does and returns the tab bar activity once the first tab's
	 * screen is shown, or null when the app finished without reaching it.
	 */
	public static NZParentActivity start() throws Exception {
		ContentServer.start();
		initializer = Robolectric.buildActivity(NZInitializerActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		runUntil(() -> (next[0] = shadowOf(initializer).getNextStartedActivity()) != null || initializer.isFinishing());
		if (next[0] == null) {
			return null;
		}
		return (NZParentActivity) startActivity(next[0]).get();
	}

	/**
	 * Starts the activity the intent names, up to resumed and visible.
	 */
	public static ActivityController<? extends Activity> startActivity(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	/**
	 * Runs the main looper, moving its clock on, until the condition holds; work off the UI
	 * thread gets real time to post back. Fails after TIMEOUT_MS.
	 */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not reached in " + TIMEOUT_MS + " ms");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
