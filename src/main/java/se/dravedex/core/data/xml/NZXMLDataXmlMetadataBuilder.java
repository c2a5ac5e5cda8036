/*
 * Builds NZXMLDataXmlMetadata objects while parsing: it adds a listener for the db_table_prefix
 * child before handing the element to the parent's setup, and prepareMetadataForNextItem starts a
 * fresh object for the next item.
 */
package se.dravedex.core.data.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.data.NZDataXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZXMLDataXmlMetadataBuilder extends NZDataXmlMetadataBuilder
{
	 public static final String kDBTablePrefixNode = "db_table_prefix";
	 
	 public NZXMLDataXmlMetadataBuilder()
	 {
		 super();
		 m_metadata = new NZXMLDataXmlMetadata();
	 }
	
	 @Override
	 public void configureParentElementForNode(Element root, String nodeName)
	 {
		 NZUtils.log("Configuring parser for XML data...");
		 
		 Element dbTablePrefixElement = root.getChild(kDBTablePrefixNode);
		 dbTablePrefixElement.setEndTextElementListener(new EndTextElementListener()
		 {
			@Override
			public void end(String body) 
			{
				// The cast relies on m_metadata holding an NZXMLDataXmlMetadata, which the
				// constructor and prepareMetadataForNextItem assign; trimming drops the whitespace
				// around the prefix text.
				NZUtils.log(String.format("Setting db prefix to '%s'", body));
				((NZXMLDataXmlMetadata)m_metadata).setDBTablePrefix(body.trim());
			} 
		 });
		 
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
		m_metadata = new NZXMLDataXmlMetadata();
	}


}
