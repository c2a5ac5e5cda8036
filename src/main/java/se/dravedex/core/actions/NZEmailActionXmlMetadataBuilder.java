package se.dravedex.core.actions;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.List;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * The NZEmailActionXmlMetadataBuilder builds ActionMetaData representing a xml action node.
 *
 */
public class NZEmailActionXmlMetadataBuilder extends NZActionXmlMetadataBuilder {

	public static final String kEmailSubjectNode = "subject";
	
	public static final String kEmailBodyNode = "body";
	
	/**
	 * Recipients are nested, and each email child of recipients adds one address.
	 */
	public static final String kEmailRecipientsNode = "recipients";
	
	public static final String kEmailRecipientEmailNode = "email";
	
	private NZEmailActionXmlMetadata m_metadata;
	
	/** Recipients collected for the current item. */
	private List<String> m_recipients;
	
	/**
	 * Instantiates a new nZ email action xml metadata builder.
	 */
	public NZEmailActionXmlMetadataBuilder() {
		m_metadata = new NZEmailActionXmlMetadata();
		// Addresses collect here and are handed to the metadata when the recipients element ends.
		m_recipients = new ArrayList<>();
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
		super.configureParentElementForNode(parserNode, elementName);
		
		Element subjectElement = parserNode.getChild(kEmailSubjectNode);
		
		subjectElement.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				m_metadata.setSubject(body);
			}
		});
		
		Element bodyElement = parserNode.getChild(kEmailBodyNode);
		
		bodyElement.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				m_metadata.setBody(body);
			}
		});
		
		Element recipientsElement = parserNode.getChild(kEmailRecipientsNode);
		
		configureRecipientElementForNode(recipientsElement, kEmailRecipientsNode);
		
		// The list is attached only at the end of recipients, so an item without that element
		// keeps null recipients.
		recipientsElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// Several recipients elements in one item share this list, so the item ends up
				// with all their addresses combined.
				m_metadata.setRecipients(m_recipients);
			}
		});
	}

	/**
	 * Configure recipient element for node.
	 *
	 * @param parserNode The parser node.
	 * @param elementName Element Name.
	 */
	private void configureRecipientElementForNode(Element parserNode, String elementName) {
		// Each email text is appended in document order, and duplicates are kept.
		Element emailElement = parserNode.getChild(kEmailRecipientEmailNode);
		
		emailElement.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				m_recipients.add(body);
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
		m_metadata = new NZEmailActionXmlMetadata();
		// A new list is needed because the finished item still refers to the old one. Clearing the
		// old list would empty that item's recipients.
		m_recipients = new ArrayList<>();
	}
	
}
