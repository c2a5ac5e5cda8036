/*
 * Shows a list screen configured from the view and template metadata found through the "view_id"
 * intent extra. Rows come either from a static list in the view metadata or from a data set. In
 * the data-set case, a worker thread and data-ready broadcasts call refreshList. It turns each
 * data map into a RowTemplateData and hands the list to the row adapter on the UI thread. Tapping
 * a static row navigates to its target or runs its action. Tapping a data row pushes the view's
 * target with that row's data as "previous_data", the same extra this screen reads to build its
 * title and filter its data set.
 */
package se.dravedex.hammarby.views.tableview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.broadcast.NZBroadcastListener;
import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hammarby.NZChildFramework;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.utils.NZActions;
import se.dravedex.utils.NZUtils;

public class NZTableViewActivity extends Activity implements NZBroadcastListener, NZChildFramework {
	private BaseAdapter m_adapter;
	private NZTableViewFactory m_factory;
	private ListView m_listView;
	private NZTableViewXmlMetadata m_metadata;
	/**
	 * Data handed over by the screen that opened this one; it is passed to the data center to
	 * select this screen's data set.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> m_previousData;
	private NZTemplateXmlMetadata m_templateMetadata;
	/**
	 * Set for the duration of refreshList so broadcastReceived can tell whether a refresh has just
	 * finished.
	 */
	private boolean m_isRefreshing;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		String viewId = this.getIntent().getStringExtra("view_id");
		m_metadata = (NZTableViewXmlMetadata) builder.getViewMetadata(viewId);
		m_templateMetadata = (NZTemplateXmlMetadata) builder.getTemplateMetadata(m_metadata.getTemplateId());
		m_factory = new NZTableViewFactory(this, m_templateMetadata);
		
		// A tapped data row sends a one-element list here (see handleOnTemplatedItemClicked), so
		// its first map fills the title template.
		m_previousData = (ArrayList<Map<String, String>>) this.getIntent().getSerializableExtra("previous_data");
		Map<String, String> firstData = null;
		if (m_previousData != null && m_previousData.size() > 0) 
			firstData = m_previousData.get(0);
		
		// Initialize view elements
		this.setContentView(R.layout.tableview_main);
		this.setTitle(NZDataCenter.getContentFromTemplateStringAndData(m_metadata.getTitle(), firstData));
		m_listView = (ListView) this.findViewById(R.id.list);
		this.initializeLayout();
		
		// If the rows come from the data set and the XML metadata don't define a static set of rows,
		//  THEN use the row adapter, filled from the internal data broadcasts
		//  ELSE just initialize it with a simple NZTableViewStaticAdapter
		if (m_factory.getSource() == NZTableViewFactory.Source.Row && m_metadata.getRowXmlMetadataGroup().isEmpty()) {
			NZTableViewRowAdapter adapter = new NZTableViewRowAdapter(m_factory);
			m_adapter = adapter;
			m_listView.setAdapter(adapter);
			m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					// The margin header view added in initializeLayout takes list position 0, so
					// subtracting one gives the adapter index.
					handleOnTemplatedItemClicked(position - 1);
				}				
			});
			
			// Register this listener to the internal data broadcasts
			NZBroadcastCenter.defaultCenter().registerListener("NZPartialInternalDataReady", this);
			NZBroadcastCenter.defaultCenter().registerListener("NZFullInternalDataReady", this);
			
			// Get the data
			new Thread(new Runnable() {					
				@Override
				public void run() {
					// A null broadcast matches neither terminal name, so this first load takes the
					// non-terminal path in broadcastReceived.
					broadcastReceived(null, null);
				}
			}).start();
		}
		else {
			// With static rows defined, the source becomes Static so refreshView never rebuilds
			// the list from the data set.
			if (m_factory.getSource() == NZTableViewFactory.Source.Row)
				m_factory.setSource(NZTableViewFactory.Source.Static);
			NZTableViewStaticAdapter adapter = new NZTableViewStaticAdapter(m_factory);
			// The adapter gets the same row group that handleOnItemClicked indexes, so adapter
			// positions and metadata indices line up.
			adapter.setItemList(m_metadata.getRowXmlMetadataGroup());
			m_adapter = adapter;
			m_listView.setAdapter(adapter);
			m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					handleOnItemClicked(position - 1);
				}				
			});
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initializeLayout() {
		float density = this.getResources().getDisplayMetrics().density;
		
		// Add background image
		final ImageView background = (ImageView) this.findViewById(R.id.listBackground);
		background.setBackgroundColor(m_templateMetadata.getTableBgColor());
		final URL backgroundImage = m_templateMetadata.getTableBgImage();
		if (backgroundImage != null) {
			try {
				// If the image is not in the volatile cache, or decoding throws, the catch below
				// downloads it instead.
				final ByteBuffer imageData = NZResourceCache.cache().getResourceFromVolatileCache(backgroundImage);
				final Bitmap image = BitmapFactory.decodeByteArray(imageData.array(), 0, imageData.limit(), NZUtils.getBitmapOptions());
				background.setImageBitmap(image);
				imageData.clear();
			}
			catch (Exception e) {
				NZResourceDownloadManager.manager().enqueueDownload(backgroundImage, new NZResourceDownloadListener() {					
					@Override
					public void onDownloadFinish(URL resourceURL, final ByteBuffer resource) {
						final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions());
						// The download callback may run off the UI thread, so the bitmap is set
						// on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								background.setImageBitmap(image);
							}
						});
					}
					// On failure the view keeps only the background colour set above.
					@Override
					public void onDownloadFailure(Exception e) {
					}
				});
			}
		}
		
		// Define the margins and apply them
		TextView topMargin = new TextView(this);
		TextView bottomMargin = new TextView(this);
		// Index 0 is the top margin and index 1 the bottom, in density-independent units. Example:
		// Edged style, bottom alignment, template bottom margin 24, density 2. Top is 10 and
		// bottom is max(10, 24) = 24, giving heights of 20 and 48 pixels.
		float margins[] = new float[] { 0.0f, 0.0f };
		if (m_templateMetadata.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged) {
			m_listView.setPadding((int)(10.0f*density), 0, (int)(10.0f*density), 0);
			margins[0] = margins[1] = 10.0f;	
		}
		// Only the margin on the aligned side is raised to the template value; the other keeps the
		// edge value (0 or 10).
		if (m_templateMetadata.getTableAlignment() == NZTemplateXmlMetadata.TableAlign.Bottom) {
			m_listView.setStackFromBottom(true);
			margins[1] = (margins[1] < m_templateMetadata.getTableMarginBottom()) ? m_templateMetadata.getTableMarginBottom() : margins[1];
		}
		else {
			margins[0] = (margins[0] < m_templateMetadata.getTableMarginTop()) ? m_templateMetadata.getTableMarginTop() : margins[0]; 
		}
		topMargin.setHeight((int)(margins[0]*density));
		bottomMargin.setHeight((int)(margins[1]*density));
		// Passing false makes the spacer rows non-selectable, so they never reach the click
		// handlers.
		m_listView.addHeaderView(topMargin, null, false);
		m_listView.addFooterView(bottomMargin, null, false);
		
		// Apply selector
		m_listView.setSelector(m_factory.getRowSelector()); 
	}

	@Override
	public void broadcastReceived(String broadcast, Object object) {
		refreshList();
		
		// On full data or a failed download, refresh once more and stop listening
		if (broadcast == "NZFullInternalDataReady" || broadcast == "NZInternalDataDownloadFailed") {
			this.refreshList();
			NZBroadcastCenter.defaultCenter().unregisterListener("NZPartialInternalDataReady", this);
			NZBroadcastCenter.defaultCenter().unregisterListener("NZFullInternalDataReady", this);
		}
		else if (m_isRefreshing == false) {
			this.refreshList();
		}
	}
	
	private void refreshList() {
		m_isRefreshing = true;
		NZDataCenter dataCenter = NZDataCenter.dataCenter();
		try {
			// Each map in the returned list becomes one row; the previous data is passed along so
			// the data set can depend on the parent row.
			List<Map<String, String>> currentList = dataCenter.getDataSetWithDataIdAndData(m_metadata.getDataId(), m_previousData);
			final List<RowTemplateData> list = new ArrayList<RowTemplateData>();
			String defContent = m_templateMetadata.getTableRowContent();
			String defSubContent = m_templateMetadata.getTableRowSubContent();
			String defImage = m_templateMetadata.getTableRowImageContent();
			
			for (Map<String, String> data : currentList) {
				RowTemplateData row = new RowTemplateData();
				// The map is copied into a HashMap because customData is later placed in a
				// serializable ArrayList extra.
				row.customData = new HashMap<String, String>(data);
				row.content = NZDataCenter.getContentFromTemplateStringAndData(defContent, data);
				row.subContent = NZDataCenter.getContentFromTemplateStringAndData(defSubContent, data);
				try {
					row.imageContentString = NZDataCenter.getContentFromTemplateStringAndData(defImage, data);
					// If the resolved string is not a valid URL, imageContentString stays set and
					// imageContent stays null.
					row.imageContent = new URL(row.imageContentString);
				}
				catch (MalformedURLException e) { }
				list.add(row);
			}
			
			// The list is built on the calling thread, which may be a worker thread, but the
			// adapter is only updated on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((NZTableViewRowAdapter)m_adapter).setItemCursor(list);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is cleared even when the data lookup throws, because the catch above swallows
		// the exception.
		m_isRefreshing = false;
	}
	
	
	
	
	// Event listeners
	private void handleOnItemClicked(int position) {
		Intent intent = new Intent();
		
		// Target takes precedence over action; when both are null or empty the tap does nothing.
		String target = m_metadata.getRowXmlMetadataGroup().get(position).getTarget();
		String action = m_metadata.getRowXmlMetadataGroup().get(position).getAction();
		
		if (target != null && target.length() > 0) {
			// The activity is expected to run inside an NZParentActivity, which owns the
			// navigation stack.
			NZParentActivity parent = (NZParentActivity) this.getParent();
			parent.pushActivityToNavigation(m_metadata.getRowXmlMetadataGroup().get(position).getTarget(), intent);
		}
		else if (action != null && action.length() > 0){
			NZActions.handleAction(this, NZInitializerActivity.getBuilder(), action, null);
		}
	}
	
	private void handleOnTemplatedItemClicked(int position) {
		Intent intent = new Intent();
		// The adapter's item is the RowTemplateData built in refreshList. Its raw data becomes the
		// sole element of "previous_data" for the next screen.
		RowTemplateData rowTemplateData = ((RowTemplateData)m_adapter.getItem(position));
		ArrayList<HashMap<String, String>> previousData = new ArrayList<HashMap<String, String>>();
		previousData.add(rowTemplateData.customData);
		intent.putExtra("previous_data", previousData);
		
		NZParentActivity parent = (NZParentActivity) this.getParent();
		parent.pushActivityToNavigation(m_metadata.getTarget(), intent);
	}
	
	
	
	
	// Overriden Android methods
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so this activity does no default key
		// handling and reports every key as unhandled.
		return false;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here covers the case where the screen closes before a terminal broadcast
		// has arrived.
		NZBroadcastCenter.defaultCenter().unregisterListener("NZPartialInternalDataReady", this);
		NZBroadcastCenter.defaultCenter().unregisterListener("NZFullInternalDataReady", this);
	}
	
	public void refreshView() {
		// Only non-static lists are rebuilt, since static rows never change after onCreate.
		if (m_factory.getSource() != NZTableViewFactory.Source.Static)
			this.refreshList();
	}
	
	public void onBackPressed() {
		try {
			super.onBackPressed();
		}
		catch (Exception e) {
			// If the default back handling throws, the activity is simply finished.
			this.finish();
		}
	}
	
	
	
	
	
	// Inner classes
	public class RowTemplateData {
		String content;
		String subContent;
		String imageContentString;
		URL imageContent;
		HashMap<String, String> customData;
	}
}
