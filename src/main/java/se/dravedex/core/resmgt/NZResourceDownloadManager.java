/*
 * Downloads resources on a fixed pool of five worker threads, keeping one request entry per URL so
 * that a caller asking for a URL already being fetched is added as a listener to the running
 * download instead of starting another. enqueueDownload first tries the resource cache and answers
 * from it on the caller's thread; otherwise it, like enqueueDataDownload, creates a
 * DownloadRequestData, submits a DownloadOperation and stores its future. The worker streams the
 * body into a growing buffer, optionally reports each chunk, hands the full buffer to every
 * listener, then stores it in the volatile cache and, unless caching is disabled, the persistent
 * one. The map of entries is guarded by the manager's monitor, and each entry's listener list by
 * the entry's own monitor.
 */
package se.dravedex.core.resmgt;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import se.dravedex.core.resmgt.listeners.NZDataDownloadListener;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.utils.NZUtils;

public class NZResourceDownloadManager {

    /**
	 * Constants
	 */
	private static final int DOWNLOAD_CHUNK_SIZE = 1024*10;
	
	/**
	 * Public constants
	 */
	public static final int DOWNLOAD_NON_ESSENTIAL = 1;
	/**
	 * Option bits are powers of two, so they combine with | and are tested with &;
	 * enqueueDataDownload passes 2 | 4 = 6, which skips the cache lookup and the persistent store
	 * and turns on per-chunk reporting.
	 */
	public static final int DOWNLOAD_NO_CACHE = 2;
	public static final int DOWNLOAD_REPORT_PARTIAL_DATA = 4;
	public static final int DOWNLOAD_NO_FULL_DATA_ACCUMULATION = 8;

    /**
	 * Singleton instance
	 */
	private static NZResourceDownloadManager sm_manager;
	
	/**
	 * Member fields
	 */
	private ExecutorService m_downloadQueue;
	/**
	 * One entry per URL while a request for it is pending; the enqueue methods add entries, and
	 * the worker's finally block or removeDataDownload removes them.
	 */
	private Map<URL, DownloadRequestData> m_downloadRequestData;
	/**
	 * Volatile because setParsingDone may run on a different thread from the enqueue calls; until
	 * it is set, each network download started by enqueueDownload is marked essential.
	 */
	private volatile boolean m_isParsingDone;

	/**
	 * Constructors
	 */
	public static NZResourceDownloadManager manager() {
		// Created lazily on first call; close() discards the instance, so the next call builds a
		// new pool and map.
		if (sm_manager == null) {
			sm_manager = new NZResourceDownloadManager();
		}
		return sm_manager;
	}
	
	public static void close() {
		if (sm_manager != null) {
			// Running workers are interrupted and queued operations never start.
			sm_manager.m_downloadQueue.shutdownNow();
			sm_manager.m_downloadQueue = null;
			sm_manager.m_downloadRequestData = null;
			sm_manager = null;
		}
	}
	
	private NZResourceDownloadManager() {
		NZUtils.log("Creating resource download manager...");
		// At most five downloads run at once; later submissions wait in the executor's queue.
		m_downloadQueue = Executors.newFixedThreadPool(5);
		m_downloadRequestData = new HashMap<URL, DownloadRequestData>();
	}
	
	/**
	 * Download logic
	 */
	public void setParsingDone() {
		this.m_isParsingDone = true;
	}
	
	public synchronized Future<?> enqueueDataDownload(
		URL dataURL, NZDataDownloadListener handler) {
		
		NZUtils.log(String.format(
			"Enqueueing data download for url: %s", dataURL));
		Future<?> future = null;
		
		DownloadRequestData downloadRequestData = m_downloadRequestData.get(dataURL);
		
		// A data download joins an entry only while it is downloading, read under the lock the
		// worker notifies under; a finished entry that is still mapped gets replaced by a new
		// request.
		boolean joined = false;
		if (downloadRequestData != null) {
			synchronized (downloadRequestData) {
				joined = downloadRequestData.getIsDownloading();
				if (joined) {
					downloadRequestData.addDownloadHandler(handler);
					future = downloadRequestData.getFuture();
				}
			}
		}
		if (!joined) {
			downloadRequestData = new DownloadRequestData(
				dataURL, handler, 
				DOWNLOAD_NO_CACHE | DOWNLOAD_REPORT_PARTIAL_DATA);
			m_downloadRequestData.put(dataURL, downloadRequestData);
			// The future is stored before the manager lock is released, so joiners and
			// removeDataDownload, which read it only under that lock, never see it null for a
			// submitted entry.
			future = m_downloadQueue.submit(new DownloadOperation(
					downloadRequestData));
			downloadRequestData.setFuture(future);
		}
		
		return future;
	}
	
	public Future<?> enqueueDownload(
			URL resourceURL, NZResourceDownloadListener handler) {
		return enqueueDownload(resourceURL, handler, 0);
	}
	
	public synchronized Future<?> enqueueDownload(
			URL resourceURL, 
			NZResourceDownloadListener handler, 
			int options) {
		
		NZUtils.log(String.format(
			"Enqueueing download for resource: %s", 
			resourceURL.toString()));
		Future<?> future = null;
		
		NZResourceCache cache = NZResourceCache.cache();
		try {
			if ((options & DOWNLOAD_NO_CACHE) != 0) {
				throw new Exception();
			}
			// Any exception from the lookup, including the not-found exception from the persistent
			// cache and the one thrown just above for DOWNLOAD_NO_CACHE, leads to the download
			// branch below.
			ByteBuffer resource = cache.getResource(resourceURL);
			NZUtils.log(String.format(
				"Resource found for url: %s", 
				resourceURL.toString()));
			// On a cache hit the listener runs on the caller's thread before this method returns,
			// nothing is submitted, and the returned future stays null.
			if (handler != null) {
				try {
					handler.onDownloadFinish(resourceURL, resource);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			
			NZUtils.log("Resource not found in cache. Downloading...");

			synchronized (m_downloadRequestData) {

				DownloadRequestData downloadRequestData = m_downloadRequestData.get(resourceURL);

				// Joining is allowed only while a download is in progress; a finished entry that
				// is still mapped gets replaced by a new request. The flag is read under the lock
				// the worker notifies under, so a handler joins before the notification or not at
				// all.
				boolean joined = false;
				if (downloadRequestData != null) {
					synchronized (downloadRequestData) {
						joined = downloadRequestData.getIsDownloading();
						if (joined) {
							downloadRequestData.addDownloadHandler(handler);
							future = downloadRequestData.getFuture();
						}
					}
				}
				if (!joined) {
					downloadRequestData = new DownloadRequestData(
						resourceURL, handler, options);
					m_downloadRequestData.put(resourceURL, downloadRequestData);
					// The essential flag travels to the persistent cache entry, and that cache's
					// cleaning removes only non-essential entries older than a day.
					if (!m_isParsingDone) {
						downloadRequestData.setIsEssential(true);
					}
					future = m_downloadQueue.submit(new DownloadOperation(
							downloadRequestData));
					downloadRequestData.setFuture(future);
				}
			}
		}
		
		return future;
	}
	
	public synchronized void removeDataDownload(URL url) {
		DownloadRequestData data = m_downloadRequestData.remove(url);
		if (data != null && data.getFuture() != null) {
			// cancel(true) interrupts a running worker, which fails at its next interrupt check
			// and notifies its listeners; the entry is already out of the map, so the worker's
			// remove(url, entry) then does nothing.
			data.getFuture().cancel(true);
		}
	}
	
	/**
	 * Internal classes
	 */
	private class DownloadOperation implements Runnable {

		private DownloadRequestData m_downloadRequestData;
		
		public DownloadOperation(DownloadRequestData downloadRequestData) {
			m_downloadRequestData = downloadRequestData;
		}
		
		@Override
		public void run() {

			NZUtils.log("Starting download operation for URL: " + 
					m_downloadRequestData.getResourceURL().toString());
			
			// The same list object joiners append to, so handlers added after this line are still
			// notified; every loop over it holds the entry's monitor, as addDownloadHandler does.
			List<NZResourceDownloadListener> downloadHandlers = m_downloadRequestData.getDownloadHandlers();
			
			InputStream inputStream = null;
			
			try {
				
				URLConnection connection = m_downloadRequestData.getResourceURL().openConnection();
				inputStream = new BufferedInputStream(connection.getInputStream());
				// One chunk of capacity is enough for the first put, since a read never returns
				// more bytes than the read buffer holds.
				ByteBuffer resourceData = ByteBuffer.allocate(DOWNLOAD_CHUNK_SIZE);
				
				byte[] buffer = new byte[DOWNLOAD_CHUNK_SIZE];
				int readBytes;
				int fileSize = 0;
				
				boolean reportPartialData 
					= downloadHandlers != null && 
					  (m_downloadRequestData.getOptions() & 
					   DOWNLOAD_REPORT_PARTIAL_DATA) != 0;

				while ((readBytes = inputStream.read(buffer)) != -1) {
					
					// Thread.interrupted clears the flag as it reads it; a cancel through the
					// future or shutdownNow is seen here after each read and becomes the failure
					// path.
					if (Thread.interrupted()) {
						throw new Exception("Download operation cancelled.");
					}
					
					// enlarge buffer for the next chunk
					resourceData.put(buffer, 0, readBytes);
					// Capacity stays one chunk past the bytes held, so the next put always fits;
					// e.g. after a first read of 3000 bytes the new buffer holds 3000 with
					// capacity 13240.
					ByteBuffer tempData = ByteBuffer.allocate(
						resourceData.position() + DOWNLOAD_CHUNK_SIZE);
					tempData.put(resourceData.array(), 0, resourceData.position());
					
					// if set to report partial data, report the current packet 
					// received
					if (reportPartialData) {
						// Copied so listeners get exactly this chunk's bytes, apart from the read
						// buffer that the next read overwrites.
						byte[] validBytes = new byte[readBytes];
						for (int i = 0; i < readBytes; i++) {
							validBytes[i] = buffer[i];
						}
						ByteBuffer partialData = ByteBuffer.wrap(validBytes);
						synchronized (m_downloadRequestData) {
							for (NZResourceDownloadListener handler : 
									downloadHandlers) {
								if (Thread.interrupted()) {
									throw new Exception("Download operation cancelled");
								}
								try {
									((NZDataDownloadListener)handler).onPacketReceived(
											partialData);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					resourceData = tempData;
					fileSize += readBytes;
				}
				
				// A stream that ends with no bytes counts as a failure, so listeners get
				// onDownloadFailure rather than an empty buffer.
				if (fileSize == 0) {
					throw new Exception("File is empty.");
				}
				
				// resize the resource data buffer to be equal to the 
				// file size
				ByteBuffer tempData = ByteBuffer.allocate(fileSize);
				// Trims the growth slack: reads of 10240, 10240 and 4520 bytes leave 25000 bytes
				// in capacity 35240, copied here into exactly 25000.
				tempData.put(resourceData.array(), 0, fileSize);
				// its position back at the start, so that listeners can read it
				tempData.flip();
				resourceData = tempData;
				
				NZUtils.log("Resource successfully downloaded!");

				synchronized (m_downloadRequestData) {
					if (downloadHandlers != null) {
						// By index: a handler may join this same download while it is notified.
						for (int i = 0; i < downloadHandlers.size(); i++) {
							NZResourceDownloadListener handler = downloadHandlers.get(i);
							try {
								handler.onDownloadFinish(
										m_downloadRequestData.getResourceURL(), resourceData);
							} catch (Exception e) {
								// listener errors are ignored
							}
						}
					}
					// Cleared under the entry's monitor after every listener is called, so a
					// caller checking the flag either joined in time to be notified or starts a
					// fresh request.
					m_downloadRequestData.setIsDownloading(false);
				}
				
				/***** cache downloaded resource *****/
				
				NZResourceCache cache = NZResourceCache.cache();
				URL resourceURL = m_downloadRequestData.getResourceURL();
				// Caching runs after notification; the volatile cache always receives the data, so
				// a later enqueueDownload without DOWNLOAD_NO_CACHE can be answered from memory.
				cache.addResourceToVolatileCache(resourceURL, resourceData);
				if ((m_downloadRequestData.getOptions() & 
						DOWNLOAD_NO_CACHE) == 0) {
					cache.addResourceToPersistentCache(resourceURL, resourceData, 
						m_downloadRequestData.getIsEssential());
				}

			} catch (Exception e) {
				
				// Cleared so later requests for this URL start a new download instead of joining
				// this failed one.
				m_downloadRequestData.setIsDownloading(false);
				
				// download failed
				NZUtils.log("Download failed with error message: " + 
						e.getLocalizedMessage());
				e.printStackTrace();

				synchronized (m_downloadRequestData) {
					if (downloadHandlers != null) {
						for (NZResourceDownloadListener handler : downloadHandlers) {
							try {
								handler.onDownloadFailure(e);
							} catch (Exception ex) {
								// listener errors are ignored
							}
						}
					}
				}
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					// Removal always runs after success or failure, of this operation's own entry
					// only: a newer request for the URL may have taken its place once this one
					// stopped downloading, and must neither lose its entry nor be cancelled.
					synchronized (NZResourceDownloadManager.this) {
						NZResourceDownloadManager.this.m_downloadRequestData.remove(m_downloadRequestData.getResourceURL(), m_downloadRequestData);
					}
				} catch (IOException e) {
					// close errors are ignored
				}
			}
		}
	}
	
	/**
	 * Shared between the enqueue methods, which add listeners, and one DownloadOperation, which
	 * notifies them; addDownloadHandler and the worker's notification loops synchronize on this
	 * object.
	 */
	private class DownloadRequestData {
		private URL m_resourceURL;
		private Future<?> m_future;
		private int m_options;
		private boolean m_isDownloading;
		private boolean m_isEssential;
		private List<NZResourceDownloadListener> m_downloadHandlers;

		public DownloadRequestData(
			URL resourceURL, NZResourceDownloadListener handler, int options) {
			m_resourceURL = resourceURL;
			m_options = options;
			// Starts true so the entry can be joined from the moment it is put in the map, before
			// its worker has begun.
			m_isDownloading = true;
			m_downloadHandlers = new ArrayList<NZResourceDownloadListener>();
			if (handler != null) {
				m_downloadHandlers.add(handler);
			}
		}
		
		public URL getResourceURL() {
			return m_resourceURL;
		}
		
		public Future<?> getFuture() {
			return m_future;
		}

		public void setFuture(Future<?> future) {
			this.m_future = future;
		}
		
		public int getOptions() {
			return m_options;
		}
		
		public boolean getIsDownloading() {
			return m_isDownloading;
		}
		
		public void setIsDownloading(boolean isDownloading) {
			m_isDownloading = isDownloading;
		}
		
		public boolean getIsEssential() {
			return m_isEssential;
		}

		public void setIsEssential(boolean isEssential) {
			this.m_isEssential = isEssential;
		}
		
		public List<NZResourceDownloadListener> getDownloadHandlers() {
			return m_downloadHandlers;
		}
		
		public synchronized void addDownloadHandler(
			NZResourceDownloadListener handler) {
			// A null handler is skipped, so a caller passing none still shares the download
			// without adding a listener.
			if (handler != null) {
				m_downloadHandlers.add(handler);
			}
		}
	}
}
