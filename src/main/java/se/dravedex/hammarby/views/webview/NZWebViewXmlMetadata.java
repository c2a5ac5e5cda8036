/*
 * Holds a web view's parsed settings, an optional URL plus the autoreload and zoom flags, and
 * names NZWebViewActivity as the activity that shows it.
 */
package se.dravedex.hammarby.views.webview;

import java.net.URL;

import se.dravedex.hammarby.views.NZViewXmlMetadata;

public class NZWebViewXmlMetadata extends NZViewXmlMetadata {
	/**
	 * Null unless set; NZWebViewActivity then takes the address from the row's "link" value.
	 */
	private URL m_url;
	/**
	 * Both flags default to false.
	 */
	private boolean m_autoreloads;
	private boolean m_allowsZoom;
	
	public NZWebViewXmlMetadata() {
		setActivityClass(NZWebViewActivity.class);
	}
	
	public String getID() {
		return "webview";
	}
	
	public URL getUrl() {
		return m_url;
	}
	
	public void setUrl(URL url) {
		m_url = url;
	}
	
	public boolean getAutoreloads() {
		return m_autoreloads;
	}
	
	public void setAutoreloads(boolean autoreloads) {
		m_autoreloads = autoreloads;
	}
	
	public boolean getAllowsZoom() {
		return m_allowsZoom;
	}
	
	public void setAllowsZoom(boolean allowsZoom) {
		m_allowsZoom = allowsZoom;
	}

}
