package se.dravedex.hammarby.tabbar;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.utils.NZUIUtils;

//This class represents the metadata of a tab bar tab collected from the xml document - Supported types: an icon URL, color values and two strings.
public class NZTabBarTabXmlMetadata extends NZXmlMetadata {

	//The URL pointing to the icon of the tab.
	private URL m_iconURL;
	//The icon color of the top of the tab.
	private int m_iconColorTop;
	//The icon color of the top selected of the tab.
	private int m_iconColorTopSelected;
	//The  icon color at the bottom of the tab.
	private int m_iconColorBottom; 
	//The icon color at the bottom selected of the tab.
	private int m_iconColorBottomSelected;
	//The color of the text of the tab.
	private int m_textColor; 
	//The color of the text selected of the tab.
	private int m_textColorSelected; 
	//The color of the background of the tab.
	private int m_backgroundColor;
	//The color of the background selected of the tab.
	private int m_backgroundColorSelected;
	//The color of the shadow of the tab.
	private int m_shadowColor; 
	//The color of the shadow selected of the tab.
	private int m_shadowColorSelected; 
	//The title of the tab.
	private String m_title;
	//The target of the tab.
	private String m_target;
	
	//Getters and setters
	public URL getIconURL() {
		return m_iconURL;
	}
	/**
	 * Only package code (the builder) can set fields, so the metadata reads as fixed to other
	 * packages.
	 */
	void setIconURL(String iconURL) throws MalformedURLException {
		// A malformed string throws before assignment, leaving any earlier icon URL in place.
		m_iconURL = new URL(iconURL);
		
		// Registration follows a successful parse only, so a bad icon URL is never registered.
		this.registerEssentialResource(m_iconURL);
	}
	public String getTitle() {
		return m_title;
	}
	void setTitle(String title) {
		m_title = title;
	}
	public String getTarget() {
		return m_target;
	}
	void setTarget(String target) {
		m_target = target;
	}
	/**
	 * Colour fields stay 0 when their node is absent, since ints start at zero and no setter ran.
	 */
	public int getIconColorTop() {
		return m_iconColorTop;
	}
	void setIconColorTop(String iconColorTop) {
		// All colour setters store the int that convertNZStringColortoColor returns for the string
		// as given.
		m_iconColorTop = NZUIUtils.convertNZStringColortoColor(iconColorTop);
	}
	public int getIconColorTopSelected() {
		return m_iconColorTopSelected;
	}
	void setIconColorTopSelected(String iconColorTopSelected) {
		m_iconColorTopSelected = NZUIUtils.convertNZStringColortoColor(iconColorTopSelected);
	}
	public int getIconColorBottom() {
		return m_iconColorBottom;
	}
	void setIconColorBottom(String iconColorBottom) {
		m_iconColorBottom = NZUIUtils.convertNZStringColortoColor(iconColorBottom);
	}
	public int getIconColorBottomSelected() {
		return m_iconColorBottomSelected;
	}
	void setIconColorBottomSelected(String iconColorBottomSelected) {
		m_iconColorBottomSelected = NZUIUtils.convertNZStringColortoColor(iconColorBottomSelected);
	}
	public int getTextColor() {
		return m_textColor;
	}
	void setTextColor(String textColor) {
		m_textColor = NZUIUtils.convertNZStringColortoColor(textColor);
	}
	public int getTextColorSelected() {
		return m_textColorSelected;
	}
	void setTextColorSelected(String textColorSelected) {
		m_textColorSelected = NZUIUtils.convertNZStringColortoColor(textColorSelected);
	}
	public int getBackgroundColor() {
		return m_backgroundColor;
	}
	void setBackgroundColor(String backgroundColor) {
		m_backgroundColor = NZUIUtils.convertNZStringColortoColor(backgroundColor);
	}
	public int getBackgroundColorSelected() {
		return m_backgroundColorSelected;
	}
	void setBackgroundColorSelected(String backgroundColorSelected) {
		m_backgroundColorSelected = NZUIUtils.convertNZStringColortoColor(backgroundColorSelected);
	}
	public int getShadowColor() {
		return m_shadowColor;
	}
	void setShadowColor(String shadowColor) {
		m_shadowColor = NZUIUtils.convertNZStringColortoColor(shadowColor);
	}
	public int getShadowColorSelected() {
		return m_shadowColorSelected;
	}
	void setShadowColorSelected(String shadowColorSelected) {
		m_shadowColorSelected = NZUIUtils.convertNZStringColortoColor(shadowColorSelected);
	}

	//Accessing this metadata is done via this ID.
	@Override
	public String getID() {
		return "tab_bar_tab";
	}
}
