/*
 * Lets implementers react to a new primary orientation value.
 */
package se.dravedex.hammarby;

public interface NZChildOrientationListener {
	public void refreshOrientation(int primaryOrientation);
}
