/*
 * Builds NZSQLDataXmlMetadata objects, logging and then reusing the parent's parser setup
 * unchanged; prepareMetadataForNextItem starts a new object for each item.
 */
package se.dravedex.core.data.sql;

import android.sax.Element;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.data.NZDataXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZSQLDataXmlMetadataBuilder extends NZDataXmlMetadataBuilder
{
	 
	 public NZSQLDataXmlMetadataBuilder()
	 {
		 super();
		 // Set after super() so that the SQL object, not anything the parent set, is what
		 // getMetadata returns.
		 m_metadata = new NZSQLDataXmlMetadata();
	 }
	
	 @Override
	 public void configureParentElementForNode(Element root, String nodeName)
	 {
		 NZUtils.log("Configuring parser for SQL data...");
		 super.configureParentElementForNode(root, nodeName);
	 }

	 @Override
	public NZXmlMetadata getMetadata() 
	{
		return m_metadata;
	}

	@Override
	public void prepareMetadataForNextItem() 
	{
		m_metadata = new NZSQLDataXmlMetadata();
	}
}
