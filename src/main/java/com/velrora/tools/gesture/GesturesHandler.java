package com.velrora.tools.gesture;

import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDK;
import com.velrora.sdk.jni.Rotation;
import com.velrora.sdk.jni.Vector2d;
import com.velrora.sdk.jni.Vector3d;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * Handles gestures of a list of 3D objects. Objects can be either be selected using
 * a single touch or all objects can be selected at once if touch selection is disabled.
 * Selected objects are rotated, translated and scaled using touch gestures.
 * </p>
 * 
 */
public final class GesturesHandler implements View.OnTouchListener
{
	/**
	 * The gesture flags are separate bits, so they can be combined with | and tested with &.
	 * GESTURE_ALL is 1 | 2 | 4 = 7.
	 */
	public static final int GESTURE_DRAG = 1;
	public static final int GESTURE_ROTATE = 2;
	public static final int GESTURE_PINCH = 4;
	public static final int GESTURE_ALL = GESTURE_DRAG | GESTURE_ROTATE | GESTURE_PINCH;

	/**
	 * Objects handled by the gestures
	 */
	private ArrayList<GestureObject> mObjects = new ArrayList<GestureObject>();

	/**
	 * This is true only while a two-finger gesture runs. It is set when a second pointer lands
	 * more than 10 pixels from the first, and cleared on any pointer up.
	 */
	private boolean mPointerDown;
	/**
	 * These hold the finger spacing and the angle in radians taken when the two-finger gesture
	 * started. Move events scale and rotate relative to these values.
	 */
	private float mDistance;
	private double mRotation;

	private IVelroraSDK mMobileSDK;
	private int mGesturesEnabled;
	private boolean mSelectionEnabled;
	private char mRotationAxis;

	/**
	 * Encapsulates the velrora SDK geometry object and adds selection information
	 */
	private final class GestureObject
	{
		private IGeometry mGeometry;
		private int mGroup;

		private boolean mSelected;
		private boolean mSelectionEnabled;
		/**
		 * This is the offset from the geometry's translation to the touched 3D point. Keeping it
		 * means a drag moves the object without it jumping under the finger.
		 */
		private float mReferenceOffsetX;
		private float mReferenceOffsetY;
		private float mReferenceOffsetZ;
		/**
		 * Rotation and scale are saved at selection time, so each gesture is applied to these
		 * values instead of adding up across move events.
		 */
		private Rotation mReferenceRotation;
		private Vector3d mReferenceScale;

		public GestureObject(IGeometry geometry, int group, boolean selectionEnabled)
		{
			mGeometry = geometry;
			mGroup = group;
			mSelectionEnabled = selectionEnabled;
			VelroraDebug.log("GestureObject: " + geometry);

			reset();
		}

		/**
		 * The object is selected only if its own selection flag is on and the hit test at (x, y)
		 * returns this same geometry. When the flag is off, this returns false and leaves the
		 * state unchanged.
		 */
		public synchronized boolean select(IVelroraSDK velroraSDK, int x, int y)
		{
			if (mSelectionEnabled)
			{
				// Check whether we actually clicked on the 3D Object
				IGeometry geometry = velroraSDK.getGeometryFromScreenCoordinates(x, y, true);

				// A miss here also clears any earlier selection of this object.
				mSelected = mGeometry.equals(geometry);
				VelroraDebug.log("Geometry selected: " + mSelected);

				if (mSelected)
					setSelected(velroraSDK, x, y);

				return mSelected;
			}
			
			return false;
		}
		
		/**
		 * This captures the reference state for drag, rotate and pinch. Every object in a group
		 * calls it with the same touch point.
		 */
		public synchronized void setSelected(IVelroraSDK velroraSDK, int x, int y)
		{
			Vector3d referenceOffset = mGeometry.getTranslation();
			Vector3d referencePosition = velroraSDK.get3DPositionFromScreenCoordinates(
					mGeometry.getCoordinateSystemID(),
					new Vector2d(x, y));

			/*
			 * Get offset between geometry's translation and touch point, since we don't want the geometry to jump
			 * directly to the finger position but keep it's relative position to the finger.
			 */
			mReferenceOffsetX = referencePosition.getX() - referenceOffset.getX();
			mReferenceOffsetY = referencePosition.getY() - referenceOffset.getY();
			mReferenceOffsetZ = referencePosition.getZ() - referenceOffset.getZ();

			// Store current rotation and scale... we need that for relative multi touch gestures
			mReferenceRotation = mGeometry.getRotation();
			mReferenceScale = mGeometry.getScale();

			mSelected = true;
		}

		public synchronized void reset()
		{
			mSelected = false;
		}

		public synchronized boolean isSelected()
		{
			return mSelected;
		}

		public int getGroup()
		{
			return mGroup;
		}

		
		
		public void setTranslationfromScreen(IVelroraSDK velroraSDK, int x, int y)
		{
			if (isSelected())
			{
				Vector3d position = mMobileSDK.get3DPositionFromScreenCoordinates(
						mGeometry.getCoordinateSystemID(),
						new Vector2d(x, y));

				// Remove the initial offset
				position.setX(position.getX() - mReferenceOffsetX);
				position.setY(position.getY() - mReferenceOffsetY);
				position.setZ(position.getZ() - mReferenceOffsetZ);

				mGeometry.setTranslation(position);
			}
		}

		public void setRotation(float rotation, char axis)
		{
			if (isSelected())
			{
				// Restoring the reference rotation first means the relative call that follows
				// gives reference plus the gesture angle, so repeated move events don't compound.
				// Only the axis named by axis, in either case, gets the negated angle. Any other
				// character gives a zero rotation.
				mGeometry.setRotation(mReferenceRotation);
				// Create rotation relative to initial rotation
				mGeometry.setRotation(new Rotation((axis == 'x' || axis == 'X') ? -rotation : 0,
						(axis == 'y' || axis == 'Y') ? -rotation : 0,
						(axis == 'z' || axis == 'Z') ? -rotation : 0), true);
			}
		}

		/**
		 * The factor multiplies the scale saved at selection. For example, a reference of 2 and a
		 * pinch factor of 1.5 give 3 on each axis.
		 */
		public void setScale(float scale)
		{
			if (isSelected())
			{
				mGeometry.setScale(new Vector3d(mReferenceScale.getX() * scale, mReferenceScale.getY() * scale,
						mReferenceScale.getZ() * scale));
			}
		}
	}

	/**
	 * This is the Euclidean distance. Called as (dx, dy, 0, 0) it gives the length of the vector
	 * between two pointers; dx 6 and dy 8 give 10.
	 */
	final static float distanceBetween(float x1, float y1, float x2, float y2)
	{
		final float dx = x1 - x2;
		final float dy = y1 - y2;
		return FloatMath.sqrt(dx * dx + dy * dy);
	}

	/**
	 * By default all gestures are on, touch selection is on, and rotation is about z.
	 */
	public GesturesHandler(IVelroraSDK velroraSDK)
	{
		mMobileSDK = velroraSDK;
		mGesturesEnabled = GESTURE_ALL;
		mSelectionEnabled = true;
		mRotationAxis = 'z';

		reset();
	}

	/**
	 * Removes all objects and resets multi touch parameters
	 */
	public void reset()
	{
		// This drops every registered geometry, not only the gesture state.
		mObjects.clear();
		mPointerDown = false;
		mDistance = 0;
		mRotation = 0;
	}

	/**
	 * Enable a list of gestures.
	 * 
	 * @param gestures
	 *            list of gestures to be enabled e.g. {@link #GESTURE_DRAG} | {@link #GESTURE_PINCH} |
	 *            {@link #GESTURE_ROTATE}
	 */
	public void enableGestures(int gestures)
	{
		mGesturesEnabled = gestures;
	}

	/**
	 * En/Disable touch selection of objects.
	 * If touch selection is disabled all objects are always selected.
	 * If touch selection is enabled only the touched object gets selected.
	 * 
	 * @param enable New touch selection setting
	 */
	public void enableSelection(boolean enable)
	{
		mSelectionEnabled = enable;
	}

	/**
	 * Sets the axis around which objects are rotated
	 * @param rotationAxis Axis around which to rotate (x, y or z)
	 */
	public void setRotationAxis(char rotationAxis)
	{
		mRotationAxis = rotationAxis;
	}
	
	/**
	 * Objects that share a group number are selected together when any one of them is hit.
	 */
	public void addObject(IGeometry geometry, int group, boolean selectable)
	{
		mObjects.add(new GestureObject(geometry, group, selectable));
	}

	private void selectAllObjects(int group, int x, int y)
	{
		VelroraDebug.log("Selecting all objects in group: " + group);
		for (Iterator<GestureObject> itr = mObjects.iterator(); itr.hasNext();)
		{
			GestureObject obj = itr.next();
			if (obj.getGroup() == group)
				obj.setSelected(mMobileSDK, x, y);
		}
	}
	
	private void selectAllObjects(int x, int y)
	{
		VelroraDebug.log("Selecting all objects...");
		for (Iterator<GestureObject> itr = mObjects.iterator(); itr.hasNext();)
		{
			GestureObject obj = itr.next();
			obj.setSelected(mMobileSDK, x, y);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		// With selection enabled, the first object hit, in insertion order, selects its whole
		// group and later objects are not tested. With selection off, every object is selected.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (mSelectionEnabled)
			{
				boolean selectedOne = false;
				for (Iterator<GestureObject> itr = mObjects.iterator(); itr.hasNext() && !selectedOne;)
				{
					final GestureObject obj = itr.next();
					selectedOne = obj.select(mMobileSDK, x, y);

					if (selectedOne)
						selectAllObjects(obj.getGroup(), x, y);
				}
			}
			else
			{
				selectAllObjects(x, y);
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Lifting the last finger deselects everything, so moves change nothing until the next
			// down.
			for (Iterator<GestureObject> itr = mObjects.iterator(); itr.hasNext();)
				itr.next().reset();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Two-finger moves rotate or scale; one-finger moves drag.
			if (mPointerDown)
			{
				// This is the vector from pointer 1 to pointer 0. Its angle and length are
				// compared with the values stored at gesture start.
				final float x1 = event.getX(0) - event.getX(1);
				final float y1 = event.getY(0) - event.getY(1);

				// Check for rotation gesture first
				boolean rotationDetected = false;
				if ((mGesturesEnabled & GESTURE_ROTATE) == GESTURE_ROTATE)
				{
					double deltaRotation = Math.atan2(y1, x1) - mRotation;
					VelroraDebug.log(Log.DEBUG, "Rotation: " + Math.toDegrees(deltaRotation));

					// When pinch is also enabled, rotation needs at least 10 degrees of change
					// from the start angle, so a pinch is not taken as a turn. With rotation
					// alone, any change counts.
					rotationDetected = true;

					// If enabled require a specific threshold on rotation until rotation is recognized
					if ((mGesturesEnabled & GESTURE_PINCH) == GESTURE_PINCH)
						rotationDetected = Math.abs(deltaRotation) >= Math.toRadians(10);

					// Apply rotation to all objects.
					if (rotationDetected)
					{
						for (Iterator<GestureObject> itr = mObjects.iterator(); itr.hasNext();)
							itr.next().setRotation((float) deltaRotation, mRotationAxis);
					}
				}

				// If rotation wasn't detected check for scaling gesture
				if (!rotationDetected)
				{
					if ((mGesturesEnabled & GESTURE_PINCH) == GESTURE_PINCH)
					{
						final float currentDistance = distanceBetween(x1, y1, 0, 0);
						// Finger spacing of 10 pixels or less is ignored. Scale is current over
						// start spacing; for example, 200 at the start and 300 now give 1.5.
						if (currentDistance > 10f)
						{
							float scale = currentDistance / mDistance;

							// Apply scale to all objects.
							for (Iterator<GestureObject> itr = mObjects.iterator(); itr.hasNext();)
								itr.next().setScale(scale);
						}
					}
				}
			}
			else
			{
				if ((mGesturesEnabled & GESTURE_DRAG) == GESTURE_DRAG)
				{
					for (Iterator<GestureObject> itr = mObjects.iterator(); itr.hasNext();)
						itr.next().setTranslationfromScreen(mMobileSDK, x, y);
				}
			}
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
		{
			// Only reaching exactly two pointers starts a gesture, so a third pointer is ignored.
			if (!mPointerDown && event.getPointerCount() == 2)
			{
				VelroraDebug.log(Log.DEBUG, "Pointer 2 down");
				if ((mGesturesEnabled & GESTURE_PINCH) == GESTURE_PINCH ||
					(mGesturesEnabled & GESTURE_ROTATE) == GESTURE_ROTATE)
				{
					final float x1 = event.getX(0) - event.getX(1);
					final float y1 = event.getY(0) - event.getY(1);
					float currentDistance = distanceBetween(x1, y1, 0, 0);

					// Start gesture if the pinch is big enough
					if (currentDistance > 10)
					{
						mDistance = currentDistance;
						mRotation = Math.atan2(y1, x1);
						mPointerDown = true;
					}
				}
			}
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
		{
			VelroraDebug.log(Log.DEBUG, "Pointer 2 up");
			// Any pointer up ends the two-finger gesture. Further single-pointer moves drag the
			// still-selected objects.
			mPointerDown = false;
		}

		// The event is always consumed, so the view keeps getting the rest of the touch sequence.
		return true;
	}
}
