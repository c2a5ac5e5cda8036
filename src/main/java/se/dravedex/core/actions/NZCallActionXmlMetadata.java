package se.dravedex.core.actions;

/**
 * Contains information about a call action stored as metadata, perhaps for later retrieval or forwarding to another object.
 *
 */
public class NZCallActionXmlMetadata extends NZActionXmlMetadata {
	
	/**
	 * This holds the text of the number child, stored as given.
	 */
	private String m_phoneNumber;
	
	/**
	 * sets the phone number.
	 *
	 * @param phoneNumber the phone number.
	 */
	void setPhoneNumber(String phoneNumber) {
		m_phoneNumber = phoneNumber;
	}
	
	/**
	 * Gets the phone number.
	 *
	 * @return the phone number.
	 */
	public String getPhoneNumber() {
		return m_phoneNumber;
	}

	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadata#getID()
	 */
	@Override
	public String getID() {
		// The type name is fixed and matches the call_action element this item is read from.
		return "call_action";
	}
	
}
