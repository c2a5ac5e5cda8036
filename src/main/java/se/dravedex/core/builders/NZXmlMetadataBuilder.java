/*
 * Contract for building one NZXmlMetadata object by attaching parse listeners to an android.sax
 * element.
 */
package se.dravedex.core.builders;

import android.sax.Element;

public abstract class NZXmlMetadataBuilder {
	public abstract void prepareMetadataForNextItem ();
	public abstract void configureParentElementForNode(Element element, String nodeName);
	public abstract NZXmlMetadata getMetadata ();
}
