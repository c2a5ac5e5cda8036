/*
 * Data metadata that adds no fields of its own and reports "sqldata" as its id.
 */
package se.dravedex.core.data.sql;

import se.dravedex.core.data.NZDataXmlMetadata;

public class NZSQLDataXmlMetadata extends NZDataXmlMetadata
{
 
	@Override
	public String getID() 
	{
		return "sqldata";
	}

}
