package se.dravedex.core.actions;

import android.sax.Element;
import android.sax.EndTextElementListener;

import se.dravedex.core.builders.NZXmlMetadataBuilder;

/**
 * A small, abstract extension of NZXmlMetadataBuilder that adds functionality for setting the action identifier of the metadata.
 * 
 * To support metadata items with action-identifiers, metadata builder subclasses should be subclasses of this class.
 *
 */
public abstract class NZActionXmlMetadataBuilder extends NZXmlMetadataBuilder {
	
	/**
	 * The text of this child element becomes the action identifier, and the group builder keys its
	 * map by that value.
	 */
	public static final String kActionIdNode = "id_action";

	/**
	 * Sets the metadata action identifier.
	 *
	 * @param actionId The action identifier.
	 */
	protected abstract void setMetadataActionId(String actionId);
	
	/**
	 * Configure parent element for the specified node.
	 *
	 * @param parserNode Parser node.
	 * @param elementName Element name.
	 */
	@Override
	public void configureParentElementForNode(Element parserNode,
			String elementName) {
		// Subclasses must call super so this listener is registered on the same parent element as
		// their own field listeners.
		Element actionIdElement = parserNode.getChild(kActionIdNode);
		
		actionIdElement.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				setMetadataActionId(body);
			}
		});
	}

}
