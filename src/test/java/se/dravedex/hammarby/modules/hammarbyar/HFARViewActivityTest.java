/*
 * One end-to-end test of the AR module opened from the club tab. It grants location permissions,
 * sets a last known GPS fix and registers the left audio clip with the media player shadow. It
 * then opens the AR row and waits for the loader to start HFARViewActivity for a result, which it
 * drives through an ActivityController. The test checks the SDK setup, the code entry that unlocks
 * the views, where the view 1 model is placed relative to the device, and how the looping sound
 * follows pause and resume. It also checks the view 2 video, and that finishing returns a result
 * without a second AR view. sound reads the private player field by reflection.
 */
package se.dravedex.hammarby.modules.hammarbyar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.LLACoordinate;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HFARViewActivityTest {

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void arModuleFromTheClubTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.3000);
		here.setLongitude(18.1000);
		here.setAltitude(20);
		here.setAccuracy(5);
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The media player shadow fails to prepare a source it has no info for; this one gets a
		// 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.audio_left), new ShadowMediaPlayer.MediaInfo(1000, 0));

		NZParentActivity parent = AppHost.start();
		parent.switchToTab(2);
		ListView rows = (ListView) parent.getCurrentChildActivity().findViewById(R.id.list);
		// Row 4 of the club list is the AR entry, and clicking it pushes the loader screen.
		rows.performItemClick(null, 4, 0);
		EAModuleHammarbyAR loader = (EAModuleHammarbyAR) parent.getCurrentChildActivity();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The one-element array lets the lambda keep the last started intent; other starts are
		// skipped until the AR view's intent appears.
		AppHost.runUntil(() -> (started[0] = shadowOf(loader).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(HFARViewActivity.class.getName()));
		@SuppressWarnings("unchecked")
		ActivityController<HFARViewActivity> controller = (ActivityController<HFARViewActivity>) AppHost.startActivity(started[0].intent);
		HFARViewActivity ar = controller.get();
		assertEquals(20000, ar.m_velroraSDK.getFarClippingPlaneLimit(), 0);
		assertEquals("GPS", ar.m_velroraSDK.getTrackingConfiguration());

		EditText code = (EditText) ar.findViewById(R.id.hf_ar_edittext);
		View view1 = ar.findViewById(R.id.hf_ar_view1_btn);
		View view2 = ar.findViewById(R.id.hf_ar_view2_btn);
		AppHost.runUntil(() -> code.getVisibility() == View.VISIBLE);
		// A wrong code leaves the field shown and view 1 hidden, while the right code hides the
		// field and shows the view 2 button.
		code.setText("1234");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.VISIBLE, code.getVisibility());
		assertEquals(View.GONE, view1.getVisibility());
		code.setText("1889");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, code.getVisibility());
		assertEquals(View.VISIBLE, view2.getVisibility());

		AppHost.runUntil(() -> sound(ar) != null && sound(ar).isPlaying());
		List<IGeometry> loaded = ar.m_velroraSDK.getLoadedGeometries();
		assertEquals(1, loaded.size());
		IGeometry model = loaded.get(0);
		assertTrue(model.getFilePath().endsWith("model_left.obj"));
		LLACoordinate at = model.getTranslationLLA();
		// The model keeps its offset from the reference coordinates, moved to the device: 59.2912
		// + (59.3000 - 59.2910) = 59.3002, and likewise 18.0842 + 0.0160 = 18.1002.
		assertEquals(59.2912 - (59.2910 - 59.3000), at.getLatitude(), 1e-9);
		assertEquals(18.0842 - (18.0840 - 18.1000), at.getLongitude(), 1e-9);
		assertEquals(20, at.getAltitude(), 1e-9);
		assertEquals(5, model.getTranslation().getZ(), 1e-6);
		assertEquals(2, model.getScale().getX(), 1e-6);
		assertEquals(Math.PI / 2, model.getRotation().getEulerAngleRadians().getX(), 1e-6);
		assertTrue(sound(ar).isLooping());

		// In view 1, pausing stops the looping sound and resuming starts it again.
		controller.pause();
		assertFalse(sound(ar).isPlaying());
		controller.resume();
		assertTrue(sound(ar).isPlaying());

		// View 2 replaces the model with a single video geometry that plays, placed from the same
		// device offset, and releases the sound entirely.
		view2.performClick();
		AppHost.runUntil(() -> ar.m_velroraSDK.getLoadedGeometries().size() == 1 && ar.m_velroraSDK.getLoadedGeometries().get(0).isMovieTexturePlaying());
		IGeometry video = ar.m_velroraSDK.getLoadedGeometries().get(0);
		assertTrue(video.getFilePath().endsWith("video_center.3g2"));
		assertEquals(59.2908 - (59.2910 - 59.3000), video.getTranslationLLA().getLatitude(), 1e-9);
		assertEquals(10, video.getTranslation().getZ(), 1e-6);
		assertEquals(Math.PI, video.getRotation().getEulerAngleRadians().getZ(), 1e-6);
		assertEquals(4, video.getScale().getX(), 1e-6);
		assertNull(sound(ar));
		// In view 2 pause and resume leave the sound alone
		controller.pause().resume();
		assertNull(sound(ar));

		ar.onBackPressed();
		assertTrue(ar.isFinishing());
		// Started again before the result pops it, the loader opens no second AR view
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnStart(loader);
		shadowOf(loader).receiveResult(started[0].intent, shadowOf(ar).getResultCode(), shadowOf(ar).getResultIntent());
		assertFalse(parent.getCurrentChildActivity() instanceof EAModuleHammarbyAR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(loader).getNextStartedActivityForResult());
	}

	private static MediaPlayer sound(HFARViewActivity ar) {
		try {
			// The player has no accessor, so the private field is read directly.
			Field field = HFARViewActivity.class.getDeclaredField("m_leftSound");
			field.setAccessible(true);
			return (MediaPlayer) field.get(ar);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
