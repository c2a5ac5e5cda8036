// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * A 2D point, e.g. a screen position.
 */
public class Vector2d
{
	private final long swigCPtr;
	private final float mX;
	private final float mY;

	public Vector2d(long cPtr, boolean cMemoryOwn)
	{
		swigCPtr = cPtr;
		mX = 0;
		mY = 0;
	}

	public Vector2d(float x, float y)
	{
		swigCPtr = 0;
		mX = x;
		mY = y;
	}

	public static long getCPtr(Vector2d obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public float getX()
	{
		return mX;
	}

	public float getY()
	{
		return mY;
	}
}
