/*
 * Exercises the resource cache at both levels: the volatile memory cache, and the persistent cache
 * of files listed in the nz_res_cache.db resources table. It also covers the download barrier and
 * the download manager that feed the cache. One test starts the app twice to show images come back
 * from disk after a restart. The others build a fresh cache singleton and drive it directly:
 * eviction from a full memory cache with concurrent persistent writes, cleaning by age that spares
 * essential entries, a barrier started twice, and a repeated data download. Helpers read the
 * resources table directly to get the file name stored for a URL.
 */
package se.dravedex.core.resmgt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.dravedex.hammarby.views.tableview.NZTableViewActivityTest.list;
import static se.dravedex.hammarby.views.tableview.NZTableViewActivityTest.rowTexts;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.core.resmgt.listeners.NZDataDownloadListener;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadBarrier;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.host.AppHost;
import se.dravedex.host.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NZResourceCacheTest {

	@After
	public void settle() throws InterruptedException {
		AppHost.settle();
	}

	@Test
	public void imagesComeFromMemoryAndAfterARestartFromThePersistentCache() throws Exception {
		URL icon = new URL("http://127.0.0.1:8765/row_info.png");
		URL image = new URL("http://127.0.0.1:8765/news1.png");
		// Showing the news tab loads the row icon and a row image, so both URLs are in the memory
		// cache afterwards.
		newsImagesShown(AppHost.start());
		assertNotNull(NZResourceCache.cache().getResourceFromVolatileCache(icon));
		assertNotNull(NZResourceCache.cache().getResourceFromVolatileCache(image));
		String iconFile = file(icon);
		// File names are kept so the second start can be shown to reuse the same files rather than
		// write new ones.
		String imageFile = file(image);

		// a new start has a new memory cache and cleans the persistent one: both files are kept
		// and serve the images, nothing is downloaded again
		newsImagesShown(AppHost.start());
		assertNotNull(NZResourceCache.cache().getResourceFromVolatileCache(image));
		assertEquals(iconFile, file(icon));
		assertEquals(imageFile, file(image));
	}

	@Test
	public void aFullMemoryCacheDropsTheLeastRecentlyUsedWhichThePersistentCacheStillServes() throws Exception {
		final NZResourceCache cache = freshCache();
		for (int i = 0; i < 40; i++) {
			// Forty entries, url(0) to url(39), added in order, so url(0) is the oldest and
			// url(39) the newest.
			cache.addResourceToVolatileCache(url(i), data(i));
		}
		// as the download pool does, five threads write to the persistent cache at once
		final CountDownLatch go = new CountDownLatch(1);
		Thread[] writers = new Thread[5];
		for (int i = 0; i < writers.length; i++) {
			final int n = i;
			// Each writer waits on the latch, so all five start writing together and their files
			// must not clash.
			writers[i] = new Thread(() -> {
				try {
					go.await();
					cache.addResourceToPersistentCache(url(n), data(n), false);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			writers[i].start();
		}
		go.countDown();
		for (Thread writer : writers) {
			writer.join();
		}
		long now = System.currentTimeMillis();
		// Spins until the millisecond changes, so the read of url(0) below falls after every add
		// above and cannot tie with them.
		while (System.currentTimeMillis() == now) {
			Thread.yield();
		}
		// This read makes url(0) the most recently used, so it survives the eviction the next add
		// causes.
		cache.getResourceFromVolatileCache(url(0));
		// Adding a 41st entry evicts: url(1) and url(13) are gone while url(0) and url(14) stay,
		// so eviction took the oldest in use order and stopped before url(14).
		cache.addResourceToVolatileCache(url(40), data(40));

		assertNotNull(cache.getResourceFromVolatileCache(url(0)));
		assertNull(cache.getResourceFromVolatileCache(url(1)));
		assertNull(cache.getResourceFromVolatileCache(url(13)));
		assertNotNull(cache.getResourceFromVolatileCache(url(14)));
		assertNotNull(cache.getResourceFromVolatileCache(url(40)));
		// getResource falls back to the persistent cache for url(1), which a writer stored, and
		// puts it back into memory, as the next line checks.
		assertArrayEquals(data(1).array(), cache.getResource(url(1)).array());
		assertNotNull(cache.getResourceFromVolatileCache(url(1)));
		// each write has a file of its own
		for (int i = 0; i < writers.length; i++) {
			assertArrayEquals(data(i).array(), cache.getResourceFromPersistentCache(url(i)).array());
		}
	}

	@Test
	public void cleaningKeepsEssentialAndRecentResourcesAndDropsOlderOthers() throws Exception {
		NZResourceCache cache = freshCache();
		// url(0) is essential; url(1) and url(2) are not.
		cache.addResourceToPersistentCache(url(0), data(0), true);
		cache.addResourceToPersistentCache(url(1), data(1), false);
		cache.addResourceToPersistentCache(url(2), data(2), false);
		String oldFile = file(url(1));
		try (SQLiteDatabase database = database()) {
			// Ages every entry but url(2) by 25 hours, 90,000,000 ms, so the age limit used by
			// cleaning lies above 0 and at most 25 hours.
			database.execSQL("UPDATE resources SET timestamp = timestamp - 25 * 3600 * 1000 WHERE url != ?", new Object[] { url(2).toString() });
		}

		cache.cleanPersistentCache();
		// ByteBuffer equality compares the remaining bytes, so the essential entry must read back
		// with the same content.
		assertEquals(data(0), cache.getResourceFromPersistentCache(url(0)));
		assertArrayEquals(data(2).array(), cache.getResourceFromPersistentCache(url(2)).array());
		try {
			cache.getResourceFromPersistentCache(url(1));
			fail("an old non-essential resource survived cleaning");
		} catch (FileNotFoundException expected) {
		}
		// The dropped entry's file is deleted from the files directory as well as its row.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), oldFile).exists());
	}

	@Test
	public void aBarrierStartedAgainCountsOnlyItsNewResults() throws Exception {
		NZResourceCache cache = freshCache();
		NZResourceDownloadBarrier barrier = new NZResourceDownloadBarrier();
		// A one-element array, so the listener lambda can count arrivals.
		final int[] reached = new int[1];
		barrier.addListener(b -> reached[0]++);
		for (int i = 0; i < 2; i++) {
			cache.addResourceToVolatileCache(url(i), data(i));
			barrier.addResource(url(i));
		}
		// cached resources are given at once: each run reaches the barrier once, at its end
		barrier.startDownloads();
		barrier.startDownloads();
		// Two starts give two arrivals, so the second start does not count the first run's results
		// again.
		assertEquals(2, reached[0]);
	}

	@Test
	public void aDataDownloadAskedForOnceTheSameHasFinishedIsDownloadedAgain() throws Exception {
		ContentServer.start();
		NZResourceDownloadManager.close();
		NZResourceCache cache = freshCache();
		URL url = new URL("http://127.0.0.1:8765/data.sql");
		CountDownLatch first = new CountDownLatch(1);
		CountDownLatch second = new CountDownLatch(1);
		int[] remaining = new int[1];
		// the finished download waits to be cached while the same URL is asked for again
		synchronized (cache) {
			NZResourceDownloadManager.manager().enqueueDataDownload(url, finished(first, remaining));
			assertTrue(first.await(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS));
			// Made while the first download has finished but the cache's monitor is still held
			// here; it must still get its own onDownloadFinish, which second's latch checks once
			// the lock is released.
			NZResourceDownloadManager.manager().enqueueDataDownload(url, finished(second, remaining));
		}
		assertTrue(second.await(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS));
		// listeners get the data with its position at the start
		assertEquals(Files.size(ContentServer.CONTENT.resolve("data.sql")), remaining[0]);
	}

	private static NZDataDownloadListener finished(final CountDownLatch latch, final int[] remaining) {
		return new NZDataDownloadListener() {
			public void onPacketReceived(ByteBuffer data) {
			}

			public void onDownloadFinish(URL resourceURL, ByteBuffer resource) {
				// Counts the bytes from the buffer's position to its limit.
				remaining[0] = resource.remaining();
				latch.countDown();
			}

			public void onDownloadFailure(Exception e) {
			}
		};
	}

	private static void newsImagesShown(NZParentActivity parent) throws InterruptedException {
		parent.switchToTab(1);
		// Waits until row 1's progress view is gone, the sign that its image has been shown;
		// rowTexts runs on each pass before that row is read.
		final ListView list = list(parent.getCurrentChildActivity(), 3);
		AppHost.runUntil(() -> {
			rowTexts(list);
			return list.getChildAt(1).findViewById(R.id.image_progress).getVisibility() == View.GONE;
		});
	}

	private static NZResourceCache freshCache() {
		// Closing first makes cache(context) return an instance built here, bound to the test
		// application.
		NZResourceCache.close();
		return NZResourceCache.cache(RuntimeEnvironment.getApplication());
	}

	private static SQLiteDatabase database() {
		Context context = RuntimeEnvironment.getApplication();
		// Opens the cache's database file read-write as a connection of its own; each caller
		// closes it with try-with-resources.
		return SQLiteDatabase.openDatabase(context.getDatabasePath("nz_res_cache.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static String file(URL url) {
		try (SQLiteDatabase database = database()) {
			// stringForQuery throws when no row has the URL, so a missing entry fails the test.
			return DatabaseUtils.stringForQuery(database, "SELECT filename FROM resources WHERE url = ?", new String[] { url.toString() });
		}
	}

	private static URL url(int i) throws Exception {
		// One distinct URL per index.
		return new URL("http://127.0.0.1:8765/r" + i + ".png");
	}

	private static ByteBuffer data(int i) {
		// The bytes of "resource i", so each index has content of its own.
		return ByteBuffer.wrap(("resource " + i).getBytes());
	}
}
