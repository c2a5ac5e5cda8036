/*
 * Registers SAX listeners that fill one module metadata object from the children of a module
 * element: id, name, title, template id, target and a list of key/value settings. Each listener
 * writes into whichever object m_metadata points at when the event fires. A caller therefore
 * parses one module, takes it with getMetadata, then calls prepareMetadataForNextItem so the next
 * module's events land in a fresh object and settings map. The name text also selects an Activity
 * class by reflection.
 */
package se.dravedex.hammarby.modules;

import android.app.Activity;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZModuleXmlMetadataBuilder extends NZXmlMetadataBuilder {

	private NZModuleXmlMetadata m_metadata;
	/**
	 * The same map instance the current metadata holds as its settings. Each value is a String, or
	 * a List of Strings once a key repeats.
	 */
	private Map<String, Object> m_settings;
	/**
	 * Key and value text of the setting being parsed, held here until the setting's end tag merges
	 * them into m_settings.
	 */
	private String m_settingKey;
	private String m_settingValue;
	
	public static final String kModuleIdNode = "id_module";
	public static final String kModuleNameNode = "name";
	public static final String kModuleTitleNode = "title";
	public static final String kTemplateIdNode = "id_template";
	public static final String kSettingsNode = "settings";
	public static final String kSettingNode = "setting";
	public static final String kSettingKeyNode = "key";
	public static final String kSettingValNode = "value";
	public static final String kTargetNode = "target";
	
	/**
	 * The first argument fills the package segment and the second the class-name suffix.
	 */
	public static final String kModuleClassFormat = "se.dravedex.hammarby.modules.%s.EAModule%s";
	
	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadataBuilder#configureParentElementForNode(android.sax.Element, java.lang.String)
	 */
	@Override
	public void configureParentElementForNode(Element parent, String rootName) {
		
		// The map is handed to the metadata by reference, so later puts into m_settings show up in
		// the metadata's settings.
		m_settings  = new HashMap<String, Object>();
		m_metadata = new NZModuleXmlMetadata();
		m_metadata.setSettings(m_settings);
		
		Element idElement = parent.getChild(kModuleIdNode);
		idElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_metadata.setViewId(body);
			}
		});
		
		Element nameElement = parent.getChild(kModuleNameNode);
		nameElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_metadata.setModuleName(body);
				Class<? extends Activity> activityClass = null;
				try {
					String className = NZUtils.toProperCase(body);
					// Drops every character outside ASCII letters and digits after the case
					// conversion, so spaces or punctuation never reach the class name.
					className = className.replaceAll("[^A-Za-z0-9]", "");
					// Package is the lowercased name and class is prefixed, so "NewsFeed" maps to
					// se.dravedex.hammarby.modules.newsfeed.EAModuleNewsFeed.
					activityClass = (Class.forName(String.format(kModuleClassFormat, className.toLowerCase(), className))).asSubclass(Activity.class);
				}
				catch (Exception e) {
				}
				// If the class can't be found or isn't an Activity, the exception is swallowed and
				// null is stored as the activity class.
				m_metadata.setActivityClass(activityClass);
			}
		});
		
		Element titleElement = parent.getChild(kModuleTitleNode);
		titleElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_metadata.setTitle(body);
			}
		});
		
		Element templateElement = parent.getChild(kTemplateIdNode);
		templateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_metadata.setTemplateId(body);
			}
		});
		
		Element targetElement = parent.getChild(kTargetNode);
		targetElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_metadata.setTarget(body);
			}
		});
		
		Element settingsElement = parent.getChild(kSettingsNode);
		
		configureSettingElementForNode(settingsElement, kSettingsNode);
	}
	
	private void configureSettingElementForNode(Element parent, String rootName) {
		
		Element settingElement = parent.getChild(kSettingNode);
		settingElement.setEndElementListener(new EndElementListener() {
			@SuppressWarnings("rawtypes")
			public void end() {
				// A repeated key turns into a list. For values a, b and c under one key, the map
				// holds "a", then [a, b], then [a, b, c].
				if (m_settings.containsKey(m_settingKey)) {
					Object currentSetting = m_settings.get(m_settingKey);
					if (currentSetting instanceof List) {
						((List)currentSetting).add(m_settingValue);
					}
					else {
						List<String> newSettingList = new ArrayList<String>();
						newSettingList.add(String.valueOf(currentSetting));
						newSettingList.add(m_settingValue);
						m_settings.put(m_settingKey, newSettingList);
					}
				}
				else {
					// A setting with no key element is stored under a null key, which HashMap
					// accepts.
					m_settings.put(m_settingKey, m_settingValue);
				}
				// Cleared for the next setting, so one lacking a key or value doesn't reuse these.
				m_settingKey = null;
				m_settingValue = null;
			}
		});
		
		Element keyElement = settingElement.getChild(kSettingKeyNode);
		keyElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_settingKey = body;
			}
		});
		
		Element valueElement = settingElement.getChild(kSettingValNode);
		valueElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				m_settingValue = body;
			}
		});
		
	}

	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadataBuilder#getMetadata()
	 */
	@Override
	public NZXmlMetadata getMetadata() {
		return m_metadata;
	}
	
	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadataBuilder#prepareMetadataForNextItem()
	 */
	@Override
	public void prepareMetadataForNextItem() {
		// Replaces the objects rather than clearing them, so metadata already returned by
		// getMetadata keeps its settings.
		m_settings  = new HashMap<String, Object>();
		m_metadata = new NZModuleXmlMetadata();
		m_metadata.setSettings(m_settings);
	}

}
