package se.dravedex.core.resmgt.listeners;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.utils.NZUtils;

/**
 * Resource download barrier. The barrier will be reached when all requested 
 * downloads will either succeed or fail.
 * 
 */
public class NZResourceDownloadBarrier implements NZResourceDownloadListener {

   /** Resources list */
   private List<URL> m_resourcesList;
   /** Success downloads count */
   private int m_downloadedCount;
   /** Number of failed downloads */
   private int m_failedCount;
   /** Barrier listeners */
   private List<NZResourceDownloadBarrierListener> m_listeners;
   
   /**
    * Default constructor
    */
   public NZResourceDownloadBarrier() {
      // Resources are added with addResource before startDownloads; the barrier's target count is
      // the size of this list when each callback arrives.
      m_resourcesList = new ArrayList<URL>();
      m_listeners = new ArrayList<NZResourceDownloadBarrierListener>();
   }
   
   /**
    * Start all downloads in barrier
    * Note that if a download has been failed or finished, then the download
    * will be scheduled again
    */
   public void startDownloads() {
      // Counters start again, so only this run's results count toward the barrier. The barrier is
      // not locked while enqueueing: a download being notified holds its request and waits for
      // this barrier, while joining that download waits for the request.
      synchronized(this) {
         m_downloadedCount = 0;
         m_failedCount = 0;
      }
      for(URL resourceURL : m_resourcesList) {
         NZResourceDownloadManager.manager().enqueueDownload(resourceURL, this);
      }
   }
   
   /**
    * Add resource to barrier
    * @param resourceURL Resource URL to add 
    */
   public synchronized void addResource(URL resourceURL) {
      m_resourcesList.add(resourceURL);
   }
   
   /**
    * Get number of resources in the barrier
    * @return number of resources in the barrier
    */
   public synchronized int getResourceCount() {
      return m_resourcesList.size();
   }
   
   /**
    * Get number of downloaded resources
    * @return number of downloaded resources
    */
   public synchronized int getDownloadedCount() {
      return m_downloadedCount;
   }
   
   /**
    * Get number of failed downloads
    * @return number of failed downloads
    */
   public synchronized int getFailedCount() {
      return m_failedCount;
   }
   
   /**
    * Add listener
    * @param listener Barrier listener
    */
   public void addListener(NZResourceDownloadBarrierListener listener) {
      m_listeners.add(listener);
   }
   
   /**
    * Notify all listeners of barrier stopped event
    */
   private void notifyAllListeners() {
      for(NZResourceDownloadBarrierListener listener : m_listeners) {
         listener.barrierReached(this);
      }
   }

   @Override
   public void onDownloadFinish(URL resourceURL, ByteBuffer resource) {
      synchronized(this) {
         NZUtils.log(String.format("Barrier reached for URL: %s", resourceURL.toString()));
         m_downloadedCount++;
         // Uses >= rather than ==, so every callback after the target is met notifies the
         // listeners again. With no resources added, no callback arrives and nothing is notified.
         if(m_downloadedCount + m_failedCount >= m_resourcesList.size()) {
            // Listeners are called while the lock on this barrier is held.
            notifyAllListeners();
         }
      }
   }

   @Override
   public void onDownloadFailure(Exception exception) {
      // Printed before taking the lock so the output does not hold it. A failure carries no URL,
      // so only the count changes.
      exception.printStackTrace();      
      synchronized(this) {
         m_failedCount++;
         if(m_downloadedCount + m_failedCount >= m_resourcesList.size()) {
            notifyAllListeners();
         }
      }
   }
}
