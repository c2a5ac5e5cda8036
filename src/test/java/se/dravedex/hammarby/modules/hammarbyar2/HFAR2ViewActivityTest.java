/*
 * Drives the AR module end to end. The app is started through AppHost, the list on tab 2 opens the
 * loader activity, and the loader starts HFAR2ViewActivity for a result; Robolectric does not
 * start that activity, so the test builds it from the intent. The test reads the view's SDK by
 * reflection, checks the tracking configuration and the single loaded video, and checks that the
 * video plays only while the target is in view. It then hands the AR view's result back to the
 * loader by hand and checks that the loader leaves the tab and does not reopen the AR view.
 */
package se.dravedex.hammarby.modules.hammarbyar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.os.Looper;
import android.widget.ListView;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDK;
import com.velrora.tools.io.AssetsManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.modules.hammarbyar.VelroraSDKViewActivity;
import se.dravedex.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HFAR2ViewActivityTest {

	/**
	 * Runs after every test so that downloads and broadcasts still in flight finish here rather
	 * than in the next test's looper.
	 */
	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void ar2ModulePlaysTheVideoWhenItsTargetIsFound() throws Exception {
		NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		((ListView) parent.getCurrentChildActivity().findViewById(R.id.list)).performItemClick(null, 5, 0);
		EAModuleHammarbyAR2 loader = (EAModuleHammarbyAR2) parent.getCurrentChildActivity();
		// A one-element array lets the lambda keep the intent it polled; each poll consumes one
		// started intent, so any intent for another activity is passed over.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		AppHost.runUntil(() -> (started[0] = shadowOf(loader).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(HFAR2ViewActivity.class.getName()));
		// setup takes the AR view up to resumed, so its SDK and geometries exist before the
		// reflection below.
		HFAR2ViewActivity ar = (HFAR2ViewActivity) AppHost.startActivity(started[0].intent).get();
		// The field is declared on the superclass, and getDeclaredField does not see inherited
		// fields, so it is looked up on VelroraSDKViewActivity.
		Field field = VelroraSDKViewActivity.class.getDeclaredField("m_velroraSDK");
		field.setAccessible(true);
		IVelroraSDK sdk = (IVelroraSDK) field.get(ar);
		assertEquals(AssetsManager.getAssetPath("HFARAssets/hf_kennedy_glue_tracker.xml"), sdk.getTrackingConfiguration());

		// The geometry loads asynchronously, so the looper runs until exactly one is there.
		AppHost.runUntil(() -> sdk.getLoadedGeometries().size() == 1);
		IGeometry video = sdk.getLoadedGeometries().get(0);
		assertTrue(video.getFilePath().endsWith("video_center.3g2"));
		assertTrue(video.isVisible());
		assertFalse(video.isMovieTexturePlaying());
		// Playback follows the target state at once: no looper run sits between the call and the
		// assertion.
		sdk.setTargetInView(true);
		assertTrue(video.isMovieTexturePlaying());
		sdk.setTargetInView(false);
		assertFalse(video.isMovieTexturePlaying());

		ar.onBackPressed();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnStart(loader);
		shadowOf(loader).receiveResult(started[0].intent, shadowOf(ar).getResultCode(), shadowOf(ar).getResultIntent());
		assertFalse(parent.getCurrentChildActivity() instanceof EAModuleHammarbyAR2);
		// A second of looper time gives the loader the chance to start the AR view again; the next
		// assertion requires that it has not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(loader).getNextStartedActivityForResult());
	}
}
