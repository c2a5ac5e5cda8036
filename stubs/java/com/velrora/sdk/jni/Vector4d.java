// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * A 4D vector (a pose's quaternion). Only the wrapper's pointer form is used.
 */
public class Vector4d
{
	private final long swigCPtr;

	public Vector4d(long cPtr, boolean cMemoryOwn)
	{
		swigCPtr = cPtr;
	}

	public static long getCPtr(Vector4d obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
