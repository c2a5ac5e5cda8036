/*
 * Builds a map of template metadata keyed by template ID. One NZTemplateXmlMetadataBuilder is
 * attached to every "template" child. When a template element ends, its metadata is stored, and
 * the builder is then reset for the next template.
 */
package se.dravedex.core.templates;

import android.sax.Element;
import android.sax.EndElementListener;

import java.util.HashMap;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataGroupBuilder;
import se.dravedex.utils.NZUtils;

public class NZTemplateXmlMetadataGroupBuilder extends NZXmlMetadataGroupBuilder
{
	public static final String kTemplateNode = "template";
	
	/**
	 * A later template with the same ID replaces the earlier entry, because HashMap.put
	 * overwrites.
	 */
	public HashMap<String, NZXmlMetadata> m_metadataGroup = new HashMap<String, NZXmlMetadata>();

	@Override
	public HashMap<String, NZXmlMetadata> getMetadataGroup()
    {
		return m_metadataGroup;
	}

	@Override
	public void configureParentElementForNode(Element parentElement, String nodeName)
	{
		NZUtils.log("Configuring template metadata group builder...");
		
		// Template node element creation
		Element templateElement = parentElement.getChild(kTemplateNode);
		// One builder serves every template element, which works only because the end listener
		// resets it after each template.
		final NZTemplateXmlMetadataBuilder templateBuilder = new NZTemplateXmlMetadataBuilder();
		templateBuilder.configureParentElementForNode(templateElement, kTemplateNode);
		templateElement.setEndElementListener(new EndElementListener()  {
			public void end() {
				NZTemplateXmlMetadata templateMetadata = (NZTemplateXmlMetadata)templateBuilder.getMetadata();
				NZUtils.log(String.format("Template end element encountered for template ID: %s", templateMetadata.getID()));
				m_metadataGroup.put(templateMetadata.getID(), templateMetadata);
				// The reset must come after put. If it ran first, the map would receive an empty
				// object.
				templateBuilder.prepareMetadataForNextItem();
		    }
		});
	}
}
