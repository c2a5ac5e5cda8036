/*
 * Holds what is parsed for one predicate: a data URL and type fixed at construction, and a data id
 * and statement that stay null until their setters run.
 */
package se.dravedex.core.data.predicates;

import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;

public class NZDataPredicateXmlMetadata extends NZXmlMetadata
{
	public static final String kSQLType = "sql";
	public static final String kXMLType = "xml";
	
	private URL m_dataURL;
	private String m_type;
	private String m_dataId;
	private String m_statement;
	
	public NZDataPredicateXmlMetadata(URL dataURL, String type)
	{
		m_dataURL = dataURL;
		m_type = type;
	}
	
	public URL getDataURL() 
	{
		return m_dataURL;
	}

	public String getType() 
	{
		return m_type;
	}

	public String getDataId() 
	{
		return m_dataId;
	}

	public void setDataId(String dataId) 
	{
		m_dataId = dataId;
	}

	public String getStatement() 
	{
		return m_statement;
	}

	public void setStatement(String statement) 
	{
		m_statement = statement;
	}	

	@Override
	public String getID() 
	{
		// Every instance reports the same id, whatever its fields hold.
		return "predicate";
	}

}
