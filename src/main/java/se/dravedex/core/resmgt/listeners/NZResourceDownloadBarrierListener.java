package se.dravedex.core.resmgt.listeners;

/**
 * Resource download barrier listener.
 * This listener will be notified when all downloads in certain barrier done.
 * 
 */
public interface NZResourceDownloadBarrierListener {
   
   /**
    * Called when barrier reached
    * @param barrier Barrier that has been reached
    */
   void barrierReached(NZResourceDownloadBarrier barrier);

}
