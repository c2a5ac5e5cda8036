/*
 * Lets implementers answer a single yes/no shouldDestroy query.
 */
package se.dravedex.hammarby;

public interface NZChildDestroyListener {
	public boolean shouldDestroy();
}
