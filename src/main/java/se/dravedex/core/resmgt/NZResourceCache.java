package se.dravedex.core.resmgt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import se.dravedex.utils.NZUtils;

/**
 * Two-tier cache for downloaded resources, keyed by URL: an in-memory map of ByteBuffers bounded
 * by entry count, backed by files in app storage indexed by a SQLite table.
 */
public class NZResourceCache {

	/**
	 * Constants
	 */
	private static final int kMaximumCacheSize = 40;
	/**
	 * When the volatile cache is full it is trimmed to this fraction of the maximum, so eviction
	 * runs in bursts rather than on every insert.
	 */
	private static final double kOverwashRatio = 0.7;
	
	/**
	 * Singleton instance
	 */
	private static NZResourceCache sm_cache;
	
	/**
	 * Member fields
	 */
	private Context m_context;
	private HashMap<URL, NZCachedObject<ByteBuffer, URL>> m_volatileCache;
	private List<NZCachedObject<ByteBuffer, URL>> m_agedObjects;
	private NZPersistentCacheHelper m_persistentCache;

	/**
	 * Constructors
	 */
	public static NZResourceCache cache(Context context) {
		// Only the first call's context is kept; later contexts are ignored until close() resets
		// the singleton.
		if (sm_cache == null) {
			sm_cache = new NZResourceCache(context);
		}
		return sm_cache;
	}
	
	/**
	 * Returns null until cache(Context) has been called, or after close().
	 */
	public static NZResourceCache cache() {
		return sm_cache;
	}
	
	public static void close() {
		if (sm_cache != null) {
			sm_cache.m_persistentCache.close();
			sm_cache = null;
		}
	}
	
	private NZResourceCache(Context context) {
		NZUtils.log("Creating resource cache...");
		m_volatileCache = new HashMap<URL, NZCachedObject<ByteBuffer, URL>>();
		m_agedObjects = new ArrayList<NZCachedObject<ByteBuffer, URL>>();
		m_persistentCache = new NZPersistentCacheHelper(context);
		m_context = context;
	}
	
	/**
	 * Caching logic
	 */
	public synchronized void addResourceToVolatileCache(URL resourceURL, ByteBuffer resource) {
		NZUtils.log("Adding resource to volatile cache: " + resourceURL.toString());
		if (m_volatileCache != null) {
			// Example: with 40 entries, adding one more sorts by access time and evicts the least
			// recently accessed from the start of the sorted list until size + 1 <= ceil(40 * 0.7)
			// = 28, leaving 27 entries before the put.
			if (m_volatileCache.size() + 1 > kMaximumCacheSize) {
				int targetSize = (int) Math.ceil(kMaximumCacheSize * kOverwashRatio);
				// Sorted ascending by last access time, so removing from the start drops the least
				// recently accessed entries first.
				Collections.sort(m_agedObjects);
				do {
					NZCachedObject<ByteBuffer, URL> cachedObj = m_agedObjects.remove(0);
					m_volatileCache.remove(cachedObj.getKey());
				} while (m_volatileCache.size() + 1 > targetSize);
			}
			NZCachedObject<ByteBuffer, URL> cachedObj = new NZCachedObject<ByteBuffer, URL>(resource, resourceURL, new Date());
			// Putting an existing URL replaces the map entry, but the old object stays in
			// m_agedObjects, so the list can hold more objects than the map.
			m_volatileCache.put(resourceURL, cachedObj);
			m_agedObjects.add(cachedObj);
		}
	}
	
	public void addResourceToPersistentCache(URL resourceURL, ByteBuffer resource, boolean isEssential)
		throws FileNotFoundException, IOException {
		NZUtils.log(String.format("Adding resource to persistent cache: %s", resourceURL.toString()));
		m_persistentCache.addResource(resourceURL, resource, m_context, isEssential);
	}
	
	public ByteBuffer getResourceFromVolatileCache(URL resourceURL) {
		ByteBuffer resource = null;
		// Returns null after destroyVolatileCache(), as well as on a miss.
		if (m_volatileCache != null) {
			NZCachedObject<ByteBuffer, URL> cachedObj = m_volatileCache.get(resourceURL);
			if (cachedObj != null) {
				// Only touches the in-memory access time; the order is applied the next time
				// eviction sorts the list.
				cachedObj.setTimeAccessed(new Date());
				resource = cachedObj.getValue();
			}
		}
		return resource;
	}
	
	public ByteBuffer getResourceFromPersistentCache(
			URL resourceURL) throws FileNotFoundException, IOException {
		return m_persistentCache.getResource(resourceURL, m_context);
	}
	
	/**
	 * A persistent hit is promoted into the volatile cache. A persistent miss throws
	 * FileNotFoundException rather than returning null.
	 */
	public ByteBuffer getResource(URL resourceURL) 
			throws FileNotFoundException, IOException {
		ByteBuffer resource = getResourceFromVolatileCache(resourceURL);
		if (resource == null) {
			resource = getResourceFromPersistentCache(resourceURL);		
			if (resource != null) {
				addResourceToVolatileCache(resourceURL, resource);
			}
		}
		return resource;
	}
	
	public void cleanPersistentCache() {
		m_persistentCache.cleanCache(m_context);
	}
	
	/**
	 * Cleaning
	 */
	public void destroyVolatileCache() {
		m_volatileCache.clear();
		m_volatileCache = null;
	}

	/**
	 * Internal classes
	 */
	private class NZCachedObject<V, K> 
		implements Comparable<NZCachedObject<V, K>> {
		private V m_value;
		private K m_key;
		private Date m_timeAccessed;
		
		/**
		 * Compared only by access time, which must be non-null for sorting.
		 */
		public NZCachedObject(V value, K key, Date timeAccessed) {
			m_value = value;
			m_key = key;
			m_timeAccessed = timeAccessed;
		}

		public V getValue() {
			return m_value;
		}

		public K getKey() {
			return m_key;
		}
		
		public Date getTimeAccessed() {
			return m_timeAccessed;
		}
		
		public void setTimeAccessed(Date timeAccessed) {
			m_timeAccessed = timeAccessed;
		}

		@Override
		public int compareTo(NZCachedObject<V, K> another) {
			return m_timeAccessed.compareTo(another.getTimeAccessed());
		}
	}
	
	/**
	 * Each row maps a URL to a file name in the app's files directory. The timestamp is the last
	 * write or read in milliseconds, and essential rows survive cleaning.
	 */
	private class NZPersistentCacheHelper extends SQLiteOpenHelper {

		/**
		 * Constants
		 */
		private static final String DB_NAME = "nz_res_cache.db";
		private static final int DB_VERSION = 1;
		private static final String RES_TBL_NAME = "resources";
		private static final String RES_TBL_ID_FLD = "id";
		private static final String RES_TBL_URL_FLD = "url";
		private static final String RES_TBL_FILENAME_FLD = "filename";
		private static final String RES_TBL_TIMESTAMP_FLD = "timestamp";
		private static final String RES_TBL_ESSENTIAL_FLD = "essential";
		private static final String DB_CREATE_SQL =	 
				"CREATE TABLE `resources`                   \n" +  
				"(`id` INTEGER PRIMARY KEY, \n" +
				" `url` TEXT UNIQUE,         \n" + 
				" `filename` TEXT NOT NULL,       \n" + 
				" `timestamp` INTEGER NOT NULL,    \n" +
				" `essential` INTEGER); \n";
		
		public NZPersistentCacheHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(DB_CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			// Any schema version change discards every row; files already written are left on
			// disk.
			database.execSQL("DROP TABLE IF EXISTS `resources`;");
			onCreate(database);
		}

		public long addResource(URL resourceURL, ByteBuffer resource, Context context, boolean isEssential) 
				throws FileNotFoundException, IOException {
			
			// a new file of its own, so that writes in the same millisecond never share a name
			String filename = File.createTempFile("res", null, context.getFilesDir()).getName();
			
		    // write the resource data to a file
			OutputStream outputStream = null;
			long returnValue = 0;
			try {
				FileOutputStream fos = context.openFileOutput(
						filename, Context.MODE_PRIVATE);
				outputStream = new BufferedOutputStream(fos);
				// Writes the whole backing array regardless of position or limit, so the buffer
				// must be array-backed and sized exactly to the data.
				outputStream.write(resource.array());
				outputStream.flush();
		    } finally {
		    	if (outputStream != null) {
		    		outputStream.close();
		    	}
		    }
			
			// write the resource to the database
			if (returnValue != -1) {
				ContentValues values = createContentValues(
					resourceURL.toString(), filename, isEssential);
				// replace() on the UNIQUE url column overwrites the previous row for that URL. It
				// returns the new row id, or -1 on failure.
				returnValue = getWritableDatabase().replace(RES_TBL_NAME, null, values);
			} 
		    return returnValue;
		}
		
		public ByteBuffer getResource(URL resourceURL, Context context) 
				throws FileNotFoundException, IOException {
			
			// try to get the resource file name from the database
			String queryStr = "SELECT `filename` FROM   `resources` WHERE  `url` = ?;";
			Cursor queryCursor = this.getReadableDatabase().rawQuery(queryStr,
				new String[] { resourceURL.toString() });
			String filename = null;
			if (queryCursor != null && queryCursor.getCount() > 0) {
				queryCursor.moveToFirst();
				filename = queryCursor.getString(0);
			}
			// rawQuery does not return null here, so the cursor is always closed.
			queryCursor.close();
			
			// if the file name is found in the database, load the file
			// into a ByteBuffer and return it
			ByteBuffer resource = null;
			if (filename != null && filename.length() > 0) {
				RandomAccessFile raf = null;
				try {
					File file = new File(
						context.getFilesDir().getAbsolutePath() + File.separator + filename);
					raf = new RandomAccessFile(file, "r");
					FileChannel channel = raf.getChannel();
					MappedByteBuffer mbuff = channel.map(
						FileChannel.MapMode.READ_ONLY, 0, file.length());
					// Copies out of the mapping so the returned buffer stays valid after the file
					// is closed, and flips it so that its position is back at the start.
					resource = ByteBuffer.allocate(mbuff.remaining());
					resource.put(mbuff);
					resource.flip();
				} finally {
					if (raf != null) {
						raf.close();
					}
				}
				// update the 'last accessed' timestamp in the database
				queryStr = String.format(
					"UPDATE `resources`        "+
					"SET    `timestamp` = %d   "+
					"WHERE  `url` = ?;",
					System.currentTimeMillis());
				this.getWritableDatabase().execSQL(queryStr,
					new Object[] { resourceURL.toString() });
			}
			
			// if the resource was not found, throw an exception
			if (resource == null) {
				// An empty file name is treated the same as a missing row.
				throw new FileNotFoundException("Resource not found in database.");
			} 
			
			return resource;
		}
		
		public void cleanCache(Context context) {
			// query for non-essential resources that have not been accessed 
			// in the last 24 hours
			long dayAgo = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
			String queryStr = String.format(
			"SELECT `filename`,                "+ 
			"       `url`          "+
			"FROM   `resources`          "+
			"WHERE  `essential` = 0      "+
			"AND    `timestamp` < %d;",
			dayAgo);
			
			Cursor queryCursor = this.getReadableDatabase().rawQuery(queryStr, null);
			if (queryCursor != null) {
				// delete each matching file and log the action.
				int successCounter = 0;
				while (queryCursor.moveToNext()) {
					String filename = queryCursor.getString(0);
					File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + filename);
					if (file.delete()) {
						successCounter++;
					}
					NZUtils.log(String.format("Deleting %s (for URL %s)", 
							filename, queryCursor.getString(1)));
				}
				NZUtils.log(String.format("%d files deleted.", successCounter));
				
				queryCursor.close();
				
				// delete the rows of the files deleted above
				queryStr = "DELETE                                     "+
					"FROM   `resources`     "+
					"WHERE  `essential` = 0 AND `timestamp` < ?;";
				this.getWritableDatabase().execSQL(queryStr, new Object[] { dayAgo });
			}
		}
		
		private ContentValues createContentValues(
			String urlString, String filename, boolean isEssential) {
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();
			values.put(RES_TBL_URL_FLD, urlString);
			values.put(RES_TBL_FILENAME_FLD, filename);
			values.put(RES_TBL_TIMESTAMP_FLD, System.currentTimeMillis());
			// The boolean is stored as 1 or 0, which matches the `essential` = 0 filter used when
			// cleaning.
			values.put(RES_TBL_ESSENTIAL_FLD, isEssential);
			return values;
		}
	}
}
