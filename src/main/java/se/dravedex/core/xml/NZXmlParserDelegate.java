/*
 * Callback pair for NZXmlParser: configure each top-level element, then completion.
 */
package se.dravedex.core.xml;

import android.sax.Element;

public interface NZXmlParserDelegate {

	public void configureElementForNode(Element element, String nodeName);
	public void parsingCompleted();

}
