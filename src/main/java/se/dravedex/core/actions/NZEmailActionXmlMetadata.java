package se.dravedex.core.actions;

import java.util.List;

/**
 * Contains information about an email action stored as metadata, perhaps for later retrieval or forwarding to another object.
 *
 */
public class NZEmailActionXmlMetadata extends NZActionXmlMetadata {
	
	private String m_subject;
	
	private String m_body;
	
	/**
	 * This is filled from the list collected by the builder. It stays null if the item has no
	 * recipients element.
	 */
	private List<String> m_recipients;
	
	/**
	 * Sets the subject.
	 *
	 * @param obj The subject.
	 */
	void setSubject(String obj) {
		m_subject = obj;
	}
	
	/**
	 * Gets the subject.
	 *
	 * @return the subject.
	 */
	public String getSubject() {
		return m_subject;
	}
	
	/**
	 * Sets the body.
	 *
	 * @param obj The body.
	 */
	void setBody(String obj) {
		m_body = obj;
	}
	
	/**
	 * Gets the body.
	 *
	 * @return the body.
	 */
	public String getBody() {
		return m_body;
	}
	
	/**
	 * Sets the recipients.
	 *
	 * @param obj The recipients.
	 */
	void setRecipients(List<String> obj) {
		// The list passed in is kept as is, so later additions to it show up here.
		m_recipients = obj;
	}
	
	/**
	 * Gets the recipients.
	 *
	 * @return the recipients.
	 */
	public List<String> getRecipients() {
		return m_recipients;
	}

	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadata#getID()
	 */
	@Override
	public String getID() {
		// The type name is fixed and matches the email_action element name.
		return "email_action";
	}
	
}
