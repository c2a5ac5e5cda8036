package se.dravedex.core.actions;

/**
 * Contains information about a browser action stored as metadata, perhaps for later retrieval or forwarding to another object.
 *
 */
public class NZBrowserActionXmlMetadata extends NZActionXmlMetadata {
	
	/**
	 * This holds the text of the url child element.
	 */
	private String m_url;
	
	/**
	 * Sets the url.
	 *
	 * @param url The url.
	 */
	void setUrl(String url) {
		m_url = url;
	}
	
	/**
	 * Gets the url.
	 *
	 * @return the url.
	 */
	public String getUrl() {
		return m_url;
	}

	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadata#getID()
	 */
	@Override
	public String getID() {
		// The type name is fixed and differs from safari_action, the element this item is read
		// from.
		return "browser_action";
	}
	
}
