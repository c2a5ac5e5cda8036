// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * The tracking state of one coordinate system, and its GPS position when GPS tracks it.
 */
public class TrackingValues
{
	private final int mCoordinateSystemID;
	private final TrackingValuesState mState;
	private final LLACoordinate mLlaCoordinate;

	public TrackingValues(int coordinateSystemID, TrackingValuesState state, LLACoordinate llaCoordinate)
	{
		mCoordinateSystemID = coordinateSystemID;
		mState = state;
		mLlaCoordinate = llaCoordinate;
	}

	public int getCoordinateSystemID()
	{
		return mCoordinateSystemID;
	}

	public TrackingValuesState getState()
	{
		return mState;
	}

	/**
	 * Null unless the GPS configuration tracks this coordinate system.
	 */
	public LLACoordinate getLlaCoordinate()
	{
		return mLlaCoordinate;
	}

	/**
	 * Found and Tracking count as tracked.
	 */
	public boolean isTrackingState()
	{
		return mState == TrackingValuesState.TrackingValuesStateFound
				|| mState == TrackingValuesState.TrackingValuesStateTracking;
	}

	@Override
	public String toString()
	{
		return "TrackingValues(cos " + mCoordinateSystemID + ", " + mState + ", " + mLlaCoordinate + ")";
	}
}
