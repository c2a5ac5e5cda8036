package se.dravedex.core.data.sql.parsing;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.resmgt.listeners.NZDataDownloadListener;
import se.dravedex.utils.NZUtils;

/**
 * Runs a downloaded SQL script packet by packet. Statements are separated by ";\n".
 */
public class NZSQLDataParser implements NZDataDownloadListener
{

	// kept as bytes, so a character split between two packets is decoded whole
	private ByteArrayOutputStream m_currentAccumulatedData = new ByteArrayOutputStream();
	// a failed statement waits here for the rest of its text, which may come in the next packet
	private StringBuffer m_failedStatement = null;
	
	@Override
	public void onDownloadFailure(Exception e) 
	{
		NZUtils.log(String.format("SQL Data download failed with exception: %s", e.getMessage()));
		NZBroadcastCenter.defaultCenter().broadcast("NZInternalDataDownloadFailed", this);
	}

	@Override
	public void onDownloadFinish(URL resourceURL, ByteBuffer resourceData) 
	{
		NZUtils.log("SQL Data download finished!");
		// a last statement with no ";\n" after it runs now
		onPacketReceived(ByteBuffer.wrap(";\n".getBytes()));
		NZBroadcastCenter.defaultCenter().broadcast("NZFullInternalDataReady", this);
	}

	@Override
	public void onPacketReceived(ByteBuffer resourceData) 
	{
		m_currentAccumulatedData.write(resourceData.array(), 0, resourceData.array().length);
		
		// the statements up to the last ";\n" run now, once; the bytes after it wait for the next
		// packet
		byte[] data = m_currentAccumulatedData.toByteArray();
		int end = data.length;
		// Scans back to the last ";\n". For example, with "A;\nB" end stops at 3, so "A" runs now
		// and "B" is kept.
		while (end > 1 && (data[end - 2] != ';' || data[end - 1] != '\n'))
			end--;
		// With no ";\n" yet, every byte stays buffered and nothing runs.
		if (end < 2)
			return;
		m_currentAccumulatedData.reset();
		m_currentAccumulatedData.write(data, end, data.length - end);
		
		// split drops trailing empty strings, and the bytes are decoded with the default charset.
		String statements[] = new String(data, 0, end).split(";\n");

		// This is a local copy that is stored back only after the loop, together with all changes
		// from this packet.
		StringBuffer failedStatement = m_failedStatement;
		
		SQLiteDatabase db = NZDataCenter.dataCenter().helper().getWritableDatabase();
		db.beginTransaction();
		for (String statement : statements)
		{
			// A statement mentioning "sqlite_" is skipped entirely and leaves the pending failure
			// as it is.
			if (statement.indexOf("sqlite_") == -1)
			{
				// the uncleaned text is what gets appended to a pending failed statement
				String rawStatement = statement;
				statement = statement.replace('\n', ' ');
				statement = statement.replace('\r', ' ');
				statement = statement.trim();
			
				// Only CREATE, INSERT INTO and DROP run on their own. Any other text can only
				// extend a pending failure.
				if (statement.startsWith("CREATE ") || statement.startsWith("INSERT INTO"))
				{
					// this is a table creation or insert operation
					if (statement.endsWith(")")) // should be!
					{
						try
						{
							db.execSQL(statement);
							NZUtils.log(String.format("%s", statement));
							
							// A success drops any pending failed text without running it.
							failedStatement = null;
						}
						catch (Exception e)
						{
							NZUtils.log(String.format("Failed 1: %s", statement));
							
							if (failedStatement == null)
								failedStatement = new StringBuffer();
							
							// The cleaned text is appended with no separator.
							failedStatement.append(statement);
						}
					}
					else
					{
						NZUtils.log(String.format("Failed 2: %s", statement));
						
						if (failedStatement == null)
							failedStatement = new StringBuffer();
						
						failedStatement.append(statement);
					}
				}
				
				else if (statement.startsWith("DROP "))
				{
					// these have a unique format: DROP TABLE `table_name`;
					if (statement.endsWith("`"))
					{
						try
						{
							db.execSQL(statement);
							NZUtils.log(String.format("%s", statement));
							
							failedStatement = null;
						}
						catch (Exception e)
						{
							NZUtils.log(String.format("Failed 3: %s", statement));
							
							if (failedStatement == null)
								failedStatement = new StringBuffer();
							
							failedStatement.append(statement);
						}
					}
					else
					{
						NZUtils.log(String.format("Failed 4: %s", statement));
						
						if (failedStatement == null)
							failedStatement = new StringBuffer();
						
						failedStatement.append(statement);
					}
				}
				else if (failedStatement != null)
				{
					// perhaps this is the last part of a failed create or insert statement? The
					// split took its ";\n", which belongs inside the statement's text
					failedStatement.append(";\n").append(rawStatement);
					
					// The retry runs only once the joined text looks complete. Until then it stays
					// pending and keeps growing.
					if (failedStatement.toString().startsWith("CREATE ") || failedStatement.toString().startsWith("INSERT INTO"))
					{
						if (failedStatement.toString().endsWith(")"))
						{
							try
							{
								db.execSQL(failedStatement.toString());
								NZUtils.log(String.format("%s", failedStatement));
								
								failedStatement = null;
							}
							catch (Exception e)
							{
								NZUtils.log(String.format("Still failed 1: %s", failedStatement));
							}
						}
					}
					else if (failedStatement.toString().startsWith("DROP "))
					{
						if (failedStatement.toString().endsWith("`"))
						{
							try
							{
								db.execSQL(failedStatement.toString());
								NZUtils.log(String.format("%s", failedStatement));
								
								failedStatement = null;
							}
							catch (Exception e)
							{
								NZUtils.log(String.format("Still failed 2: %s", failedStatement));
							}
						}
					}
					
				}
				else
				{
					// Text of another kind with no pending failure is logged and dropped.
					NZUtils.log(String.format("Still failed 3: %s", failedStatement));
				}
			}
		}
		
		// Failures are caught per statement, so the transaction commits whatever succeeded.
		db.setTransactionSuccessful();
		db.endTransaction();
		m_failedStatement = failedStatement;
		
		// notify who are interested of the incoming data
		NZBroadcastCenter.defaultCenter().broadcast("NZPartialInternalDataReady", this);
	}
}
