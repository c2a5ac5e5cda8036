/*
 * Collects every module child of a parent element into a map keyed by module id, reusing one
 * module builder for all of them. The module builder's listeners are wired to the module element
 * first. When each module element closes, its finished metadata is stored and the builder is reset
 * for the next module. getMetadataGroup returns null until configureParentElementForNode has run.
 */
package se.dravedex.hammarby.modules;

import android.sax.Element;
import android.sax.EndElementListener;

import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;

public class NZModuleXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder {

	private HashMap<String, NZXmlMetadata> m_metadataGroup;
	private NZModuleXmlMetadataBuilder m_moduleBuilder;
	
	public static final String kModuleNode = "module";
	
	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadataGroupBuilder#getMetadataGroup()
	 */
	@Override
	public HashMap<String, NZXmlMetadata> getMetadataGroup() {
		return m_metadataGroup;
	}

	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadataGroupBuilder#configureParentElementForNode(android.sax.Element, java.lang.String)
	 */
	@Override
	public void configureParentElementForNode(Element parent, String rootName) {
		
		m_metadataGroup = new HashMap<String, NZXmlMetadata>();
	
		Element moduleGroup = parent.getChild(kModuleNode);
		
		m_moduleBuilder = new NZModuleXmlMetadataBuilder();
		
		m_moduleBuilder.configureParentElementForNode(moduleGroup, kModuleNode);
		
		moduleGroup.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				NZModuleXmlMetadata metadata = (NZModuleXmlMetadata)m_moduleBuilder.getMetadata();
				// A later module with the same id replaces the earlier entry.
				m_metadataGroup.put(metadata.getModuleId(), metadata);
				// Must follow the put; resetting first would store a fresh, empty object.
				m_moduleBuilder.prepareMetadataForNextItem();
			}
		});
		
	}
	
}
