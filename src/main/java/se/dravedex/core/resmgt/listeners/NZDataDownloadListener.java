package se.dravedex.core.resmgt.listeners;

import java.nio.ByteBuffer;

/**
 * Extended resource download listener interface.
 * This listener provides capabilities for accessing downloaded data chunks
 * as soon as they became available.
 */
public interface NZDataDownloadListener extends NZResourceDownloadListener {

   /**
    * Called when data packet is ready
    * @param data Downloaded data
    */
   void onPacketReceived(ByteBuffer data);
   
}
