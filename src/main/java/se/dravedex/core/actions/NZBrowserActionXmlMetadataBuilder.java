package se.dravedex.core.actions;

import android.sax.Element;
import android.sax.EndTextElementListener;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * The NZBrowserActionXmlMetadataBuilder builds ActionMetaData representing a xml action node, requesting to open a webpage.
 *
 */
public class NZBrowserActionXmlMetadataBuilder extends NZActionXmlMetadataBuilder {
	
	/**
	 * The text of this child element becomes the url.
	 */
	public static final String kBrowserUrlNode = "url";
	
	private NZBrowserActionXmlMetadata m_metadata;
	
	/**
	 * Instantiates a new nZ browser action xml metadata builder.
	 */
	public NZBrowserActionXmlMetadataBuilder() {
		m_metadata = new NZBrowserActionXmlMetadata();
	}

	/**
	 * Sets the metadata action identifier.
	 *
	 * @param actionId Action identifier.
	 */
	@Override
	protected void setMetadataActionId(String actionId) {
		m_metadata.setActionId(actionId);
	}

	/**
	 * Configure parent element for the specified node.
	 *
	 * @param parserNode Parser node.
	 * @param elementName Element Name.
	 */
	@Override
	public void configureParentElementForNode(Element parserNode,
			String elementName) {
		// The id_action listener is registered first. Like the url listener, it writes to
		// whichever metadata object is current when the text ends.
		super.configureParentElementForNode(parserNode, elementName);
		
		Element urlElement = parserNode.getChild(kBrowserUrlNode);
		
		urlElement.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				m_metadata.setUrl(body);
			}
		});
		
	}

	/**
	 * Gets the metadata.
	 *
	 * @return The metadata.
	 */
	@Override
	public NZXmlMetadata getMetadata() {
		return m_metadata;
	}

	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadataBuilder#prepareMetadataForNextItem()
	 */
	@Override
	public void prepareMetadataForNextItem() {
		// The object is replaced rather than cleared, because the previous one is already held in
		// the group map.
		m_metadata = new NZBrowserActionXmlMetadata();
	}
	
}
