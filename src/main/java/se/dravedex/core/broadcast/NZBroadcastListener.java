/*
 * Callback type for NZBroadcastCenter: receives each named broadcast and its sender.
 */
package se.dravedex.core.broadcast;

public interface NZBroadcastListener {
	public void broadcastReceived (String broadcastName, Object broadcaster);
}
