// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

import com.velrora.sdk.SensorsComponentAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The SDK: it keeps the tracking configuration, the clipping limits, the loaded geometries and the
 * tracking values per coordinate system (cos), and calls the registered callback's
 * onTrackingEvent when tracking values change, on the thread that changed them.
 * </p>
 * <p>
 * Tracking: with the "GPS" configuration cos 1 is Found at the first location the sensors know and
 * Tracking (with the new position) at every later one. With an image configuration (the path of
 * an existing file) the camera stand-in is {@link #setTargetInView(boolean)}: the target coming
 * into view makes cos 1 Found, going out of view makes it Lost.
 * </p>
 * <p>
 * Nothing is drawn: a screen point maps to (x, y, 0) in any cos, and the geometry at a screen point
 * is the last loaded one that is visible and whose cos is tracked.
 * </p>
 */
public class IVelroraSDK
{
	private static final String GPS = "GPS";

	private final SensorsComponentAndroid mSensors;
	private final List<IGeometry> mGeometries = new ArrayList<IGeometry>();
	private final Map<Integer, TrackingValues> mTrackingValues = new HashMap<Integer, TrackingValues>();
	private IVelroraSDKCallback mCallback;
	private String mTrackingConfiguration;
	private float mNearClippingPlaneLimit = 1;
	private float mFarClippingPlaneLimit = 10000;
	private boolean mPaused;

	/**
	 * The sensors (may be null) give the GPS configuration its locations.
	 */
	public IVelroraSDK(SensorsComponentAndroid sensors)
	{
		mSensors = sensors;
		if (sensors != null)
		{
			sensors.registerSDKCallback(new SensorsComponentAndroid.Callback()
			{
				@Override
				public void onLocationSensorChanged(LLACoordinate location)
				{
					onLocation(location);
				}

				@Override
				public void onGravitySensorChanged(float[] gravity)
				{
				}

				@Override
				public void onHeadingSensorChanged(float[] orientation)
				{
				}
			});
		}
	}

	/**
	 * The callback may be null.
	 */
	public synchronized void registerCallback(IVelroraSDKCallback callback)
	{
		mCallback = callback;
	}

	/**
	 * "GPS", or the path of an image tracking configuration file. Returns false, and keeps the
	 * current configuration, for a missing file. Coordinate systems tracked so far become Lost.
	 */
	public boolean setTrackingConfiguration(String configuration)
	{
		boolean gps = GPS.equals(configuration);
		if (!gps && (configuration == null || !new File(configuration).isFile()))
			return false;

		TrackingValuesVector lost = new TrackingValuesVector();
		synchronized (this)
		{
			mTrackingConfiguration = configuration;
			for (TrackingValues values : new ArrayList<TrackingValues>(mTrackingValues.values()))
			{
				if (values.isTrackingState())
					lost.add(store(new TrackingValues(values.getCoordinateSystemID(),
							TrackingValuesState.TrackingValuesStateLost, null)));
			}
		}
		fire(lost);

		LLACoordinate location = (gps && mSensors != null) ? mSensors.getLocation() : null;
		if (location != null)
			onLocation(location);
		return true;
	}

	public synchronized String getTrackingConfiguration()
	{
		return mTrackingConfiguration;
	}

	public synchronized void setRendererClippingPlaneLimits(float nearCP, float farCP)
	{
		mNearClippingPlaneLimit = nearCP;
		mFarClippingPlaneLimit = farCP;
	}

	public synchronized float getFarClippingPlaneLimit()
	{
		return mFarClippingPlaneLimit;
	}

	/**
	 * Null when there is no file at the path.
	 */
	public IGeometry createGeometry(String filePath)
	{
		if (filePath == null || !new File(filePath).isFile())
			return null;
		IGeometry geometry = new IGeometry(filePath);
		synchronized (this)
		{
			mGeometries.add(geometry);
		}
		return geometry;
	}

	/**
	 * A plane showing the movie, which plays once startMovieTexture is called. Null when there is
	 * no file at the path.
	 */
	public IGeometry createGeometryFromMovie(String filePath)
	{
		return createGeometry(filePath);
	}

	/**
	 * Returns false when the geometry was not loaded.
	 */
	public synchronized boolean unloadGeometry(IGeometry geometry)
	{
		return mGeometries.remove(geometry);
	}

	/**
	 * The loaded geometries, in the order they were loaded.
	 */
	public synchronized List<IGeometry> getLoadedGeometries()
	{
		return new ArrayList<IGeometry>(mGeometries);
	}

	/**
	 * NotTracking for a coordinate system nothing has tracked.
	 */
	public synchronized TrackingValues getTrackingValues(int coordinateSystemID)
	{
		TrackingValues values = mTrackingValues.get(coordinateSystemID);
		return (values != null) ? values
				: new TrackingValues(coordinateSystemID, TrackingValuesState.TrackingValuesStateNotTracking, null);
	}

	/**
	 * The camera stand-in: reports whether the image target is in view. With an image
	 * configuration, cos 1 becomes Found (in view) or Lost (out of view after being found) and the
	 * callback is called when that changes. Returns false, doing nothing, with no image
	 * configuration.
	 */
	public boolean setTargetInView(boolean inView)
	{
		TrackingValuesVector changed = new TrackingValuesVector();
		synchronized (this)
		{
			if (mTrackingConfiguration == null || GPS.equals(mTrackingConfiguration))
				return false;
			if (getTrackingValues(1).isTrackingState() != inView)
				changed.add(store(new TrackingValues(1, inView ? TrackingValuesState.TrackingValuesStateFound
						: TrackingValuesState.TrackingValuesStateLost, null)));
		}
		fire(changed);
		return true;
	}

	/**
	 * The last loaded geometry that is visible and whose coordinate system is tracked, or null.
	 */
	public synchronized IGeometry getGeometryFromScreenCoordinates(int x, int y, boolean useBoundingBox)
	{
		for (int i = mGeometries.size() - 1; i >= 0; i--)
		{
			IGeometry geometry = mGeometries.get(i);
			if (geometry.isVisible() && getTrackingValues(geometry.getCoordinateSystemID()).isTrackingState())
				return geometry;
		}
		return null;
	}

	/**
	 * (x, y, 0): the stand-in's plain mapping of a screen point into any coordinate system.
	 */
	public Vector3d get3DPositionFromScreenCoordinates(int coordinateSystemID, Vector2d point)
	{
		return new Vector3d(point.getX(), point.getY(), 0);
	}

	public synchronized void pause()
	{
		mPaused = true;
	}

	public synchronized void resume()
	{
		mPaused = false;
	}

	/**
	 * Unloads every geometry, forgets the tracking values and the callback, and stops listening to
	 * the sensors.
	 */
	public void release()
	{
		if (mSensors != null)
			mSensors.registerSDKCallback(null);
		synchronized (this)
		{
			mGeometries.clear();
			mTrackingValues.clear();
			mCallback = null;
		}
	}

	private void onLocation(LLACoordinate location)
	{
		TrackingValuesVector changed = new TrackingValuesVector();
		synchronized (this)
		{
			if (!GPS.equals(mTrackingConfiguration))
				return;
			TrackingValuesState state = getTrackingValues(1).isTrackingState()
					? TrackingValuesState.TrackingValuesStateTracking : TrackingValuesState.TrackingValuesStateFound;
			changed.add(store(new TrackingValues(1, state, location)));
		}
		fire(changed);
	}

	private TrackingValues store(TrackingValues values)
	{
		mTrackingValues.put(values.getCoordinateSystemID(), values);
		return values;
	}

	/**
	 * Called outside the lock, so the callback may call back into the SDK from any thread.
	 */
	private void fire(TrackingValuesVector changed)
	{
		IVelroraSDKCallback callback;
		synchronized (this)
		{
			callback = mCallback;
		}
		if (callback != null && !changed.isEmpty())
			callback.onTrackingEvent(changed);
	}
}
