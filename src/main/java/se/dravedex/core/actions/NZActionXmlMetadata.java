package se.dravedex.core.actions;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * Contains action information for a given action node.
 *
 */
public abstract class NZActionXmlMetadata extends NZXmlMetadata {
	/** The action identifier. */
	private String m_actionId;
	
	/**
	 * Gets the action identifier.
	 *
	 * @return the action identifier.
	 */
	public String getActionId() {
		return m_actionId;
	}
	
	/**
	 * Sets the action identifier.
	 *
	 * @param actionId the action identifier.
	 */
	void setActionId(String actionId) {
		// This is package-private, so only builders in this package set the identifier while
		// parsing.
		m_actionId = actionId;
	}

}
