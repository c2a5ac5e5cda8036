package se.dravedex.core.resmgt.listeners;

import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Resource download listener interface.
 * Classes that want to be notified when resource download is finished or failed
 * should implement this interface.
 */
public interface NZResourceDownloadListener {

   /**
    * Called when download finished
    * @param resourceURL Resource URL
    * @param resource Downloaded resource data
    */
   void onDownloadFinish(URL resourceURL, ByteBuffer resource);

   /**
    * Called in case if download failed.
    * @param exception Exception that caused download failure
    */
   void onDownloadFailure(Exception exception);

}
