/*
 * Registers SAX listeners so that each email_action, safari_action and call_action child of the
 * parent element is parsed by its own builder, and the finished metadata is stored in a map keyed
 * by its action identifier when that element ends. configureParentElementForNode must run before
 * parsing; it replaces the map, so getMetadataGroup returns null before the first call. Each
 * builder is reused for repeated elements of its kind. Entries with the same action identifier
 * replace earlier ones, across all three kinds.
 */
package se.dravedex.core.actions;

import android.sax.Element;
import android.sax.EndElementListener;

import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;

/**
 * The NZActionXmlMetadataGroupBuilder builds a map of NZXmlMetadata objects keyed by action identifier.
 *
 */
public class NZActionXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder {

	public static final String kEmailActionNode = "email_action";
	
	/**
	 * XML tag for browser actions; it differs from the "browser_action" ID that
	 * NZBrowserActionXmlMetadata reports.
	 */
	public static final String kBrowserActionNode = "safari_action";
	
	public static final String kCallActionNode = "call_action";

	/** The action metadata keyed by action identifier. */
	private HashMap<String, NZXmlMetadata> m_metadataGroup;

	/**
	 * Gets the metadata group.
	 *
	 * @return the metadata group.
	 */
	@Override
	public HashMap<String, NZXmlMetadata> getMetadataGroup(){
		return m_metadataGroup;
	}

	/**
	 * Configure parent element for the specified node.
	 *
	 * @param parentNode Parent node.
	 * @param elementName Element name.
	 */
	@Override
	public void configureParentElementForNode(Element parentNode,
			String elementName) {
		m_metadataGroup = new HashMap<String, NZXmlMetadata>();
		
		final NZEmailActionXmlMetadataBuilder emailBuilder = new NZEmailActionXmlMetadataBuilder();
		Element emailElement = parentNode.getChild(kEmailActionNode);
		
		// The builder's listeners for id_action and the content children fill its current metadata
		// before this element's end listener runs.
		emailBuilder.configureParentElementForNode(emailElement, kEmailActionNode);
		
		emailElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				NZActionXmlMetadata emailMetadata = (NZActionXmlMetadata) emailBuilder.getMetadata();
				
				// If no id_action child was parsed, the key is null, which HashMap accepts as a
				// single entry.
				m_metadataGroup.put(emailMetadata.getActionId(), emailMetadata);
				// Without a fresh object here, the next email element would overwrite fields of
				// the metadata just stored.
				emailBuilder.prepareMetadataForNextItem();
			}
		});
		
		final NZBrowserActionXmlMetadataBuilder browserBuilder = new NZBrowserActionXmlMetadataBuilder();
		Element browserElement = parentNode.getChild(kBrowserActionNode);
		
		browserBuilder.configureParentElementForNode(browserElement, kBrowserActionNode);
		
		browserElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				NZActionXmlMetadata browserMetadata = (NZActionXmlMetadata) browserBuilder.getMetadata();
						
				m_metadataGroup.put(browserMetadata.getActionId(), browserMetadata);
				browserBuilder.prepareMetadataForNextItem();
			}
		});
		
		final NZCallActionXmlMetadataBuilder callBuilder = new NZCallActionXmlMetadataBuilder();
		Element callElement = parentNode.getChild(kCallActionNode);
		
		callBuilder.configureParentElementForNode(callElement, kCallActionNode);
		
		callElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				NZActionXmlMetadata callMetadata = (NZActionXmlMetadata) callBuilder.getMetadata();
						
				m_metadataGroup.put(callMetadata.getActionId(), callMetadata);
				callBuilder.prepareMetadataForNextItem();
			}
		});
		
	}
	
}
