package se.dravedex.hammarby.modules;

import java.util.Map;

import se.dravedex.hammarby.views.NZViewXmlMetadata;

/**
 * Module metadata read from XML; the module id and title are stored as the view id and view title
 * of the superclass.
 */
public class NZModuleXmlMetadata extends NZViewXmlMetadata {
	
	private String m_moduleName;
	private Map<String, ?> m_settings;
	private String m_target;
	
	/**
	 * Get the module id.
	 */
	public String getModuleId() {
		return super.getViewId();	
	}
	
	/**
	 * Get the module name.
	 */
	public String getModuleName() {
		return m_moduleName;
	}
	
	/**
	 * Set the module name.
	 */
	void setModuleName(String moduleName) {
		m_moduleName = moduleName;
	}
	
	/**
	 * Get the module title.
	 */
	public String getModuleTitle() {
		return super.getTitle();
	}
	
	/**
	 * Set the settings.
	 */
	void setSettings(Map<String, ?> settings) {
		m_settings = settings;
	}
	
	/**
	 * Get the settings.
	 */
	public Map<String, ?> getSettings() {
		// Returns the live map filled by the builder while parsing, so later entries may still be
		// added until the module element ends.
		return m_settings;
	}
	
	/**
	 * Get a setting.
	 */
	public Object getSetting(String name) {
		// A value is a String, or a List of Strings when the key occurred more than once.
		return m_settings.get(name);
	}
	
	/**
	 * Set the target.
	 */
	void setTarget(String target) {
		m_target = target;
	}
	
	/**
	 * Get the target.
	 */
	public String getTarget() {
		return m_target;
	}
	
	/* (non-Javadoc)
	 * @see se.dravedex.core.builders.NZXmlMetadata#getID()
	 */
	@Override
	public String getID() {
		// Fixed identifier for this metadata kind, independent of any parsed content.
		return "module";
	}

}
