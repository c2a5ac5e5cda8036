// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.velrora.sdk.jni.LLACoordinate;

/**
 * The device's location from Android's LocationManager (GPS and network providers): the newest
 * last known location when resumed, then the location updates until paused. Callbacks run on the
 * main thread.
 */
public class SensorsComponentAndroid
{
	public interface Callback
	{
		void onLocationSensorChanged(LLACoordinate location);

		void onGravitySensorChanged(float[] gravity);

		void onHeadingSensorChanged(float[] orientation);
	}

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager mLocationManager;
	private volatile Callback mCallback;
	private volatile Callback mSDKCallback;
	private volatile LLACoordinate mLocation;

	private final LocationListener mLocationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			setLocation(location);
		}
	};

	public SensorsComponentAndroid(Context context)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The app's callback; null removes it.
	 */
	public void registerCallback(Callback callback)
	{
		mCallback = callback;
	}

	/**
	 * The SDK's own callback (IVelroraSDK registers it); null removes it.
	 */
	public void registerSDKCallback(Callback callback)
	{
		mSDKCallback = callback;
	}

	/**
	 * The last location known, or null when there is none yet.
	 */
	public LLACoordinate getLocation()
	{
		return mLocation;
	}

	public void resume()
	{
		if (mLocationManager == null)
			return;
		Location newest = null;
		for (String provider : PROVIDERS)
		{
			try
			{
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime()))
					newest = location;
				mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
			}
			catch (RuntimeException e)
			{
				// No such provider, or no permission
				VelroraDebug.log("Location provider " + provider + ": " + e);
			}
		}
		if (newest != null)
			setLocation(newest);
	}

	public void pause()
	{
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mLocationListener);
	}

	/**
	 * Stops the updates and forgets the callbacks.
	 */
	public void release()
	{
		pause();
		mCallback = null;
		mSDKCallback = null;
	}

	private void setLocation(Location location)
	{
		LLACoordinate coordinate = new LLACoordinate(location.getLatitude(), location.getLongitude(),
				location.getAltitude(), location.getAccuracy());
		mLocation = coordinate;
		Callback sdkCallback = mSDKCallback;
		if (sdkCallback != null)
			sdkCallback.onLocationSensorChanged(coordinate);
		Callback callback = mCallback;
		if (callback != null)
			callback.onLocationSensorChanged(coordinate);
	}
}
