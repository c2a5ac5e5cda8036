/*
 * Parses a group of data sources in which sqldata and xmldata children are each handled by their
 * own builder. When a source element ends, its URL is recorded with its kind, "sql" or "xml", its
 * predicates are merged into one map keyed by data id, and for xml sources its table prefix is
 * recorded by URL; the builder is then reset for the next source. All three maps are created in
 * configureParentElementForNode, so every getter returns null before it runs.
 */
package se.dravedex.core.data;

import android.sax.Element;
import android.sax.EndElementListener;

import java.net.URL;
import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;
import se.dravedex.core.data.sql.NZSQLDataXmlMetadata;
import se.dravedex.core.data.sql.NZSQLDataXmlMetadataBuilder;
import se.dravedex.core.data.xml.NZXMLDataXmlMetadata;
import se.dravedex.core.data.xml.NZXMLDataXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZDataXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder {
    
    public static final String kSQLDataNode = "sqldata";
    public static final String kXMLDataNode = "xmldata";
    private HashMap<String, NZXmlMetadata> m_metadataGroup;
    /**
     * Keyed by URL, so two sources with the same URL keep one entry and the later kind wins.
     */
    private HashMap<URL, String> m_dataURLs;
    private HashMap<URL, String> m_xmlDataPrefix;
    private NZSQLDataXmlMetadataBuilder m_sqlDataBuilder;
    private NZXMLDataXmlMetadataBuilder m_xmlDataBuilder;
    
    
    
    @Override
    public HashMap<String, NZXmlMetadata> getMetadataGroup () {
        return m_metadataGroup;
    }
    
    
    public HashMap<URL, String> getDataURLList () {
        return m_dataURLs;
    }
    
    
    public HashMap<URL, String> getXmlDataDBPrefix () {
        return m_xmlDataPrefix;
    }
    
    
    
    @Override
    public void configureParentElementForNode(Element elem, String nodeId) {
        NZUtils.log("Creating the data metadata list...");
        m_metadataGroup = new HashMap<String, NZXmlMetadata>();
        m_dataURLs = new HashMap<URL, String>();
        m_xmlDataPrefix = new HashMap<URL, String>();
        Element sqlDataElem = elem.getChild(kSQLDataNode);
        m_sqlDataBuilder = new NZSQLDataXmlMetadataBuilder();
        m_sqlDataBuilder.configureParentElementForNode(sqlDataElem, kSQLDataNode);
        sqlDataElem.setEndElementListener(new EndElementListener() {
            public void end() {
                NZSQLDataXmlMetadata sqlDataMetadata = (NZSQLDataXmlMetadata)m_sqlDataBuilder.getMetadata();
                m_dataURLs.put(sqlDataMetadata.getDataURL(), "sql");
                // A data id that appears in more than one source keeps the predicate from the
                // source parsed last.
                m_metadataGroup.putAll(m_sqlDataBuilder.getPredicateList());
                m_sqlDataBuilder.prepareMetadataForNextItem();
            }
        });
        Element xmlDataElem = elem.getChild(kXMLDataNode);
        m_xmlDataBuilder = new NZXMLDataXmlMetadataBuilder();
        m_xmlDataBuilder.configureParentElementForNode(xmlDataElem, kXMLDataNode);
        xmlDataElem.setEndElementListener(new EndElementListener() {
            public void end() {
                NZXMLDataXmlMetadata xmlDataMetadata = (NZXMLDataXmlMetadata)m_xmlDataBuilder.getMetadata();
                m_dataURLs.put(xmlDataMetadata.getDataURL(), "xml");
                m_metadataGroup.putAll(m_xmlDataBuilder.getPredicateList());
                // Only xml sources have a table prefix, so this map holds no sql URLs.
                m_xmlDataPrefix.put(xmlDataMetadata.getDataURL(), xmlDataMetadata.getDBTablePrefix());
                m_xmlDataBuilder.prepareMetadataForNextItem();
            }
        });
    }
    
}
