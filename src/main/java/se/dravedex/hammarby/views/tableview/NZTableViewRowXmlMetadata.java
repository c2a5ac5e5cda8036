/*
 * Holds one table row's metadata: title, description, target, action and an image address kept
 * both as raw text and as a parsed URL. Package-private setters let only this package fill it, and
 * getID returns a fixed identifier.
 */
package se.dravedex.hammarby.views.tableview;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;

public class NZTableViewRowXmlMetadata extends NZXmlMetadata {
	
	private String m_title;
	private String m_description;
	private String m_target;
	private String m_action;
	private String m_imageURLString;
	private URL m_imageURL;
	
	public URL getImageURL() {
		return m_imageURL;
	}
	
	public String getImageURLString() {
		return m_imageURLString;
	}
	
	/**
	 * The string is stored before parsing, so a MalformedURLException leaves the new text
	 * alongside the previous URL, and the URL is not registered as an essential resource.
	 */
	void setImageURL( String url ) throws MalformedURLException {
		m_imageURLString = url;
		m_imageURL = new URL( m_imageURLString );
		registerEssentialResource( m_imageURL );
	}
	
	public String getTitle() {
		return m_title;
	}
	
	void setTitle( String title ) {
		m_title = title;
	}
	
	public String getDescription() {
		return m_description;
	}
	
	void setDescription( String desc ) {
		m_description = desc;
	}
	
	public String getTarget() {
		return m_target;
	}
	
	void setTarget( String target ) {
		m_target = target;
	}
	
	public String getAction() {
		return m_action;
	}
	
	void setAction( String action ) {
		m_action = action;
	}
	
	@Override
	public String getID() {
		return "table_view_row";
	}

}
