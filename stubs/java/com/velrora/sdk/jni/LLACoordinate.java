// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * A GPS position: latitude and longitude in degrees, altitude and accuracy in metres.
 */
public class LLACoordinate
{
	private final long swigCPtr;
	private final double mLatitude;
	private final double mLongitude;
	private final double mAltitude;
	private final double mAccuracy;

	public LLACoordinate(long cPtr, boolean cMemoryOwn)
	{
		this(0, 0, 0, 0, cPtr);
	}

	public LLACoordinate(double latitude, double longitude, double altitude, double accuracy)
	{
		this(latitude, longitude, altitude, accuracy, 0);
	}

	private LLACoordinate(double latitude, double longitude, double altitude, double accuracy, long cPtr)
	{
		swigCPtr = cPtr;
		mLatitude = latitude;
		mLongitude = longitude;
		mAltitude = altitude;
		mAccuracy = accuracy;
	}

	public static long getCPtr(LLACoordinate obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public double getAltitude()
	{
		return mAltitude;
	}

	public double getAccuracy()
	{
		return mAccuracy;
	}

	@Override
	public String toString()
	{
		return "(" + mLatitude + ", " + mLongitude + ", " + mAltitude + ", +-" + mAccuracy + ")";
	}
}
