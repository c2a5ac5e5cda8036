package se.dravedex.core.actions;

import android.sax.Element;
import android.sax.EndTextElementListener;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * The NZCallActionXmlMetadataBuilder builds ActionMetaData representing a xml action node.
 *
 */
public class NZCallActionXmlMetadataBuilder extends NZActionXmlMetadataBuilder {

	/**
	 * The text of this child element becomes the phone number.
	 */
	public static final String kCallNumberNode = "number";
	
	private NZCallActionXmlMetadata m_metadata;
	
	/**
	 * Instantiates a new nZ call action xml metadata builder.
	 */
	public NZCallActionXmlMetadataBuilder() {
		m_metadata = new NZCallActionXmlMetadata();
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
		// The listeners read m_metadata when they fire, so after prepareMetadataForNextItem they
		// fill the new object.
		super.configureParentElementForNode(parserNode, elementName);
		
		Element phoneNumberElement = parserNode.getChild(kCallNumberNode);
		
		phoneNumberElement.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				m_metadata.setPhoneNumber(body);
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
		// The finished item stays in the group map, and a new one is started for the next
		// call_action element.
		m_metadata = new NZCallActionXmlMetadata();
	}
	
}
