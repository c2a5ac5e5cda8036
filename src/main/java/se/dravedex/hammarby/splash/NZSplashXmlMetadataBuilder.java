/*
 * Hooks an Android SAX text listener onto the splash child of the root element, so that the
 * element's text, once it closes, becomes the splash URL stored in the one metadata object that
 * getMetadata hands back. The listener must be registered before the parse runs.
 */
package se.dravedex.hammarby.splash;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZSplashXmlMetadataBuilder extends NZXmlMetadataBuilder {

	public static final String kNZSplashNode = "splash";

	//Metadata object that will get populated with data from the xml document
	public NZSplashXmlMetadata m_splashXmlMetadata = new NZSplashXmlMetadata();

	/**
	 * Always returns the same instance, so the caller sees the values that the listener wrote
	 * during the parse.
	 */
	@Override
	public NZXmlMetadata getMetadata() {
		return m_splashXmlMetadata;
	}

	@Override
	public void configureParentElementForNode(Element rootElement, String parentNodeName) {
		NZUtils.log("Configuring parser for the splash...");
		Element splashElement = rootElement.getChild(kNZSplashNode);

		splashElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The listener interface cannot declare checked exceptions, so a malformed URL is
				// rethrown unchecked and propagates out of the parse instead of being swallowed.
				try {
					m_splashXmlMetadata.setSplashURL(body);
					NZUtils.log(String.format("Splash @ URL '%s' parsed.", m_splashXmlMetadata.getSplashURL().toString()));
				} catch (MalformedURLException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	public void prepareMetadataForNextItem() {
		//nothing to prepare here
	}
}
