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
	 * @param subject The subject.
	 */
	void setSubject(String subject) {
		m_subject = subject;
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
	 * @param body The body.
	 */
	void setBody(String body) {
		m_body = body;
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
	 * @param recipients The recipients.
	 */
	void setRecipients(List<String> recipients) {
		// The list passed in is kept as is, so later additions to it show up here.
		m_recipients = recipients;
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
