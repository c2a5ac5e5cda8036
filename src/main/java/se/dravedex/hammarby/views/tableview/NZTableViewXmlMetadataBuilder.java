/*
 * Registers android.sax listeners that turn a table view's XML element into an
 * NZTableViewXmlMetadata. A target element directly under the table sets the table's target, and
 * each rows/row element fills the shared m_currentRow field from its title, description, image,
 * target and id_action children. When a row element ends, that row is appended and a fresh one
 * started. The listeners read the m_metadata field each time they run, so
 * prepareMetadataForNextItem redirects later parsing into a new object; getMetadata must be read
 * before that call.
 */
package se.dravedex.hammarby.views.tableview;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.hammarby.views.NZViewXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZTableViewXmlMetadataBuilder extends NZViewXmlMetadataBuilder {
	public static final String kRowsNode = "rows";
	public static final String kRowNode = "row";
	public static final String kRowTitleNode = "title";
	public static final String kRowSubTitleNode = "description";
	public static final String kRowImageNode = "image";
	/**
	 * kRowTargetNode and kTargetNode share the text "target" but are registered under different
	 * parents, the row element and the table's own element.
	 */
	public static final String kRowTargetNode = "target";
	public static final String kTargetNode = "target";
	public static final String kRowActionNode = "id_action";
	
	private NZTableViewXmlMetadata m_metadata = new NZTableViewXmlMetadata();
	private NZTableViewRowXmlMetadata m_currentRow = new NZTableViewRowXmlMetadata();
	
	@Override
	public void configureParentElementForNode(Element parentElement, String nodeName) {
		NZUtils.log("Configuring parser for table view...");
		
		super.configureParentElementForNode(parentElement, nodeName);
		
		parentElement.getChild(kTargetNode).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				m_metadata.setTarget(body);
				NZUtils.log(String.format("Target ID '%s' for table view parsed.", m_metadata.getTarget()));
			}}
		);
		
		Element rowElement = parentElement.getChild(kRowsNode).getChild(kRowNode);
		configureInfoElementsForRowElement(rowElement);
		
		// Child end listeners fire before their row's end listener, so the row is complete when it
		// is added; replacing m_currentRow keeps the stored row from being overwritten by the next
		// row's text.
		rowElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				m_metadata.addRow(m_currentRow);
				m_currentRow = new NZTableViewRowXmlMetadata();
			}
		});
	}
	
	private void configureInfoElementsForRowElement(Element rowElement) {
		rowElement.getChild(kRowTitleNode).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				m_currentRow.setTitle(body);
				NZUtils.log(String.format("Row title '%s' for table view parsed.", m_currentRow.getTitle()));
			}}
		);
		
		rowElement.getChild(kRowSubTitleNode).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				m_currentRow.setDescription(body);
				NZUtils.log(String.format("Row description '%s' for table view parsed.", m_currentRow.getDescription()));
			}}
		);
		
		rowElement.getChild(kRowImageNode).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// An exception from setImageURL, or from logging when getImageURL returns null, is
				// caught so that one bad image value does not stop the parse.
				try {
					m_currentRow.setImageURL(body);
					NZUtils.log(String.format("Row image '%s' for table view parsed.", m_currentRow.getImageURL().toString()));
				} catch (Exception e) {}
			}}
		);
		
		rowElement.getChild(kRowTargetNode).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				m_currentRow.setTarget(body);
				NZUtils.log(String.format("Row target '%s' for table view parsed.", m_currentRow.getTarget()));
			}}
		);
		
		rowElement.getChild(kRowActionNode).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				m_currentRow.setAction(body);
				NZUtils.log(String.format("Row action '%s' for table view parsed.", m_currentRow.getAction()));
			}}
		);
	}
	
	/**
	 * These overrides write into whichever m_metadata object is current when they are called.
	 */
	@Override
	protected void setMetadataViewId(String viewId) {
		m_metadata.setViewId(viewId);
	}
	
	@Override
	protected void setMetadataTemplateId(String templateId) {
		m_metadata.setTemplateId(templateId);
	}
	
	@Override
	protected void setMetadataDataId(String dataId) {
		m_metadata.setDataId(dataId);
	}
	
	@Override
	protected void setMetadataTitle(String title) {
		m_metadata.setTitle(title);
	}

	@Override
	public NZXmlMetadata getMetadata() {
		return m_metadata;
	}

	@Override
	public void prepareMetadataForNextItem() {
		// Only the table object is replaced here; m_currentRow carries over unchanged.
		m_metadata = new NZTableViewXmlMetadata();
	}

}
