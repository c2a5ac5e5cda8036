/*
 * Holds one parsed table view, made up of its table-level target id and its rows in parse order,
 * and names NZTableViewActivity as the activity that shows it.
 */
package se.dravedex.hammarby.views.tableview;

import java.util.ArrayList;
import java.util.List;

import se.dravedex.hammarby.views.NZViewXmlMetadata;

public class NZTableViewXmlMetadata extends NZViewXmlMetadata {
	private String m_target;
	private List<NZTableViewRowXmlMetadata> m_rowXmlMetadataGroup = new ArrayList<NZTableViewRowXmlMetadata>();
	
	public NZTableViewXmlMetadata() {
		setActivityClass(NZTableViewActivity.class);
	}
	
	/**
	 * Returns a fixed identifier, the same for every table view.
	 */
	public String getID() {
		return "table_view";
	}
	
	public List<NZTableViewRowXmlMetadata> getRowXmlMetadataGroup() {
		return m_rowXmlMetadataGroup;
	}
	
	/**
	 * Package-private: the builder appends rows in the order their row elements end.
	 */
	void addRow(NZTableViewRowXmlMetadata rowXmlMetadata) {
		m_rowXmlMetadataGroup.add(rowXmlMetadata);
	}
	
	public String getTarget() {
		return m_target;
	}
	
	void setTarget(String targetId) {
		m_target = targetId;
	}
}
