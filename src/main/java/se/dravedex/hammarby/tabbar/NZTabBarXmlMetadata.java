package se.dravedex.hammarby.tabbar;

import java.util.ArrayList;
import java.util.List;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.utils.NZUIUtils;

//This class represents the metadata of the tab bar and the tab bar tabs collected from the xml document - Supported types: color value, alignment and NZTabBarTabXmlMetadata.
public class NZTabBarXmlMetadata extends NZXmlMetadata {

	//Use this enum to display the tab bar at the bottom or the top of the page.
	public enum Align {
		BOTTOM,
		TOP
	}

	//Holds all the individual tabs of the tab bar and their parsed metadata from the xml document.
	private List<NZTabBarTabXmlMetadata> m_tabXmlMetadataGroup;
	//The tint color of the tab bar.
	private int m_tabBarTint;
	//The alignment of the tab bar.
	private Align m_tabBarAlign;

	//Setters and getters
	void setTabBarTint(String tabBarTint) {
		m_tabBarTint = NZUIUtils.convertNZStringColortoColor(tabBarTint);
	}
	public int getTabBarTint() {
		return m_tabBarTint;
	}
	/**
	 * Align stays null if no tabbar_align node was parsed.
	 */
	void setTabBarAlign(Align tabBarAlign) {
		m_tabBarAlign = tabBarAlign;
	}
	public Align getTabBarAlign() {
		return m_tabBarAlign;
	}
	/**
	 * The list is created on the first tab, so getTabXmlMetadataGroup returns null until a tab has
	 * been added.
	 */
	void addTab(NZTabBarTabXmlMetadata tabMetadata) {

		if (m_tabXmlMetadataGroup == null) {
			m_tabXmlMetadataGroup = new ArrayList<NZTabBarTabXmlMetadata>();
		}

		// Tabs keep document order, which gives the index each tab has in the list.
		m_tabXmlMetadataGroup.add(tabMetadata);
	}
	/**
	 * The live list is returned, not a copy, so callers change this metadata if they change it.
	 */
	public List<NZTabBarTabXmlMetadata> getTabXmlMetadataGroup() {
		return m_tabXmlMetadataGroup;
	}

	//Accessing this metadata is done via this ID.
	@Override
	public String getID() {
		return "tab_bar";
	}
}
