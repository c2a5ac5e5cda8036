// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * Receives the SDK's events. Subclasses override what they need.
 */
public class IVelroraSDKCallback
{
	/**
	 * Called with the tracking values that changed, on the thread that changed them.
	 */
	public void onTrackingEvent(TrackingValuesVector trackingValues)
	{
	}
}
