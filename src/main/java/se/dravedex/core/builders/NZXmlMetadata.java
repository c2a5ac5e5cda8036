/*
 * Base for parsed XML metadata that tracks essential resources: registering one records its URL
 * and queues its download right away, so NZAppBuilder can later put the recorded URLs behind a
 * download barrier.
 */
package se.dravedex.core.builders;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;

public abstract class NZXmlMetadata {
	private List <URL> m_essentialResourcesList;
	
	/**
	 * Queues the download with a listener that ignores both outcomes; the list stays null until
	 * the first call.
	 */
	protected void registerEssentialResource (URL resourceURL) {
		if (m_essentialResourcesList == null) {
			m_essentialResourcesList = new ArrayList<URL> ();
		}
		
		m_essentialResourcesList.add(resourceURL);
		
		NZResourceDownloadManager manager = NZResourceDownloadManager.manager();
		manager.enqueueDownload(resourceURL, new NZResourceDownloadListener () {
			public void onDownloadFinish(URL resourceURL, ByteBuffer resource) { }
			public void onDownloadFailure(Exception e) { }									
		});
	}
	
	public List <URL> getEssentialResourcesList () {
		return m_essentialResourcesList;
	}

	public abstract String getID();
}
