// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * A loaded model or movie plane. Nothing is drawn: it keeps what is set on it and gives it back.
 * Setters store copies and getters return copies, so callers can change the vectors they hold.
 */
public class IGeometry
{
	private final String mFilePath;
	private Vector3d mTranslation = new Vector3d(0, 0, 0);
	private LLACoordinate mTranslationLLA;
	private Vector3d mScale = new Vector3d(1, 1, 1);
	private Rotation mRotation = new Rotation(0, 0, 0);
	private boolean mVisible = true;
	private boolean mOcclusionMode;
	private int mCoordinateSystemID = 1;
	private boolean mMoviePlaying;
	private boolean mMovieLooping;

	IGeometry(String filePath)
	{
		mFilePath = filePath;
	}

	public static long getCPtr(IGeometry obj)
	{
		return 0;
	}

	public String getFilePath()
	{
		return mFilePath;
	}

	public synchronized Vector3d getTranslation()
	{
		return copy(mTranslation);
	}

	/**
	 * Offset from the coordinate system's origin (or from the LLA position when one is set).
	 */
	public synchronized void setTranslation(Vector3d translation)
	{
		mTranslation = copy(translation);
	}

	/**
	 * Null until setTranslationLLA is called.
	 */
	public synchronized LLACoordinate getTranslationLLA()
	{
		return mTranslationLLA;
	}

	public synchronized void setTranslationLLA(LLACoordinate translation)
	{
		mTranslationLLA = translation;
	}

	public synchronized Vector3d getScale()
	{
		return copy(mScale);
	}

	public synchronized void setScale(Vector3d scale)
	{
		mScale = copy(scale);
	}

	public synchronized Rotation getRotation()
	{
		return mRotation;
	}

	public synchronized void setRotation(Rotation rotation)
	{
		setRotation(rotation, false);
	}

	/**
	 * A relative rotation adds its angles to the current ones, which is exact for turns about one
	 * axis (as GesturesHandler makes).
	 */
	public synchronized void setRotation(Rotation rotation, boolean relative)
	{
		if (!relative)
		{
			mRotation = rotation;
			return;
		}
		Vector3d current = mRotation.getEulerAngleRadians();
		Vector3d delta = rotation.getEulerAngleRadians();
		mRotation = new Rotation(current.getX() + delta.getX(), current.getY() + delta.getY(),
				current.getZ() + delta.getZ());
	}

	public synchronized boolean isVisible()
	{
		return mVisible;
	}

	public synchronized void setVisible(boolean visible)
	{
		mVisible = visible;
	}

	public synchronized void setOcclusionMode(boolean occlusionMode)
	{
		mOcclusionMode = occlusionMode;
	}

	/**
	 * 1 unless set: the coordinate system the geometry is drawn in when that one is tracked.
	 */
	public synchronized int getCoordinateSystemID()
	{
		return mCoordinateSystemID;
	}

	public synchronized void setCoordinateSystemID(int coordinateSystemID)
	{
		mCoordinateSystemID = coordinateSystemID;
	}

	public synchronized void startMovieTexture(boolean loop)
	{
		mMoviePlaying = true;
		mMovieLooping = loop;
	}

	public synchronized void pauseMovieTexture()
	{
		mMoviePlaying = false;
	}

	public synchronized void stopMovieTexture()
	{
		mMoviePlaying = false;
	}

	public synchronized boolean isMovieTexturePlaying()
	{
		return mMoviePlaying;
	}

	private static Vector3d copy(Vector3d v)
	{
		return new Vector3d(v.getX(), v.getY(), v.getZ());
	}
}
