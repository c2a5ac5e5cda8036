/*
 * Data metadata that adds a database table prefix, set from parsed text, and reports "xmldata" as
 * its id.
 */
package se.dravedex.core.data.xml;

import se.dravedex.core.data.NZDataXmlMetadata;

public class NZXMLDataXmlMetadata extends NZDataXmlMetadata
{
	private String m_dbTablePrefix;

	public String getDBTablePrefix() 
	{
		return m_dbTablePrefix;
	}

	public void setDBTablePrefix(String dbTablePrefix) 
	{
		this.m_dbTablePrefix = dbTablePrefix;
	}
	
	@Override
	public String getID()
	{
		return "xmldata";
	}
}
