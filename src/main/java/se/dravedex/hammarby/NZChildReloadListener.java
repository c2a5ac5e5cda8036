/*
 * Declares a single reloadView hook for implementing classes.
 */
package se.dravedex.hammarby;

public interface NZChildReloadListener {
	public void reloadView();
}
