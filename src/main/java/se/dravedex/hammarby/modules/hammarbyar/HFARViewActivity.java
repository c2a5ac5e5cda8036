/*
 * Displays a GPS-tracked AR scene with two alternative contents placed relative to the user's
 * location: a 3D model with looping sound, and a flat movie. onCreate rebuilds the settings list
 * sent by EAModuleHammarbyAR into a map. loadContent then shows an access code field, and a
 * correct code reveals two buttons that switch between the contents through
 * setCurrentModelFromIndex, which runs on the render thread. Each asset has a getter that creates
 * it on first use and a setter that unloads or releases the current instance before replacing it.
 */
package se.dravedex.hammarby.modules.hammarbyar;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.SensorsComponentAndroid;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.LLACoordinate;
import com.velrora.sdk.jni.Rotation;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.io.AssetsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import se.dravedex.hammarby.R;

public class HFARViewActivity extends VelroraSDKViewActivity implements SensorsComponentAndroid.Callback, TextView.OnEditorActionListener {

	// Assets
	private IGeometry m_leftModel;
	private MediaPlayer m_leftSound;
	private IGeometry m_centerVideo;

	// UI
	private EditText m_editText;
	private Button m_view1Button;
	private Button m_view2Button;

	// Settings
	private Map<String,String> m_settings;
	/**
	 * The extra name and the five setting keys are shared with EAModuleHammarbyAR, which sends
	 * only these keys.
	 */
	public static final String HFARSettingsExtraKey = "HB_AR_SETTINGS";
	public static final String HFARClippingKey = "ar_clipping";
	public static final String HFARAccessCodeKey = "ar_access_code";
	public static final String HFARSnapLocationKey = "ar_snap_location";
	public static final String HFARInfoView1Key = "ar_view_1_info_and";
	public static final String HFARInfoView2Key = "ar_view_2_info_and";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String,String> settings = new HashMap<String,String>();
		ArrayList<?> settingsArray = null;
		Intent intent = getIntent();
		if (intent != null) {
			settingsArray = intent.getParcelableArrayListExtra(HFARSettingsExtraKey);
		}
		if (settingsArray != null) {
			// Entries are read as a key at an even index followed by its value. With 5 elements,
			// only the first 4 are used.
			int length = settingsArray.size() / 2 * 2; // make length even
			for (int i = 0; i < length; i += 2) {
				settings.put((String)settingsArray.get(i), (String)settingsArray.get(i + 1));
			}
		}
		m_settings = settings;

		try {
			// disable the sdk log
			VelroraDebug.enableLogging(false);
			// unpack assets to be used
			AssetsManager.extractAllAssets(getApplicationContext(), true);
			// setup clipping planes based on settings
			int defaultClipping = 5000000;
			int clipping = defaultClipping;
			String clippingStr = settings.get(HFARClippingKey);
			// A non-numeric value leaves the default far limit in place. The near limit is fixed
			// at 10.
			if (clippingStr != null) {
				try { clipping = Integer.valueOf(clippingStr); } catch (Exception e) {}
			}
			m_velroraSDK.setRendererClippingPlaneLimits(10, clipping);
			// set tracking configuration to gps
			m_velroraSDK.setTrackingConfiguration("GPS");
		} catch (IOException e) {
			// Reached only when asset extraction fails, which also skips the clipping and tracking
			// setup.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A disabled view 1 button marks view 1 as showing, so only then is its looping sound
		// paused here and restarted in onResume. The buttons stay null until loadContent has run.
		if (m_view1Button != null && !m_view1Button.isEnabled()) leftSound().pause();
		// The sensor callback is detached while paused and reattached in onResume.
		if (mSensorsManager != null) mSensorsManager.registerCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_view1Button != null && !m_view1Button.isEnabled()) leftSound().start();
		if (mSensorsManager != null) mSensorsManager.registerCallback(this);
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the sound player before the activity is torn down.
		setLeftSound(null);
		super.onDestroy();
	}

	public void onButtonClick(View button) {
		// The button for the content now on screen is disabled, which also records which content
		// is active.
		if (button == m_view1Button) {
			setCurrentModelFromIndex(0);
			m_view1Button.setEnabled(false);
			m_view2Button.setEnabled(true);
		} else if (button == m_view2Button) {
			setCurrentModelFromIndex(1);
			m_view1Button.setEnabled(true);
			m_view2Button.setEnabled(false);
		}
	}

	public void setCurrentModelFromIndex(final int index) {
		// Placement is queued on the surface view's render thread, so all geometry calls run
		// there.
		mSurfaceView.queueEvent(new Runnable() { @Override public void run() {
			LLACoordinate currentLocation = mSensorsManager.getLocation();
			// offset positions so the snap location maps to the current location
			double snapPointLatitude = 0;
			double snapPointLongitude = 0;
			try {
				String snapPointData = m_settings.get(HFARSnapLocationKey);
				String[] comp = snapPointData.split("[|]");
				snapPointLatitude = Double.valueOf(comp[0]);
				snapPointLongitude = Double.valueOf(comp[1]);
				snapPointLatitude -= currentLocation.getLatitude();
				snapPointLongitude -= currentLocation.getLongitude();
			} catch (Exception e) {}

			if (index == 0) {
				// Showing view 1 first unloads the movie.
				setCenterVideo(null);
				try {
					// View settings hold six fields split on '|': latitude, longitude, altitude,
					// scale, and two rotation angles in degrees. The angles are converted to
					// radians below, so 90 becomes about 1.5708.
					String data = m_settings.get(HFARInfoView1Key);
					String[] comp = data.split("[|]");
					double lat = Double.valueOf(comp[0]) - snapPointLatitude;
					double lng = Double.valueOf(comp[1]) - snapPointLongitude;
					float altitude = Float.valueOf(comp[2]);
					float scale = Float.valueOf(comp[3]);
					float rotv = Float.valueOf(comp[4]);
					float roth = Float.valueOf(comp[5]);
					IGeometry model = leftModel(); 
					// The LLA position takes the current altitude and accuracy. The configured
					// altitude is applied separately as a z translation.
					model.setTranslationLLA(new LLACoordinate(lat, lng, currentLocation.getAltitude(), currentLocation.getAccuracy()));
					model.setTranslation(new Vector3d(0, 0, altitude));
					model.setScale(new Vector3d(scale, scale, scale));
					model.setRotation(new Rotation((float)(rotv * (Math.PI / 180)), 0, (float)(roth * (Math.PI / 180))));
				} catch (Exception e) {
					// Any missing or malformed field unloads the model, though the sound below
					// still starts.
					setLeftModel(null);
				}
				leftSound().start();
			} else if (index == 1) {
				// Showing view 2 unloads the model and releases the sound player. Returning to
				// view 1 builds both again.
				setLeftModel(null);
				setLeftSound(null);
				try {
					String data = m_settings.get(HFARInfoView2Key);
					String[] comp = data.split("[|]");
					double lat = Double.valueOf(comp[0]) - snapPointLatitude;
					double lng = Double.valueOf(comp[1]) - snapPointLongitude;
					float altitude = Float.valueOf(comp[2]);
					float scale = Float.valueOf(comp[3]);
					float rotv = Float.valueOf(comp[4]);
					float roth = Float.valueOf(comp[5]);
					IGeometry model = centerVideo();
					model.setTranslationLLA(new LLACoordinate(lat, lng, currentLocation.getAltitude(), currentLocation.getAccuracy()));
					model.setTranslation(new Vector3d(0, 0, altitude));
					// A z scale of 0 keeps the movie flat, and the movie texture starts only after
					// placement.
					model.setScale(new Vector3d(scale, scale, 0));
					model.setRotation(new Rotation((float)(rotv * (Math.PI / 180)), 0, (float)(roth * (Math.PI / 180))));
					model.startMovieTexture(true);
				} catch (Exception e) {
					// On a bad setting, the movie is stopped and its geometry unloaded.
					setCenterVideo(null);
				}
			}
		}});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is checked. With no access code setting, an empty entry matches.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String accessCode = m_settings.get(HFARAccessCodeKey);
			if (accessCode == null) accessCode = "";
			if (v.getText().toString().equals(accessCode)) {
				m_editText.setVisibility(View.GONE);
				m_view1Button.setVisibility(View.VISIBLE);
				m_view2Button.setVisibility(View.VISIBLE);
				setCurrentModelFromIndex(0);
				// Returning false lets the default Done handling run. Every other outcome returns
				// true, which marks the action as handled.
				return false;
			}
		}
		return true;
	}

	@Override
	protected int getGUILayout() {
		return R.layout.hf_ar_main;
	}

	@Override
	protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
		return null;
	}

	@Override
	protected void loadContent() {
		// The work is queued on the surface thread and then posted back to the view thread, since
		// views may only be changed there. This is where the editor and button fields are first
		// assigned.
		mSurfaceView.queueEvent(new Runnable() { @Override public void run() {
			mGUIView.post(new Runnable() { @Override public void run() {
				mGUIView.setBackgroundDrawable(null);
				m_editText = (EditText)mGUIView.findViewById(R.id.hf_ar_edittext);
				m_editText.setVisibility(View.VISIBLE);
				m_editText.setOnEditorActionListener(HFARViewActivity.this);
				m_view1Button = (Button)mGUIView.findViewById(R.id.hf_ar_view1_btn);
				m_view2Button = (Button)mGUIView.findViewById(R.id.hf_ar_view2_btn);
				// Shows the soft keyboard and moves focus to the code field.
				InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
				m_editText.requestFocus();
			}});
		}});
	}

	@Override
	public void onLocationSensorChanged(LLACoordinate location) {
	}

	@Override
	public void onGravitySensorChanged(float[] gravity) {
		// Ignore, not used
	}

	@Override
	public void onHeadingSensorChanged(float[] orientation) {
		// Ignore, not used
	}

	@Override
	protected void onGeometryTouched(IGeometry geometry) {
		// Ignore, not used
	}

    /**
     * Loads the model from the extracted assets on first use, with occlusion off. After
     * setLeftModel(null) unloads it, the next call loads it again.
     */
    private IGeometry leftModel() {
		if (m_leftModel == null) {
			String modelPath = AssetsManager.getAssetPath("HFARAssets/model_left.obj");
			m_leftModel = m_velroraSDK.createGeometry(modelPath);
			m_leftModel.setOcclusionMode(false);
		}
		return m_leftModel;
	}

	private void setLeftModel(IGeometry model) {
		if (m_leftModel != null) {
			m_velroraSDK.unloadGeometry(m_leftModel);
		}
		m_leftModel = model;
	}

	/**
	 * Creates a looping player for the bundled audio on first use.
	 */
	private MediaPlayer leftSound() {
		if (m_leftSound == null) {
			m_leftSound = MediaPlayer.create(this, R.raw.audio_left);
			m_leftSound.setLooping(true);
		}
		return m_leftSound;
	}
	
	/**
	 * Stops and releases the current player before replacing it; a later leftSound() call creates
	 * a new looping player.
	 */
	private void setLeftSound(MediaPlayer leftSound) {
		if (m_leftSound != null) {
			m_leftSound.stop();
			m_leftSound.release();
		}
		m_leftSound = leftSound;
	}

	/**
	 * Creates the movie geometry from the extracted video on first use, with occlusion off.
	 */
	private IGeometry centerVideo() {
		if (m_centerVideo == null) {
			String videoPath = AssetsManager.getAssetPath("HFARAssets/video_center.3g2");
			m_centerVideo = m_velroraSDK.createGeometryFromMovie(videoPath);
			m_centerVideo.setOcclusionMode(false);
		}
		return m_centerVideo;
	}

	private void setCenterVideo(IGeometry centerVideo) {
	    // The movie texture is stopped before its geometry is unloaded.
	    if (m_centerVideo != null) {
	    	m_centerVideo.stopMovieTexture();
	        m_velroraSDK.unloadGeometry(m_centerVideo);
	    }
	    m_centerVideo = centerVideo;
	}

}
