package se.dravedex.core.broadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * A simple class that allows you to create a broadcast event to which any 
 * object may listen. An observer may set up a broadcast listener, which is 
 * fired when an event is broadcast with the desired name. The NZBroadcastCenter
 * also allows you to unregister a listener to a specific kind of event.  
 */
public class NZBroadcastCenter {
	/**
	 * Keyed by event name; each set is a CopyOnWriteArraySet, so a listener is held at most once
	 * per name and the set can change while a broadcast copies it.
	 */
	private ConcurrentMap<String, Set<NZBroadcastListener>> m_listeners;
	private ExecutorService m_broadcastExecutorService;
	private static NZBroadcastCenter sm_broadcastCenter;
	
	/**
	 * Lazily creates the shared center; the null check is not synchronized, so the first call
	 * should happen on one thread. After close() the next call builds a fresh center with no
	 * listeners.
	 */
	public static NZBroadcastCenter defaultCenter () {
		if (sm_broadcastCenter == null) {
			sm_broadcastCenter = new NZBroadcastCenter();
		}
		
		return sm_broadcastCenter;
	}
	
	private NZBroadcastCenter () {
		m_listeners = new ConcurrentHashMap<String, Set <NZBroadcastListener>> ();
		// At most five listener callbacks run at once; further ones queue on the pool.
		m_broadcastExecutorService = Executors.newFixedThreadPool(5);
	}
	
	/* 
	 * Register a broadcast listener for a specific type of event.
	 * @param broadcast - the name of the event. 
	 * @param listener - the listener. 
	 */
	public void registerListener (String broadcast, NZBroadcastListener listener) {
		if (m_listeners.containsKey(broadcast)) {			
			Set <NZBroadcastListener> listenerSetForKey = m_listeners.get(broadcast);
			listenerSetForKey.add(listener);
		} else {
			Set <NZBroadcastListener> listenerSetForKey = new CopyOnWriteArraySet <NZBroadcastListener> ();
			listenerSetForKey.add(listener);
			// a set that another thread put first for a new name is kept, and takes this listener
			Set <NZBroadcastListener> putFirst = m_listeners.putIfAbsent(broadcast, listenerSetForKey);
			if (putFirst != null) {
				putFirst.add(listener);
			}
		}
	}
	
	/* 
	 * Unregister a broadcast listener for a specific type of event.
	 * @param broadcast - the name of the event. 
	 * @param listener - the listener. 
	 */
	public void unregisterListener (String broadcast, NZBroadcastListener listener) {
		// An unknown event name is ignored, as is a listener that was never registered.
		if (m_listeners.containsKey(broadcast)) {
			Set <NZBroadcastListener> listenerSetForKey = m_listeners.get(broadcast);
			listenerSetForKey.remove(listener);
		} else {
			return;
		}
	}
	
	/* 
	 * Broadcast an event with a specified name. 
	 * @param broadcast - the name of the event. 
	 * @param broadcaster - the object that starts the broadcast. 
	 */
	public void broadcast (final String broadcast, final Object broadcaster) {
		if (m_listeners.containsKey(broadcast)) {
			// Copies the listeners first so registering or unregistering during delivery does not
			// change who receives this event.
			List <NZBroadcastListener> listenerListForKey = new ArrayList<NZBroadcastListener> (m_listeners.get(broadcast));
			
			for (final NZBroadcastListener listener : listenerListForKey) {
				// Each listener runs on a pool thread, so broadcast returns before any listener is
				// called and listeners may run in any order or concurrently. Broadcasting after
				// close() fails because the map is null.
				m_broadcastExecutorService.submit(new Runnable () {
					@Override
					public void run() {
						listener.broadcastReceived(broadcast, broadcaster);
					}
				});
			}
		} else {
			return;
		}
	}
	
	/*
	 * Release references and free allocated resources.
	 * Should be called during the termination of the app.
	 */
	public static void close () {
		if (sm_broadcastCenter != null) {			
			// Interrupts running callbacks and drops queued ones that have not started.
			sm_broadcastCenter.m_broadcastExecutorService.shutdownNow();
			
			sm_broadcastCenter.m_broadcastExecutorService = null;
			sm_broadcastCenter.m_listeners = null;
			
			sm_broadcastCenter = null;
		}
	}
}
