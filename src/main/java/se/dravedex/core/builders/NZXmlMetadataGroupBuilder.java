/*
 * Base for builders that parse a node into a map of metadata keyed by id. Build listeners are kept
 * in a list created on the first add, and adding the same listener twice stores it twice.
 */
package se.dravedex.core.builders;

import android.sax.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class NZXmlMetadataGroupBuilder {
	private List <NZXmlMetadataGroupBuildListener> m_listeners;
	
	public void addBuildListener (NZXmlMetadataGroupBuildListener listener) {
		if (m_listeners == null) {
			m_listeners = new ArrayList <NZXmlMetadataGroupBuildListener> ();
		}
		
		m_listeners.add(listener);
	}
	
	public abstract void configureParentElementForNode(Element element, String nodeName);
	public abstract HashMap <String, NZXmlMetadata> getMetadataGroup();
}
