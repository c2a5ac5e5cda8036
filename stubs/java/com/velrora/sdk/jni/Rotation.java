// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * A rotation given by Euler angles in radians about x, y and z.
 */
public class Rotation
{
	private final float mX;
	private final float mY;
	private final float mZ;

	public Rotation(float x, float y, float z)
	{
		mX = x;
		mY = y;
		mZ = z;
	}

	public Vector3d getEulerAngleRadians()
	{
		return new Vector3d(mX, mY, mZ);
	}

	@Override
	public String toString()
	{
		return "(" + mX + ", " + mY + ", " + mZ + ")";
	}
}
