/*
 * Attaches SAX listeners under one data-source element: the data_url text sets the source's URL
 * and hands it to a shared predicate builder, and each predicate child is built by that builder
 * and stored in a map keyed by its data id. Subclasses must set m_metadata before
 * configureParentElementForNode runs, since the method reads its URL. getPredicateList exposes the
 * map, and preparePredicateListForNextItem replaces it with an empty one.
 */
package se.dravedex.core.data;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.core.data.predicates.NZDataPredicateXmlMetadata;
import se.dravedex.core.data.predicates.NZDataPredicateXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public abstract class NZDataXmlMetadataBuilder extends NZXmlMetadataBuilder {
    
    public static final String kURLNode = "data_url";
    public static final String kPredicatesNode = "predicates";
    public static final String kPredicateNode = "predicate";
    
    
    protected NZDataXmlMetadata m_metadata;
    private NZDataPredicateXmlMetadataBuilder m_predicateBuilder;
    
    protected HashMap<String, NZDataPredicateXmlMetadata> m_predicateList;
    
    
    
    /**
     * The predicate map is recreated on every call, dropping any earlier predicates. Predicates
     * parsed before a source's data_url text are built with whatever URL the predicate builder
     * held before.
     */
    @Override
    public void configureParentElementForNode(Element elem, String nodeId) {
        NZUtils.log("Creating predicate list...");
        m_predicateList = new HashMap<String, NZDataPredicateXmlMetadata>();
        Element urlElem = elem.getChild(kURLNode);
        urlElem.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    URL dataURL;
                    NZUtils.log(String.format("Setting data url to '%s'", body));
                    // A malformed body leaves the URL as it was, and that earlier URL is still
                    // passed on to the predicate builder below.
                    dataURL = new URL(body);
                    m_metadata.setDataURL(dataURL);
                } catch (MalformedURLException e) {
                }
                // the predicates that follow belong to this source's URL
                m_predicateBuilder.setDataURL(m_metadata.getDataURL());
            }
        });
        Element predicatesElem = elem.getChild(kPredicatesNode);
        Element predicateElem = predicatesElem.getChild(kPredicateNode);
        // No data_url text is parsed yet; the builder is given each source's URL as it is parsed.
        m_predicateBuilder = new NZDataPredicateXmlMetadataBuilder(m_metadata.getDataURL());
        m_predicateBuilder.configureParentElementForNode(predicateElem, kPredicateNode);
        predicateElem.setEndElementListener(new EndElementListener() {
            public void end() {
                NZDataPredicateXmlMetadata predicateMetadata = (NZDataPredicateXmlMetadata)m_predicateBuilder.getMetadata();
                // A second predicate with the same data id replaces the first.
                m_predicateList.put(predicateMetadata.getDataId(), predicateMetadata);
                // Resets the shared builder so the next predicate starts from fresh metadata.
                m_predicateBuilder.prepareMetadataForNextItem();
            }
        });
    }
    
    
    public HashMap<String, NZDataPredicateXmlMetadata> getPredicateList () {
        return m_predicateList;
    }
    

    /**
     * Makes a new map rather than clearing, so a map already returned by getPredicateList keeps
     * its entries.
     */
    public void preparePredicateListForNextItem () {
        m_predicateList = new HashMap<String, NZDataPredicateXmlMetadata>();
    }
    
    
    @Override
    public abstract void prepareMetadataForNextItem ();
    
}
