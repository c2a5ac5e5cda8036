/*
 * Single refresh hook, which NZChildActivity implements as a no-op.
 */
package se.dravedex.hammarby;

public interface NZChildFramework {
	public void refreshView();
}
