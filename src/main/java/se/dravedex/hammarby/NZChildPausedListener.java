/*
 * Declares a single pauseView hook for implementing classes.
 */
package se.dravedex.hammarby;

public interface NZChildPausedListener {
	public void pauseView();
}
