/*
 * Drives the gesture handler with MotionEvents built here and checks how the geometries registered
 * with it are translated, rotated and scaled. Each test loads geometries from empty temporary
 * files through one SDK object and registers them with a group number. It then feeds events
 * through touch, which makes one pointer per x, y pair. With selection off, a gesture moves every
 * registered geometry; with selection on, only the hit geometry and those sharing its group number
 * move.
 */
package com.velrora.tools.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDK;
import com.velrora.sdk.jni.Vector3d;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GesturesHandlerTest {

	private final IVelroraSDK m_sdk = new IVelroraSDK(null);
	private GesturesHandler m_handler;

	@Test
	public void withSelectionOffGesturesMoveRotateAndScaleAllGeometries() throws Exception {
		IGeometry a = load(), b = load();
		m_handler = new GesturesHandler(m_sdk);
		m_handler.enableSelection(false);
		// Rotation is about x, so the quarter turn below shows up in the x Euler angle while z
		// stays 0.
		m_handler.setRotationAxis('x');
		m_handler.addObject(a, 1, true);
		m_handler.addObject(b, 2, true);

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A one-finger drag of (30, 50) pixels moves both geometries by exactly (30, 50), so
		// pixels map one to one onto translation here.
		touch(MotionEvent.ACTION_MOVE, 130, 150);
		assertPosition(a, 30, 50);
		assertPosition(b, 30, 50);

		// Second finger 100 px right of the first, then turned a quarter about the first
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 100, 100);
		// The vector between the pointers goes from (200,100)-(100,100) = (100, 0) to
		// (100,200)-(100,100) = (0, 100). That is a 90 degree turn at the same distance of 100,
		// asserted as -π/2 about x.
		touch(MotionEvent.ACTION_MOVE, 100, 200, 100, 100);
		for (IGeometry g : new IGeometry[] { a, b }) {
			Vector3d angles = g.getRotation().getEulerAngleRadians();
			assertEquals(-Math.PI / 2, angles.getX(), 1e-5);
			assertEquals(0, angles.getZ(), 1e-5);
		}
		// Back to the start angle, twice as far apart: pinch
		touch(MotionEvent.ACTION_MOVE, 300, 100, 100, 100);
		// The distance is now 200 against the starting 100 at angle 0 again, so the scale doubles
		// to 2; x is checked on one geometry and z on the other.
		assertEquals(2, a.getScale().getX(), 1e-5);
		assertEquals(2, b.getScale().getZ(), 1e-5);

		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 100, 100, 100);
		touch(MotionEvent.ACTION_UP, 300, 100);
		// With both fingers up, a move with no down before it must leave the translation where the
		// first drag put it.
		touch(MotionEvent.ACTION_MOVE, 500, 500);
		assertPosition(a, 30, 50);
	}

	@Test
	public void withSelectionOnOnlyTheTouchedGeometryAndItsGroupMove() throws Exception {
		IGeometry a = load(), c = load(), b = load();
		m_handler = new GesturesHandler(m_sdk);
		m_handler.addObject(a, 1, true);
		m_handler.addObject(c, 2, true);
		m_handler.addObject(b, 2, true);
		m_sdk.setTrackingConfiguration(b.getFilePath());

		// Target out of view: nothing is hit, nothing moves
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 110, 110);
		touch(MotionEvent.ACTION_UP, 110, 110);
		assertPosition(b, 0, 0);

		// The stand-in hits the last loaded geometry: b, and c of its group move, a stays
		m_sdk.setTargetInView(true);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 110, 120);
		// b and c share group 2, so c follows b's drag of (10, 20), while a, in group 1, stays at
		// the origin.
		assertPosition(b, 10, 20);
		assertPosition(c, 10, 20);
		assertPosition(a, 0, 0);
	}

	/**
	 * createGeometry needs a real path; an empty temporary file is enough, and it is deleted when
	 * the JVM exits.
	 */
	private IGeometry load() throws Exception {
		File file = File.createTempFile("geometry", ".obj");
		file.deleteOnExit();
		return m_sdk.createGeometry(file.getPath());
	}

	/**
	 * Coordinates come in x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on in
	 * order; the integer division drops an odd trailing value.
	 */
	private void touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times, meta state, button and edge flags are 0, and x and y precision are
		// 1; the handler gets no view.
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		m_handler.onTouch(null, event);
		// Returns the event to MotionEvent's pool once the handler is done with it.
		event.recycle();
	}

	/**
	 * Only x and y of the translation are checked; z is ignored.
	 */
	private static void assertPosition(IGeometry geometry, float x, float y) {
		assertEquals(x, geometry.getTranslation().getX(), 1e-5);
		assertEquals(y, geometry.getTranslation().getY(), 1e-5);
	}
}
