/*
 * Builds web-view metadata from parsed XML by attaching end-of-text listeners to the url,
 * autoreloads and zoom children of the parent element, each writing into the one
 * NZWebViewXmlMetadata held in m_metadata. The overridden setters store data, template, title and
 * view ids on that same object. getMetadata returns whatever instance the field holds, and
 * prepareMetadataForNextItem swaps in a fresh one. A caller should therefore read the result
 * before moving on, because the listeners write to the field's current instance at the moment an
 * element ends.
 */
package se.dravedex.hammarby.views.webview;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.views.NZViewXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZWebViewXmlMetadataBuilder extends NZViewXmlMetadataBuilder {
	/**
	 * Placeholder tokens replaced in the URL text before it is parsed.
	 */
	private static final String TAG_UUID = "#uid#";
	private static final String TAG_RETINA = "#retina#";	
	
	/* XML node names */
	public static final String kUrlNode = "url";
	public static final String kAutoreloadsNode = "autoreloads";
	public static final String kAllowsZoomNode = "zoom";
	
	
	/**
	 * Replaced rather than cleared between items, so a reference already returned by getMetadata
	 * keeps its values.
	 */
	private NZWebViewXmlMetadata m_metadata;

	/** 
	 * Initializes the builder 
	 */
	public NZWebViewXmlMetadataBuilder() {
		super();
		this.m_metadata = new NZWebViewXmlMetadata();
	}
	
	/** 
	 * Configures the parsing context
	 */
	@Override
	public void configureParentElementForNode(Element parent, String parentnodename){
		NZUtils.log("Configuring parser for web view...");
		
		// The base class configures its own part of the parent element first, and the web-view
		// children are added on top of that.
		super.configureParentElementForNode(parent, parentnodename);
		
		Element urlNode = parent.getChild(kUrlNode);
		urlNode.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try {
					NZUtils.log(String.format("Webview URL parsed: %s", body));
					body = body.replace(TAG_UUID, NZInitializerActivity.getInstance().getUniqueId());
					body = body.replace(TAG_RETINA, "1");
					// Text that is not a valid URL throws here, so setUrl is never reached and the
					// metadata keeps the URL it had before.
					URL url = new URL(body);
					// The outer-instance reference reads m_metadata when the element ends, not
					// when the listener was created, so it fills the current item.
					NZWebViewXmlMetadataBuilder.this.m_metadata.setUrl(url);
				} catch (MalformedURLException e) {
				}
			}
		});
		
		Element autoreloadsNode = parent.getChild(kAutoreloadsNode);
		autoreloadsNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				NZUtils.log(String.format("Webview autoreloads flag parsed: %s", body));
				
				// Only the exact, case-sensitive text "YES" gives true; "yes", "true" or text with
				// surrounding whitespace give false.
				NZWebViewXmlMetadataBuilder.this.m_metadata.setAutoreloads(
						body.equals("YES"));
					
			}
		});
		
		Element allowsZoomNode = parent.getChild(kAllowsZoomNode);
		allowsZoomNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				NZUtils.log(String.format("Webview allows zoom parsed: %s", body));
				
				NZWebViewXmlMetadataBuilder.this.m_metadata.setAllowsZoom(
						body.equals("YES"));
					
			}
		});
	}
	
	@Override
	protected void setMetadataDataId(String dataId) {
		NZUtils.log(String.format("Webview set data id: %s", dataId));
		
		this.m_metadata.setDataId(dataId);
	}

	@Override
	protected void setMetadataTemplateId(String templateId) {
		NZUtils.log(String.format("Webview set template id: %s", templateId));
		
		this.m_metadata.setTemplateId(templateId);
	}

	@Override
	protected void setMetadataTitle(String title) {
		NZUtils.log(String.format("Webview set title: %s", title));
		
		this.m_metadata.setTitle(title);
	}

	@Override
	protected void setMetadataViewId(String viewId) {
		NZUtils.log(String.format("Webview set view id: %s", viewId));
		
		this.m_metadata.setViewId(viewId);
	}
	
	/**
	 * Returns the most recently built web view metadata instance
	 */
	@Override
	public NZXmlMetadata getMetadata(){
		return this.m_metadata;
	}

	@Override
	public void prepareMetadataForNextItem() {
		// A new object instead of a reset, so earlier results handed out by getMetadata stay
		// intact.
		this.m_metadata = new NZWebViewXmlMetadata();
	}

}
