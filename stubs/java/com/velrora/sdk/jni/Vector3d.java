// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * A 3D vector: a translation (millimetres) or a scale.
 */
public class Vector3d
{
	private final long swigCPtr;
	private float mX;
	private float mY;
	private float mZ;

	public Vector3d(long cPtr, boolean cMemoryOwn)
	{
		swigCPtr = cPtr;
	}

	public Vector3d(float x, float y, float z)
	{
		swigCPtr = 0;
		mX = x;
		mY = y;
		mZ = z;
	}

	public static long getCPtr(Vector3d obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public float getX()
	{
		return mX;
	}

	public void setX(float x)
	{
		mX = x;
	}

	public float getY()
	{
		return mY;
	}

	public void setY(float y)
	{
		mY = y;
	}

	public float getZ()
	{
		return mZ;
	}

	public void setZ(float z)
	{
		mZ = z;
	}

	@Override
	public String toString()
	{
		return "(" + mX + ", " + mY + ", " + mZ + ")";
	}
}
