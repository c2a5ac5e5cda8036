package se.dravedex.hammarby.modules.hammarbyar;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.velrora.sdk.SensorsComponentAndroid;
import com.velrora.sdk.VelroraSurfaceView;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDK;
import com.velrora.sdk.jni.IVelroraSDKCallback;

/**
 * Base of the AR screens: the SDK, the sensors, the renderer's surface view and the subclass's GUI
 * layout laid over it. The content is loaded at the first onResume, after the subclass's onCreate
 * has set the SDK up; a touch on the surface view hands the geometry at that point to
 * onGeometryTouched on the renderer thread.
 */
public abstract class VelroraSDKViewActivity extends Activity {

	protected IVelroraSDK m_velroraSDK;
	protected SensorsComponentAndroid mSensorsManager;
	protected VelroraSurfaceView mSurfaceView;
	protected View mGUIView;

	private boolean m_contentLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is built over this sensors component, so the two are resumed, paused and
		// released together.
		mSensorsManager = new SensorsComponentAndroid(getApplicationContext());
		m_velroraSDK = new IVelroraSDK(mSensorsManager);
		// This is registered before any content exists, because content is loaded only at the
		// first onResume.
		m_velroraSDK.registerCallback(getVelroraSDKCallbackHandler());

		FrameLayout content = new FrameLayout(this);
		mSurfaceView = new VelroraSurfaceView(this);
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) {
			// Only a down event picks a geometry. Move and up events are consumed with no effect.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final int x = (int)event.getX();
				final int y = (int)event.getY();
				// The pick runs on the renderer thread, so onGeometryTouched runs there too. For
				// that reason x and y are copied into finals.
				mSurfaceView.queueEvent(new Runnable() { @Override public void run() {
					IGeometry geometry = m_velroraSDK.getGeometryFromScreenCoordinates(x, y, true);
					// A touch that hits no geometry calls nothing.
					if (geometry != null) onGeometryTouched(geometry);
				}});
			}
			// Returning true consumes every touch on the surface view, whatever its action.
			return true;
		}});
		content.addView(mSurfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Inflated with content as parent so its layout params apply, then added after the surface
		// view so it is drawn above it.
		mGUIView = getLayoutInflater().inflate(getGUILayout(), content, false);
		content.addView(mGUIView);
		setContentView(content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_velroraSDK.resume();
		mSensorsManager.resume();
		// Loaded once per activity instance, after the SDK and the sensors have been resumed.
		if (!m_contentLoaded) {
			m_contentLoaded = true;
			loadContent();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_velroraSDK.pause();
		mSensorsManager.pause();
	}

	@Override
	protected void onDestroy() {
		// Released in the reverse order of creation: surface view, then SDK, then sensors, all
		// before the superclass.
		mSurfaceView.release();
		m_velroraSDK.release();
		mSensorsManager.release();
		super.onDestroy();
	}

	/**
	 * The layout laid over the surface view, as mGUIView.
	 */
	protected abstract int getGUILayout();

	/**
	 * Registered with the SDK in onCreate; may be null.
	 */
	protected abstract IVelroraSDKCallback getVelroraSDKCallbackHandler();

	/**
	 * Called once, on the UI thread, at the first onResume.
	 */
	protected abstract void loadContent();

	/**
	 * Called on the renderer thread with the geometry a touch on the surface view hit.
	 */
	protected abstract void onGeometryTouched(IGeometry geometry);

}
