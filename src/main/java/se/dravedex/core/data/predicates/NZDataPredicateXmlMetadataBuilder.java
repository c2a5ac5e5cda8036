/*
 * Fills one NZDataPredicateXmlMetadata per predicate during a SAX parse:
 * configureParentElementForNode hooks listeners to the id_data and statement children, and each
 * listener copies its element's text into the current object. prepareMetadataForNextItem replaces
 * that object with a fresh one carrying the current URL and the "sql" type, so getMetadata must be
 * read before it is called.
 */
package se.dravedex.core.data.predicates;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZDataPredicateXmlMetadataBuilder extends NZXmlMetadataBuilder
{
	 public static final String kDataIdNode = "id_data";
	 
	 public static final String kStatementNode = "statement";

	 private URL m_dataURL;
	 private NZDataPredicateXmlMetadata m_metadata;
	 
	 public NZDataPredicateXmlMetadataBuilder(URL dataURL)
	 {
		 super();
		 
		 m_dataURL = dataURL;
		 m_metadata = new NZDataPredicateXmlMetadata(m_dataURL, NZDataPredicateXmlMetadata.kSQLType);
	 }
	
	 @Override
	public NZXmlMetadata getMetadata() 
	{
		return m_metadata;
	}

	@Override
	public void configureParentElementForNode(Element root, String nodeName) 
	{
		Element dataIdElement = root.getChild(kDataIdNode);
        dataIdElement.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String body) 
            {
                NZUtils.log(String.format("Predicate data id: %s", body));
                // m_metadata is read when the element ends, not when the listener was made, so the
                // text lands in whichever object is current then.
                m_metadata.setDataId(body);
            }
        });
        
        Element statementElement = root.getChild(kStatementNode);
        statementElement.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String body) 
            {
                NZUtils.log(String.format("Predicate statement: %s", body));
                m_metadata.setStatement(body);
            }
        });
	}

	/**
	 * The predicates parsed from here on get this URL.
	 */
	public void setDataURL(URL dataURL)
	{
		m_dataURL = dataURL;
		// The URL is only given at construction, so a new object is needed for the new URL to take
		// effect.
		prepareMetadataForNextItem();
	}

	@Override
	public void prepareMetadataForNextItem() 
	{
		m_metadata = new NZDataPredicateXmlMetadata(m_dataURL, NZDataPredicateXmlMetadata.kSQLType);
	}
}
