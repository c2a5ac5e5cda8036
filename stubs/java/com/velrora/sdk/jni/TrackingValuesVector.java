// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

import java.util.ArrayList;

/**
 * The tracking values a tracking event reports.
 */
public class TrackingValuesVector
{
	private final ArrayList<TrackingValues> mValues = new ArrayList<TrackingValues>();

	public int size()
	{
		return mValues.size();
	}

	public boolean isEmpty()
	{
		return mValues.isEmpty();
	}

	public TrackingValues get(int i)
	{
		return mValues.get(i);
	}

	public void add(TrackingValues values)
	{
		mValues.add(values);
	}
}
