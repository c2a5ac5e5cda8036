/*
 * Streams an XML document that arrives in packets into SQLite tables whose names start with a
 * fixed prefix. onPacketReceived appends each decoded packet to a shared buffer and runs a state
 * machine. The machine skips the XML declaration, takes the top-level element and the repeating
 * item element, then cuts complete runs of items out of the buffer. parseXMLToNodes turns each run
 * into an NZXMLNode tree. The first item of the first run fixes the schema through
 * createTablesFromXMLNode, and fillUpTablesWithXMLNodes inserts every run; progress and the end of
 * the download are reported as broadcasts.
 */
package se.dravedex.core.data.xml.parsing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.resmgt.listeners.NZDataDownloadListener;
import se.dravedex.utils.NZUtils;

public class NZXMLDataParser implements NZDataDownloadListener {

	/**
	 * States advance from Init toward Ready as the buffer reveals the declaration, the top-level
	 * tag and the first item tag. ObservedTagFound is a detour for tags listed in m_observedTags,
	 * and it returns to an earlier state afterwards.
	 */
	public enum State {
		NZInternalXMLDataStateInit					,
		NZInternalXMLDataStateXMLTagFound			,
		NZInternalXMLDataStateTopMostLevelTagFound	,
		NZInternalXMLDataStateObservedTagFound		,
		NZInternalXMLDataStateReady
	}
	
	XmlPullParserFactory			m_xmlFactory;
	/**
	 * Value of m_parsedChunkCount at the last partial-data broadcast.
	 */
	private int						m_savedRecordsCount;
	/**
	 * A broadcast is sent once more than this many new items have been inserted since the last
	 * one.
	 */
	private int						m_updateCount;
	private String					m_encoding;
	private String					m_topLevelElement;
	private String					m_itemElement;
	private String					m_observedElement;
	/**
	 * Number of leading tags after the declaration that are discarded before one is taken as the
	 * top-level element.
	 */
	private int						m_topLevelSkipCount;
	/**
	 * Items inserted since the item element was found; zero means this element's tables have not
	 * been created yet.
	 */
	private int						m_parsedChunkCount;
	private String					m_dbPrefix;
	/**
	 * Decoded text not yet consumed by the state machine; matched parts are deleted from its
	 * front.
	 */
	private StringBuffer			m_currentAccumulatedData;
	private State					m_state;
	private List<String>			m_observedTags;
	private NZXMLNode				m_observedNode;
	private static final Pattern RealPattern	= Pattern.compile( "[0-9]+\\.[0-9]+" );
	private static final Pattern IntPattern		= Pattern.compile( "[0-9]+" );
	/**
	 * An ampersand that starts none of XML's own entities or a character reference.
	 */
	private static final String AmpPattern		= "&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)";
	
	/**
	 * Dropping the prefixed tables here means that building a parser with a non-empty prefix
	 * discards data stored under that prefix before any packet arrives. If factory creation fails,
	 * the factory stays null, and each later parseXMLToNodes call fails inside its catch and
	 * returns null.
	 */
	public NZXMLDataParser( String dbPrefix )
	{
		try {
			m_xmlFactory 	= XmlPullParserFactory.newInstance();
			m_xmlFactory.setNamespaceAware( true );
		} catch (XmlPullParserException e) {
		}
		
		// ISO-8859-1 maps every byte to one character, so a packet boundary can never split a
		// character.
		m_encoding		= "ISO-8859-1";
		m_state			= State.NZInternalXMLDataStateInit;
		m_dbPrefix		= dbPrefix;
		
		m_currentAccumulatedData = new StringBuffer();
		m_savedRecordsCount = 0;
		m_topLevelSkipCount = 0;
		m_updateCount		= 5;
		
		clearSimilarTables();
	}
	
	/**
	 * Example with topLevelSkipCount 1 and input "<?xml ...?><feed><items><item>": <feed> is
	 * discarded, items becomes the top-level element and item becomes the item element.
	 */
	public NZXMLDataParser(String dbPrefix, int topLevelSkipCount ) {
		
		this( dbPrefix );
		
		m_topLevelSkipCount = topLevelSkipCount;
	}

	public NZXMLNode getObservedNode() {
		return m_observedNode;
	}

	@Override
	public void onPacketReceived(ByteBuffer resourceData) {
		
		String resourceString = "";
		
		// The buffer's whole backing array is decoded, not only its remaining bytes. If the
		// charset is unsupported, the platform default charset is used.
		try { 
			resourceString = new String( resourceData.array(), m_encoding ); 
			} 
		catch ( UnsupportedEncodingException e ) { 
			resourceString = new String( resourceData.array() ); 
			} 
		catch ( Exception e ) {
			}
			
		m_currentAccumulatedData.append( resourceString );
		
		String currentTag;
		int firstTag;
		int endTag;
		boolean shouldProceed = false;
		
		// The loop stops when a state sets shouldProceed to ask for more data, or when the buffer
		// is empty. A state that completes a match clears the flag, so the next state runs on the
		// same buffer.
		while ( !shouldProceed && m_currentAccumulatedData.length() > 0 )
			switch (m_state) {
			case NZInternalXMLDataStateInit:
				
				shouldProceed	= true;
				firstTag		= m_currentAccumulatedData.indexOf( "<", 0 );
				
				if ( -1 != firstTag && 
					 -1 != m_currentAccumulatedData.indexOf( "<?xml", firstTag ) )
				{
					if ( -1 != ( endTag = m_currentAccumulatedData.indexOf( "?>", (firstTag + 5) ) ) )
					{
						// The deletion ends at the '?' of "?>"; the next state searches for '<',
						// so whatever is left before the root tag is passed over.
						m_currentAccumulatedData.delete(0, (endTag + 1) );
						m_state		= State.NZInternalXMLDataStateXMLTagFound;
						shouldProceed = false;
					}
				}
				break;
				
			case NZInternalXMLDataStateXMLTagFound:
				
				shouldProceed	= true;
				firstTag		= m_currentAccumulatedData.indexOf( "<", 0 );
				
				if ( -1 != firstTag )
				{
					if ( -1 != ( endTag = m_currentAccumulatedData.indexOf( ">", firstTag ) ) )
					{
						// currentTag is the whole text between the brackets, so any attributes are
						// part of it.
						currentTag	= m_currentAccumulatedData.substring( (firstTag + 1), endTag ).trim();
						
						// An observed tag is left in the buffer, so that TopMostLevelTagFound sees
						// it again and starts the observed detour.
						if (  null != m_observedTags &&
							  m_observedTags.contains( currentTag ) )
						{
							m_state		= State.NZInternalXMLDataStateTopMostLevelTagFound;
						}
						else
						{
							// Each non-observed tag is removed from the buffer; the one reached
							// when the skip count is zero becomes the top-level element.
							if ( m_topLevelSkipCount > 0 )
								m_topLevelSkipCount--;
							else
							{
								m_topLevelElement	= currentTag;
								m_state	= State.NZInternalXMLDataStateTopMostLevelTagFound;
							}
							
							m_currentAccumulatedData.delete( 0, (endTag + 1) );
						}
						
						shouldProceed = false;
					}
				}
				break;
				
			case NZInternalXMLDataStateTopMostLevelTagFound:
				
				shouldProceed	= true;
				firstTag		= m_currentAccumulatedData.indexOf( "<", 0 );
				
				if ( -1 != firstTag )
				{
					if ( -1 != ( endTag = m_currentAccumulatedData.indexOf( ">", firstTag ) ) )
					{
						currentTag	= m_currentAccumulatedData.substring( (firstTag + 1), endTag ).trim();
						
						if ( null != m_observedTags &&
							 m_observedTags.contains( currentTag ) )
						{
							m_observedElement	= currentTag;
							m_state				= State.NZInternalXMLDataStateObservedTagFound;
						}
						else
						{
							// The first non-observed tag after the top-level one names the item
							// element. It stays in the buffer so that Ready can cut from it, and
							// both counters restart so the next chunk creates the tables.
							m_observedElement	= null;
							m_itemElement		= currentTag;
							m_parsedChunkCount	= 0;
							m_savedRecordsCount	= 0;
							m_state				= State.NZInternalXMLDataStateReady;
						}

						shouldProceed = false;
					}
				}
				break;
				
			case NZInternalXMLDataStateObservedTagFound:
				
				firstTag		= m_currentAccumulatedData.indexOf( "<", 0 );
				
				if ( -1 != firstTag )
				{
					// The cut ends at endTag plus the tag length plus 3, for "</" and ">".
					// Example: observed "meta" with its closing tag at 40 gives 40 + 4 + 3 = 47,
					// the index just past "</meta>".
					if ( (endTag = m_currentAccumulatedData.indexOf( "</" + m_observedElement + ">", firstTag ) ) > -1 )
					{
						currentTag 	= m_currentAccumulatedData.substring( firstTag, m_observedElement.length() + endTag + 3 );
						// escape the ampersands that start no XML entity or character reference
						currentTag	= currentTag.replaceAll( AmpPattern, "&amp;" );
						
						m_currentAccumulatedData.delete( 0, m_observedElement.length() + endTag + 3 );
						m_observedNode	= parseXMLToNodes( currentTag );

						NZBroadcastCenter.defaultCenter().broadcast( "kNZInternalXMLDataObservedElementFound", this );
					}
					
					// Control goes back to the state that would have seen this tag: XMLTagFound if
					// no top-level element is known yet, otherwise TopMostLevelTagFound.
					if ( null == m_topLevelElement )
						m_state	= State.NZInternalXMLDataStateXMLTagFound;
					else
						m_state	= State.NZInternalXMLDataStateTopMostLevelTagFound;
					
				}
				break;
				
			case NZInternalXMLDataStateReady:
				
				shouldProceed	= true;
				firstTag		= m_currentAccumulatedData.indexOf( "<" + m_itemElement, 0 );
				
				if ( -1 != firstTag )
				{
					// lastIndexOf takes every complete item present at once. Example: with three
					// whole items and half of a fourth in the buffer, the first three form one
					// chunk and the partial fourth waits for later packets.
					if ( (endTag = m_currentAccumulatedData.lastIndexOf( "</" + m_itemElement + ">" ) ) != -1 )
					{
						currentTag 	= m_currentAccumulatedData.substring( firstTag, m_itemElement.length() + endTag + 3 );
						currentTag	= currentTag.replaceAll( AmpPattern, "&amp;" );
						
						// Wrapping the items in the top-level element gives the parser a single
						// root whose children are the items.
						NZXMLNode chunkNodes = parseXMLToNodes( String.format("<%s>%s</%s>", m_topLevelElement, currentTag, m_topLevelElement ) );
						
						if ( null != chunkNodes &&
							 null != chunkNodes.getChildren() )
						{
							processDataXMLChunk( chunkNodes );
						}
						
						m_currentAccumulatedData.delete( 0, m_itemElement.length() + endTag + 3 );
					}
				}
				break;
				
			default:
				
				shouldProceed	= true;
				break;
			}
	}
	
	private void processDataXMLChunk( NZXMLNode chunkNodes )
	{
		// The first item of the first chunk alone fixes every table's columns and types; later
		// items are inserted into that schema.
		if ( 0 == m_parsedChunkCount )
			createTablesFromXMLNode( chunkNodes.getChildren().get( 0 ), m_topLevelElement, null );
		
		m_parsedChunkCount	+= chunkNodes.getChildren().size();
		
		SQLiteDatabase 		database = NZDataCenter.dataCenter().helper().getWritableDatabase();
		// All rows of a chunk, nested rows included, are written in one transaction.
		database.beginTransaction();
		
		fillUpTablesWithXMLNodes( database, chunkNodes.getChildren(), m_topLevelElement, null, -1 );
		
		database.setTransactionSuccessful();
		database.endTransaction();
		
		// Example with m_updateCount 5: chunks of 4 and then 3 items give 4 − 0 = 4 (no
		// broadcast), then 7 − 0 = 7 > 5, so a broadcast fires and m_savedRecordsCount becomes 7.
		if ( (m_parsedChunkCount - m_savedRecordsCount) > m_updateCount )
		{
			m_savedRecordsCount	= m_parsedChunkCount;
			NZBroadcastCenter.defaultCenter().broadcast( "NZPartialInternalDataReady", this );
		}
	}
	
	/**
	 * Builds the tree with a stack of open nodes. On empty input, any parse error or a mismatched
	 * closing tag, it prints the stack trace and returns null.
	 */
	private NZXMLNode parseXMLToNodes( String xml )
	{
		NZXMLNode rootNode;
		
		try
		{
			if ( null == xml ||
				 0 == xml.length() )
				throw new Exception();
			
			rootNode	= new NZXMLNode();
			// Level 1 equals the pull parser's depth for the outermost element, so that element's
			// START_TAG fills rootNode itself instead of adding a child.
			rootNode.setLevel( 1 );
			
			XmlPullParser xpp	= m_xmlFactory.newPullParser();
			
			xpp.setInput( new StringReader( xml ) );
	    	
	    	Stack<NZXMLNode>	lastReturnedNodes	= new Stack<NZXMLNode>();
	    	
			lastReturnedNodes.push( rootNode );
			
	    	int		eventType	= xpp.getEventType();
	    	NZXMLNode	node;
	    	
	    	while ( eventType != XmlPullParser.END_DOCUMENT ) 
	    	{	
	    		node = lastReturnedNodes.lastElement();
	    	
	    		if(eventType == XmlPullParser.START_TAG)
	    		{
	    			// A node whose level is below the current depth is the parent of the new
	    			// element, so a child is created and pushed; a sibling after a pop meets the
	    			// parent again here.
	    			if ( node.getLevel() < xpp.getDepth() )
	    			{
	    				NZXMLNode newNode = new NZXMLNode();
	    				node.addChild( newNode );
	    				node = newNode;
	    				lastReturnedNodes.push( node );
	    			}
	    			
	    			node.setLevel( xpp.getDepth() );
	    			node.setTag( xpp.getName() );
	    		}
	    		else if(eventType == XmlPullParser.END_TAG)
	    		{
	    			if ( node.getTag().equals( xpp.getName() ) )
	    			{
	    				lastReturnedNodes.pop();
	    			}
	    			else
	    			{
	    				// closing tag does not match the open node
	    				throw new Exception();
	    			}
	    		}
	    		else if(eventType == XmlPullParser.TEXT )
	    		{
	    			if ( !xpp.isWhitespace() )
	    				node.addContent( xpp.getText() );
	    		}
	    		else if(eventType == XmlPullParser.CDSECT )
	    		{
    				node.addContent( xpp.getText() );
	    		}
	    		else if(eventType == XmlPullParser.ENTITY_REF )
	    		{
	    			// nextToken gives an entity such as &amp; apart from the text around it
	    			node.addContent( xpp.getText() );
	    		}
		    	// nextToken, unlike next, reports CDATA and entity references as separate events,
		    	// which the branches above merge into the node's content. Comments and other token
		    	// types are passed over.
		    	eventType = xpp.nextToken();
		    }
	    }
	    catch ( Exception e )
	    {
	    	rootNode	= null;
	    	e.printStackTrace();
	    }
		
		return rootNode;
	}
	
	/**
	 * Drops every table whose name matches the prefix under SQLite LIKE, except 'resources' and
	 * names like 'sqlite%'. SQLite's LIKE ignores ASCII case and treats '_' as a one-character
	 * wildcard, so near-matching names are dropped too. The drops are committed only if none
	 * throws; endTransaction runs either way.
	 */
	private void clearSimilarTables()
	{	
		if ( null == m_dbPrefix ||
				 0 == m_dbPrefix.length() )
		return;
		
		SQLiteDatabase 		database = NZDataCenter.dataCenter().helper().getWritableDatabase();
		String				query	= 	"type = 'table'                     AND "     +
										"name != 'resources'            AND "     +
										"name NOT LIKE 'sqlite%%'       AND "	  +
										"name LIKE ? "		  ;
		
		database.beginTransaction();
		
		try {
			Cursor cursor = database.query( 	"sqlite_master", 
												new String[] { "name" },
												query,
												new String[] { m_dbPrefix + "%%" },
												null,
												null, 
												null );
			
			if ( null != cursor )
			{
				try {
					while ( cursor.moveToNext() )
						database.execSQL( "DROP table `" + cursor.getString( 0 ) + "`;" );
				} finally {
					cursor.close();
				}
			}
			
			database.setTransactionSuccessful();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		database.endTransaction();
	}
	
	/**
	 * Inserts one row per node into the table named prefix_root, then recurses for nested lists
	 * with the new row id. Example: an item <p><n>1,200</n><tags><t>a</t><t>b</t></tags></p> under
	 * root "items" gives a row in prefix_items with n = 1200. It also gives two rows in
	 * prefix_tags, t = 'a' and t = 'b', each with items_id set to the new row's id.
	 */
	private void fillUpTablesWithXMLNodes( SQLiteDatabase database, List<NZXMLNode> nodes, String root, String parent, long parentId )
	{
		if ( null == m_dbPrefix ||
			 0 == m_dbPrefix.length() )
			return;
		
		int pointIndex;
		String value;
		ContentValues values;
		
		for (NZXMLNode node : nodes) 
		{
			values					= new ContentValues();
			ArrayList<NZXMLNode> children		= node.getChildren();
			value					= node.getContent();
			
			if ( null != parent &&
				 0 < parent.length() )
				values.put( "`" + parent + "_id`", parentId );
			
			if ( null != value &&
				 0 < value.length() )
			{
				String valueType	= getSQLDataTypeFromValue( value );
				
				if ( !valueType.contentEquals( "TEXT" ) )
				{
					// drop thousand separators, keeping the last point, the decimal one
					value	= value.replace( ",", "" );
										
					pointIndex	= value.lastIndexOf( "." );
					
					if ( pointIndex > 0 )
						value	= value.substring( 0, pointIndex ).replace( ".", "" ) + value.substring( pointIndex );
				}
				
				values.put( "`" + node.getTag() + "`", value );
			}
			else
			{
				// getContent returns "" rather than null, and empty text is classified as TEXT, so
				// empty content adds no column to the row.
				String valueType	= getSQLDataTypeFromValue( value );
				
				if ( !valueType.contentEquals( "TEXT" ) )
					values.put( "`" + node.getTag() + "`", 0 );
			}

			Map<String, List<NZXMLNode>> subTables	= new HashMap<String, List<NZXMLNode>>();
			
			if ( null != children &&
				 0 < children.size() )
			{
				for (NZXMLNode childNode : children) 
				{
					List<NZXMLNode> grandChildren	= childNode.getChildren();
					
					if ( null == grandChildren ||
						 0 == grandChildren.size() )
					{
						value			= childNode.getContent();
						
						if ( null != value &&
							 0 < value.length() )
						{
							String valueType	= getSQLDataTypeFromValue( value );
							
							if ( !valueType.contentEquals( "TEXT" ) )
							{
								value	= value.replace( ",", "" );
								
								pointIndex	= value.lastIndexOf( "." );
								
								if ( pointIndex > 0 )
									value	= value.substring( 0, pointIndex ).replace( ".", "" ) + value.substring( pointIndex );
							}
							
							values.put( "`" + childNode.getTag() + "`", value );
						}
						else
						{
							String valueType	= getSQLDataTypeFromValue( value );
							
							if ( !valueType.contentEquals( "TEXT" ) )
								values.put( "`" + childNode.getTag() + "`", 0 );
						}
						
						continue;
					}
	    			
	    			// A later child with the same tag replaces the earlier one's list in the map,
	    			// so only the last one's rows are inserted.
	    			subTables.put( childNode.getTag(), grandChildren );
				}
			}
			
			// insert returns -1 on failure; nested rows are then skipped, since there is no id to
			// link them to.
			long	insertedRowId = database.insert( "`" + m_dbPrefix + "_" + root + "`", null, values );
			
			if ( insertedRowId > -1 )
			{
				for ( String key : subTables.keySet() )
					fillUpTablesWithXMLNodes( database, subTables.get( key ), key, root, insertedRowId );
			}
		}
	}
	
	/**
	 * Builds a CREATE TABLE IF NOT EXISTS statement from one sample node. The table gets an
	 * autoincrement nz_id, a parent_id column when nested, a column for the node's own text, and
	 * one column per leaf child typed from its sample value. Nested lists recurse with their first
	 * element as the sample, so sub-tables are created before the table they link to. A node with
	 * neither children nor text creates no table, and an existing table keeps its columns.
	 */
	private void createTablesFromXMLNode( NZXMLNode rootNode, String root, String parent )
	{
		if ( null == m_dbPrefix ||
			 0 == m_dbPrefix.length() )
			return;
		
		String					value;
		
		List<NZXMLNode>			children 	= rootNode.getChildren();
		value								= rootNode.getContent();
		
		if ( ( null != children  && 0 != children.size()    ) ||
			 ( null != value     && 0 != value.length()     )    )
		{
			StringBuffer	queryString		= new StringBuffer();
			
			if ( null != parent &&
				 0 < parent.length() )
				queryString.append( String.format( "CREATE TABLE IF NOT EXISTS `%s_%s` "														+
									"(`nz_id` INTEGER PRIMARY KEY AUTOINCREMENT"														+
									",  `%s_id` INTEGER NOT NULL ", m_dbPrefix, root, parent ) );
			else
				queryString.append( String.format( "CREATE TABLE IF NOT EXISTS `%s_%s` "														+
									"(`nz_id` INTEGER PRIMARY KEY AUTOINCREMENT "														, m_dbPrefix, root ) );
			
			if ( null != value &&
				 0 < value.length() )
			{
				String valueType	= getSQLDataTypeFromValue( value );
				queryString.append( String.format( ", `%s` %s", rootNode.getTag(), valueType ) );
			}

			if ( null != children &&
				 0 < children.size() )
			{
				for (NZXMLNode childNode : children) 
				{
					List<NZXMLNode> grandChildren	= childNode.getChildren();
					
					if ( null == grandChildren ||
						 0 == grandChildren.size() )
					{
						value			= childNode.getContent();
						String valueType	= getSQLDataTypeFromValue( value );
						queryString.append( String.format( ", `%s` %s", childNode.getTag(), valueType ) );
						continue;
					}
	    			
	    			// The current table's tag becomes the parent name, so the sub-table gets a
	    			// root_id link column.
	    			createTablesFromXMLNode( grandChildren.get(0), childNode.getTag(), root );
				}
			}
			
			queryString.append( ");" );
			
			SQLiteDatabase 		database = NZDataCenter.dataCenter().helper().getWritableDatabase();
			database.beginTransaction();
			try {
				database.execSQL( queryString.toString() );
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Commas are stripped and the value trimmed before matching, so "1,250" is INTEGER and " 3.5 "
	 * is REAL. "-2", ".5" and "" are TEXT, since neither pattern allows a sign or a missing run of
	 * digits.
	 */
	public String getSQLDataTypeFromValue( String value )
	{
		String sqlType	= "TEXT";
		
		value	= value.replace( ",", "" ).trim();
		
		if ( null != value &&
			 0 < value.length() )
		{
			if ( RealPattern.matcher( value ).matches() )
				sqlType	= "REAL";
			else if ( IntPattern.matcher( value ).matches() )
				sqlType	= "INTEGER";
		}
			
		return sqlType;
	}
	
    /**
     * Reports the failure by broadcast and leaves the buffer and the state as they are.
     */
    @Override
    public void onDownloadFailure(Exception e) {
    	
    	NZUtils.log( String.format( "XML Data download failed with exception: %s", e.getMessage() ) );
		NZBroadcastCenter.defaultCenter().broadcast( "NZInternalDataDownloadFailed", this );
    }

    /**
     * The resource argument is not read; only the completion broadcast is sent.
     */
    @Override
    public void onDownloadFinish( URL resourceURL, ByteBuffer resource )
    {
    	NZUtils.log( "XML Data download finished!" );
    	NZBroadcastCenter.defaultCenter().broadcast( "NZFullInternalDataReady", this );
    }
}
