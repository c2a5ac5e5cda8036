// Host stand-in: does the Android launcher's and system's part under Robolectric (the host
// here): starts the stub content server, starts NZInitializerActivity, runs the main looper and
// starts each activity the app asks for.
package se.dravedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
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

	/**
	 * The download and broadcast pools of this test's starts, closed ones too, downloads first.
	 */
	private static final Set<ThreadPoolExecutor> sm_pools = new LinkedHashSet<>();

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
		NZParentActivity parent = (NZParentActivity) startActivity(next[0]).get();
		keepPools();
		return parent;
	}

	/**
	 * Runs the main looper until the app's downloads and broadcasts are done and all that they
	 * posted to the UI thread has run. Each test that starts the app calls it as it ends, so that
	 * no callback of its lands in the next test's looper, where a new start has replaced what the
	 * callback reads.
	 */
	public static void settle() throws InterruptedException {
		keepPools();
		// quiet twice in a row: a pool thread that has just taken a task counts as neither queued
		// nor active
		final int[] quiet = { 0 };
		runUntil(() -> {
			boolean idle = sm_pools.stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			quiet[0] = idle && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] == 2;
		});
		sm_pools.clear();
	}

	private static void keepPools() {
		Object manager = ReflectionHelpers.getStaticField(NZResourceDownloadManager.class, "sm_manager");
		if (manager != null) {
			sm_pools.add(ReflectionHelpers.getField(manager, "m_downloadQueue"));
		}
		Object center = ReflectionHelpers.getStaticField(NZBroadcastCenter.class, "sm_broadcastCenter");
		if (center != null) {
			sm_pools.add(ReflectionHelpers.getField(center, "m_broadcastExecutorService"));
		}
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
