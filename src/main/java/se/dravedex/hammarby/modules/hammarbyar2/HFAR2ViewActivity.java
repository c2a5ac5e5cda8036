/*
 * Shows an augmented-reality view that plays a video on a tracked target. It plays while the
 * tracker reports that target found and pauses when it is lost. Assets are extracted in onCreate
 * before any asset path is resolved, and the tracking configuration is then loaded from them.
 * centerVideo() creates the movie geometry on its first call, which comes from either the tracking
 * callback or the queued content task. Both of those paths share m_centerVideo.
 */
package se.dravedex.hammarby.modules.hammarbyar2;

import android.os.Bundle;

import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.TrackingValues;
import com.velrora.sdk.jni.TrackingValuesState;
import com.velrora.sdk.jni.TrackingValuesVector;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.io.AssetsManager;

import java.io.IOException;

import se.dravedex.hammarby.R;
import se.dravedex.hammarby.modules.hammarbyar.VelroraSDKViewActivity;

public class HFAR2ViewActivity extends VelroraSDKViewActivity {
	
	private IGeometry	m_centerVideo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			VelroraDebug.enableLogging(false);
			// Extraction comes first so that getAssetPath, used here and in centerVideo(),
			// resolves to extracted files; an IOException skips setting the tracking
			// configuration.
			AssetsManager.extractAllAssets(getApplicationContext(), true);
			
			String trackingConfigFile = AssetsManager.getAssetPath("HFARAssets/hf_kennedy_glue_tracker.xml");
			m_velroraSDK.setTrackingConfiguration(trackingConfigFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected int getGUILayout() {
		return R.layout.hf_ar2_main;
	}

	@Override
	protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
		return new IVelroraSDKCallback() {
			@Override
			public void onTrackingEvent(TrackingValuesVector trackingValues) {
				super.onTrackingEvent(trackingValues);
				
				// Only coordinate system 1 is checked, the ID given to the video geometry; Found
				// starts the movie, Lost pauses it, and any other state leaves it unchanged.
				TrackingValues vals = m_velroraSDK.getTrackingValues(1);
				if (vals.getState() == TrackingValuesState.TrackingValuesStateFound) {
					centerVideo().startMovieTexture(true);
				} else if (vals.getState() == TrackingValuesState.TrackingValuesStateLost) {
					centerVideo().pauseMovieTexture();
				}
			}
		};
	}
	
	@Override
	protected void loadContent() {

		// Geometry work is queued onto the surface view's thread, while the background change is
		// posted separately to the GUI view.
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Remove the GUI view's background
				mGUIView.post(new Runnable() {
					@Override
					public void run() {
						mGUIView.setBackgroundDrawable(null);
					}
				});

				centerVideo().setVisible(true);
			}
		});
	}
	
	@Override
	protected void onGeometryTouched(IGeometry geometry) {
		
	}
	
	/**
	 * Builds the movie geometry once and reuses it; the 15 x 15 x 1 scale and coordinate system 1
	 * place it on the tracked target.
	 */
	private IGeometry centerVideo() {
		if (m_centerVideo == null) {
			String filepath = AssetsManager.getAssetPath("HFARAssets/video_center.3g2");
			m_centerVideo = m_velroraSDK.createGeometryFromMovie(filepath);
			m_centerVideo.setScale(new Vector3d(15, 15, 1f));
			m_centerVideo.setOcclusionMode(false);
			m_centerVideo.setCoordinateSystemID(1);
		}
		return m_centerVideo;
	}
	
	/**
	 * Stops and unloads any previous geometry before replacing it; passing null makes the next
	 * centerVideo() call build a fresh one.
	 */
	private void setCenterVideo(IGeometry centerVideo) {
		if ( m_centerVideo != null ) {
			m_centerVideo.stopMovieTexture();
			m_velroraSDK.unloadGeometry(m_centerVideo);
		}
		m_centerVideo = centerVideo;
	}
}
