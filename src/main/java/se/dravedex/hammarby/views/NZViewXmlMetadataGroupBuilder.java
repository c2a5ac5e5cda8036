/*
 * Sets up the parser for a group of view descriptions, where each webview, tableview or mapview
 * child of the root yields one metadata object, collected into a map keyed by view ID. Each view
 * kind gets its own builder, configured on that child element. When the element closes, the
 * builder's current object is stored and the builder is told to start the next one, so repeated
 * elements of one kind each give a separate entry. configureParentElementForNode must run before
 * parsing, and the map is complete only after the parse ends.
 */
package se.dravedex.hammarby.views;

import android.sax.Element;
import android.sax.EndElementListener;

import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;
import se.dravedex.hammarby.views.mapview.NZMapViewXmlMetadata;
import se.dravedex.hammarby.views.mapview.NZMapViewXmlMetadataBuilder;
import se.dravedex.hammarby.views.tableview.NZTableViewXmlMetadata;
import se.dravedex.hammarby.views.tableview.NZTableViewXmlMetadataBuilder;
import se.dravedex.hammarby.views.webview.NZWebViewXmlMetadata;
import se.dravedex.hammarby.views.webview.NZWebViewXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZViewXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder {

    public static final String kWebViewNode = "webview";
    public static final String kTableViewNode = "tableview";
    public static final String kMapViewNode = "mapview";

    /**
     * Null until configureParentElementForNode runs. A view ID seen twice keeps only the last
     * object, because put replaces the earlier value.
     */
    private HashMap<String, NZXmlMetadata> m_metadataGroup;
    private NZWebViewXmlMetadataBuilder m_webViewBuilder;
    private NZTableViewXmlMetadataBuilder m_tableViewBuilder;
    private NZMapViewXmlMetadataBuilder m_mapViewBuilder;

    public HashMap<String, NZXmlMetadata> getMetadataGroup(){
        return m_metadataGroup;
    }

    @Override
    public void configureParentElementForNode(Element root, String root_name){
	
        NZUtils.log("Creating view metadata list...");
        // A new map on every configuration, so results from an earlier parse are not mixed into
        // this one.
        m_metadataGroup = new HashMap<String, NZXmlMetadata>();

        // Create specialized parsers for each view XML metadata type
        Element webViewElement = root.getChild(kWebViewNode);
        m_webViewBuilder = new NZWebViewXmlMetadataBuilder();
        m_webViewBuilder.configureParentElementForNode(webViewElement, kWebViewNode);
        webViewElement.setEndElementListener(new EndElementListener(){  
            public void end() {
                // The cast holds only if this builder's getMetadata returns a web view
                // description.
                NZWebViewXmlMetadata webViewMetadata = (NZWebViewXmlMetadata)m_webViewBuilder.getMetadata();
                NZUtils.log(String.format("Web view end element encountered for view ID: %s", webViewMetadata.getViewId()));
                m_metadataGroup.put(webViewMetadata.getViewId(), webViewMetadata);
                // Reset after put, so the object stored above is the one that was just filled.
                m_webViewBuilder.prepareMetadataForNextItem();
            }
        });
	
        Element tableViewElement = root.getChild(kTableViewNode);
        m_tableViewBuilder = new NZTableViewXmlMetadataBuilder();
        m_tableViewBuilder.configureParentElementForNode(tableViewElement, kTableViewNode);
        tableViewElement.setEndElementListener(new EndElementListener(){  
            public void end() {
                NZTableViewXmlMetadata tableViewMetadata = (NZTableViewXmlMetadata)m_tableViewBuilder.getMetadata();
                NZUtils.log(String.format("Table view end element encountered for view ID: %s", tableViewMetadata.getViewId()));
                m_metadataGroup.put(tableViewMetadata.getViewId(), tableViewMetadata);
                m_tableViewBuilder.prepareMetadataForNextItem();
            }
        });
	
        Element mapViewElement = root.getChild(kMapViewNode);
        m_mapViewBuilder = new NZMapViewXmlMetadataBuilder();
        m_mapViewBuilder.configureParentElementForNode(mapViewElement, kMapViewNode);
        mapViewElement.setEndElementListener(new EndElementListener(){  
            public void end() {
                NZMapViewXmlMetadata mapViewMetadata = (NZMapViewXmlMetadata)m_mapViewBuilder.getMetadata();
                NZUtils.log(String.format("Map view end element encountered for view ID: %s", mapViewMetadata.getViewId()));
                // A mapview without id_view leaves the view ID null, and HashMap accepts a null
                // key, so such a view is stored under null.
                m_metadataGroup.put(mapViewMetadata.getViewId(), mapViewMetadata);
                // The map builder replaces its object here, so the next mapview element fills a
                // new object instead of changing the entry just stored.
                m_mapViewBuilder.prepareMetadataForNextItem();
            }
        });
    }
}
