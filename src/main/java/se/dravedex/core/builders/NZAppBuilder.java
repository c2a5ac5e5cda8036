/*
 * Drives app startup from an XML description: start reads the document on a background thread,
 * from a URL or an asset, and hands it to NZXmlParser, which calls configureElementForNode for
 * each node name and parsingCompleted at the end. Each node name gets its own metadata builder,
 * and end-of-element listeners copy the built results into the maps that the lookup getters read.
 * The splash image is shown once the splash's essential resources have downloaded.
 * parsingCompleted waits on a second download barrier for tab, template and view resources, then
 * queues data downloads, cleans the cache and opens NZParentActivity, keeping the splash on screen
 * for at least SPLASH_MIN_TIME.
 */
package se.dravedex.core.builders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.sax.Element;
import android.sax.EndElementListener;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import se.dravedex.core.actions.NZActionXmlMetadataGroupBuilder;
import se.dravedex.core.data.NZDataXmlMetadataGroupBuilder;
import se.dravedex.core.data.sql.parsing.NZSQLDataParser;
import se.dravedex.core.data.xml.parsing.NZXMLDataParser;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadBarrier;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadBarrierListener;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.core.templates.NZTemplateXmlMetadataGroupBuilder;
import se.dravedex.core.xml.NZXmlParser;
import se.dravedex.core.xml.NZXmlParserDelegate;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.modules.NZModuleXmlMetadataGroupBuilder;
import se.dravedex.hammarby.splash.NZSplashXmlMetadata;
import se.dravedex.hammarby.splash.NZSplashXmlMetadataBuilder;
import se.dravedex.hammarby.tabbar.NZTabBarTabXmlMetadata;
import se.dravedex.hammarby.tabbar.NZTabBarXmlMetadata;
import se.dravedex.hammarby.tabbar.NZTabBarXmlMetadataBuilder;
import se.dravedex.hammarby.views.NZViewXmlMetadataGroupBuilder;
import se.dravedex.utils.NZUtils;

public class NZAppBuilder implements NZXmlParserDelegate, NZXmlMetadataGroupBuildListener {
	public interface ErrorOnBuildListener {
		void errorOccured (Exception e);
	}
	
	/**
	 * m_splashMetadata is set when the main node is configured and m_tabBarMetadata when the
	 * tabbar node is; parsingCompleted casts the tab bar one and needs it to be non-null.
	 */
	private NZXmlMetadata m_splashMetadata;
	private NZXmlMetadata m_tabBarMetadata;
	private String m_xmlURLString;
	private HashMap <String, NZXmlMetadata> m_dataMetadataGroup;
	private HashMap <String, NZXmlMetadata> m_templateMetadataGroup;
	private HashMap <String, NZXmlMetadata> m_viewMetadataGroup;
	private HashMap <String, NZXmlMetadata> m_actionMetadataGroup;
	/**
	 * Maps each data source URL to its format string; parsingCompleted handles only "sql" and
	 * "xml" and skips any other value.
	 */
	private HashMap <URL, String> m_dataURLList;
	/**
	 * Database name prefix for each xml data source URL, handed to NZXMLDataParser.
	 */
	private HashMap <URL, String> m_xmlDataPrefix;
	private ErrorOnBuildListener m_listener;
	/**
	 * Minimum time in milliseconds that the splash stays up after its fade-in ends, before the tab
	 * bar activity replaces it.
	 */
	private static final long SPLASH_MIN_TIME = 2000;
	/**
	 * Time the splash fade-in ends, in epoch milliseconds; it stays 0 if the splash is never
	 * shown, which makes the elapsed time in parsingCompleted huge and the wait zero.
	 */
	private long m_splashDisplayDate;
	
	public NZAppBuilder (String xmlURLString) {
		m_xmlURLString = xmlURLString;
	}
	
	/**
	 * Parses on a new thread so the caller is not blocked; an exception from opening or parsing
	 * goes to the ErrorOnBuildListener and is dropped when none is set, so set the listener before
	 * calling this.
	 */
	public void start (final boolean fromAsset) {
		new Thread(new Runnable () {
			public void run () {
				NZUtils.log(String.format("Creating XML parser for file @ '%s'...", m_xmlURLString));
				
				try {
					InputStream stream = null;
					
					if (fromAsset) {
						stream = getInputStreamFromAsset();
					} else {
						stream = getInputStream();						
					}

					// The parser calls back configureElementForNode and parsingCompleted on this
					// object.
					NZXmlParser parser = new NZXmlParser(stream, NZAppBuilder.this);
					parser.startParsing();
				} catch (Exception e) {
					if (m_listener != null) {
						m_listener.errorOccured(e);
					}
				}
			}
		}).start();
	}
	
	public void start () {
		start(false);
	}
	
	public InputStream getInputStream() throws IOException, UnknownHostException, MalformedURLException {
		return new BufferedInputStream(new URL(m_xmlURLString).openConnection().getInputStream());
	}

	/**
	 * Here m_xmlURLString is an asset path, opened through the NZInitializerActivity instance,
	 * which must already exist.
	 */
	public InputStream getInputStreamFromAsset() throws IOException {
		return NZInitializerActivity.getInstance().getApplicationContext().getResources().getAssets().open(m_xmlURLString);
	}
	
	public void setErrorOnBuildListener (ErrorOnBuildListener listener) {
		m_listener = listener;
	}
	
	/**
	 * Each branch attaches the matching builder to the element, and most also add an end listener
	 * that stores the finished result in this object's fields once that element has been read.
	 */
	public void configureElementForNode(Element element, String nodeName) {
		m_viewMetadataGroup = new HashMap<String, NZXmlMetadata>();
		
		NZUtils.log(String.format("Configuring element node '%s' for parsing...", nodeName));
		
		if (nodeName == "main") {
			final NZXmlMetadataBuilder builder = new NZSplashXmlMetadataBuilder();
			m_splashMetadata = builder.getMetadata();
			
			builder.configureParentElementForNode(element, nodeName);
			// At the end of the main element the splash's essential resources are known, so a
			// barrier is built over them; the splash image itself is downloaded and shown only
			// after the barrier is reached.
			element.setEndElementListener(new EndElementListener () {
				public void end() {
					NZUtils.log("Splash tag end listener called.");
					
					NZResourceDownloadBarrier barrier = new NZResourceDownloadBarrier(); 
					
					barrier.addListener(new NZResourceDownloadBarrierListener () {
						public void barrierReached(NZResourceDownloadBarrier barrier) {
							NZUtils.log("Barrier reached for the splash.");
							
							NZSplashXmlMetadata splashMetadata = (NZSplashXmlMetadata) m_splashMetadata;
							NZResourceDownloadManager manager = NZResourceDownloadManager.manager();
							manager.enqueueDownload(splashMetadata.getSplashURL(), new NZResourceDownloadListener () {
								public void onDownloadFinish(URL resourceURL, ByteBuffer resource) {
									final View firstView = NZInitializerActivity.getInstance().findViewById(R.id.splash);
									Bitmap bitmap = BitmapFactory.decodeByteArray(resource.array(), 0, resource.array().length);
									final BitmapDrawable drawable = new BitmapDrawable (bitmap);
									
									// post runs the view changes on the thread that owns the view.
									firstView.post(new Runnable () {
										public void run () {
											NZUtils.log("Displaying the splash...");
											firstView.setBackgroundDrawable(drawable);
											
											// A 350 ms fade-in, and m_splashDisplayDate is set to
											// when it ends: run at 10000 ms, it records 10350.
											AlphaAnimation animation = new AlphaAnimation(0, 1);
											animation.setDuration(350);
											firstView.setAnimation(animation);
											
											m_splashDisplayDate = System.currentTimeMillis() + 350;
										}
									});
								}

								// A failed splash download is only printed, and
								// m_splashDisplayDate keeps its earlier value.
								public void onDownloadFailure(Exception e) {
									e.printStackTrace();
								}										
							});
						}
					});
					
					// The list is created lazily and stays null if the splash registered no
					// essential resources.
					if (m_splashMetadata.getEssentialResourcesList() != null) {
						NZUtils.log(String.format("Number of essential resources for the splash: %d", m_splashMetadata.getEssentialResourcesList().size()));

						for (URL resourceURL : m_splashMetadata.getEssentialResourcesList()) {
							barrier.addResource(resourceURL);
						}
					}
					
					barrier.startDownloads();
				}
			});
		} else if (nodeName == "tabbar") {
			// Stored without an end listener; parsingCompleted later reads the tab list from this
			// metadata.
			final NZXmlMetadataBuilder tabBarMetadataBuilder = new NZTabBarXmlMetadataBuilder();
			m_tabBarMetadata = tabBarMetadataBuilder.getMetadata();
			
			tabBarMetadataBuilder.configureParentElementForNode(element, nodeName);
		} else if (nodeName == "data") {
			final NZXmlMetadataGroupBuilder dataMetadataGroupBuilder = new NZDataXmlMetadataGroupBuilder();
			dataMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
			element.setEndElementListener(new EndElementListener () {
				public void end() {
					// The data maps are assigned only here, so getDataMetadata fails and
					// parsingCompleted queues no data until the data element has ended.
					m_dataMetadataGroup = dataMetadataGroupBuilder.getMetadataGroup();
					NZUtils.log(String.format("Internal data metadata group: %s", m_dataMetadataGroup));
					m_dataURLList = ((NZDataXmlMetadataGroupBuilder) dataMetadataGroupBuilder).getDataURLList();
					m_xmlDataPrefix = ((NZDataXmlMetadataGroupBuilder) dataMetadataGroupBuilder).getXmlDataDBPrefix();
				}
			});
		} else if (nodeName == "templates") {
			final NZXmlMetadataGroupBuilder templateMetadataGroupBuilder = new NZTemplateXmlMetadataGroupBuilder();
			// Unlike data and actions, the template map reference is taken when the node is
			// configured, not at element end.
			m_templateMetadataGroup = templateMetadataGroupBuilder.getMetadataGroup();
			templateMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
		} else if (nodeName == "views") {
			final NZXmlMetadataGroupBuilder viewMetadataGroupBuilder = new NZViewXmlMetadataGroupBuilder();
			viewMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
			element.setEndElementListener(new EndElementListener () {
				public void end() {
					// Views and modules share m_viewMetadataGroup so getViewMetadata finds both;
					// for equal ids, the entry from the element that ends later wins.
					m_viewMetadataGroup.putAll(viewMetadataGroupBuilder.getMetadataGroup());
					NZUtils.log(String.format("View metadata group: %s", m_viewMetadataGroup));
				}
			});
		} else if (nodeName == "modules") {
			final NZXmlMetadataGroupBuilder moduleMetadataGroupBuilder = new NZModuleXmlMetadataGroupBuilder();
			moduleMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
			element.setEndElementListener(new EndElementListener () {
				public void end() {
					m_viewMetadataGroup.putAll(moduleMetadataGroupBuilder.getMetadataGroup());
				}
			});
		} else if (nodeName == "actions") {
			final NZXmlMetadataGroupBuilder actionMetadataGroupBuilder = new NZActionXmlMetadataGroupBuilder();
			actionMetadataGroupBuilder.configureParentElementForNode(element, nodeName);
			element.setEndElementListener(new EndElementListener () {
				public void end() {
					// Null until the actions element ends; getActionMetadata called before then
					// throws on the null map.
					m_actionMetadataGroup = actionMetadataGroupBuilder.getMetadataGroup();
				}
			});
		}
	}
	
	/**
	 * Runs once the whole document is parsed: tells the download manager, builds a barrier over
	 * the essential resources of every tab, template and view or module metadata, and switches to
	 * the tab bar when the barrier is reached.
	 */
	public void parsingCompleted() {
		NZUtils.log("XML parsing finished.");
		
		NZResourceDownloadManager.manager().setParsingDone();
		
		NZResourceDownloadBarrier barrier = new NZResourceDownloadBarrier ();
		
		barrier.addListener(new NZResourceDownloadBarrierListener () {
			public void barrierReached(NZResourceDownloadBarrier barrier) {
				NZUtils.log("Barrier reached for downloads.");
				
				final NZInitializerActivity initializerActivity = NZInitializerActivity.getInstance();
				final View firstView = initializerActivity.findViewById(R.id.main);
				
				// Posted through the main view so it runs on the UI thread; finishing the
				// initializer after starting NZParentActivity removes the splash screen.
				Runnable completion = new Runnable () {
					public void run () {
						if (m_dataURLList != null) {
							// Iterates over a copy of the keys; a URL whose format is neither
							// "sql" nor "xml" gets no download.
							for (URL key : m_dataURLList.keySet().toArray(new URL [0])) {
								if (m_dataURLList.get(key).equals("sql")) {
									NZResourceDownloadManager.manager().enqueueDataDownload(key, new NZSQLDataParser ());
								} else if (m_dataURLList.get(key).equals("xml")) {
									String prefixDatabaseName = m_xmlDataPrefix.get(key);
									NZResourceDownloadManager.manager().enqueueDataDownload(key, new NZXMLDataParser (prefixDatabaseName));
								}
							}
						}
						
						NZResourceCache.cache().cleanPersistentCache();
						
						NZUtils.log("Displaying the tab bar...");
						
						Intent intent = new Intent ();
						intent.setClass(initializerActivity, NZParentActivity.class);
						initializerActivity.startActivity(intent);
						
						initializerActivity.finish();
					}
				};
				
				// Time since the splash fade ended. Example: a fade that ended 500 ms ago gives a
				// 1500 ms delay; a barrier reached 200 ms before the fade ends gives -200 and a
				// 2200 ms delay.
				long splashDisplayTime = System.currentTimeMillis() - m_splashDisplayDate;

				if (splashDisplayTime < SPLASH_MIN_TIME) {
					firstView.postDelayed(completion, SPLASH_MIN_TIME - splashDisplayTime);
				} else {
					firstView.post(completion);
				}
			}
		});
		
		// Needs tabbar and templates nodes in the document; without them the cast and the loops
		// below dereference null fields.
		NZTabBarXmlMetadata tabBarMetadata = (NZTabBarXmlMetadata) m_tabBarMetadata;
		
		for (NZTabBarTabXmlMetadata tabMetadata : tabBarMetadata.getTabXmlMetadataGroup()) {
			if (tabMetadata.getEssentialResourcesList() != null) {
				for (URL url : tabMetadata.getEssentialResourcesList()) {
					barrier.addResource(url);
				}
			}
		}
		
		for (NZXmlMetadata metadata : m_templateMetadataGroup.values()) {
			if (metadata.getEssentialResourcesList() != null) {
				for (URL url : metadata.getEssentialResourcesList()) {
					barrier.addResource(url);
				}
			}
		}
		
		for (NZXmlMetadata metadata : m_viewMetadataGroup.values()) {
			if (metadata.getEssentialResourcesList() != null) {
				for (URL url : metadata.getEssentialResourcesList()) {
					barrier.addResource(url);
				}
			}
		}
		
		barrier.startDownloads();
	}
	
	/**
	 * Required by NZXmlMetadataGroupBuildListener; does nothing.
	 */
	@Override
	public void metadataBuildingCompleted (NZXmlMetadataBuilder builder, NZXmlMetadata metadata) {
			
	}
	
	public NZTabBarXmlMetadata getTabBarMetaData () {						
		return (NZTabBarXmlMetadata) m_tabBarMetadata;
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	public NZXmlMetadata getDataMetadata (String dataId) {
		return m_dataMetadataGroup.get(dataId);
	}
	
	public NZXmlMetadata getTemplateMetadata (String templateId) {
		return m_templateMetadataGroup.get(templateId);
	}
	
	public NZXmlMetadata getViewMetadata (String viewId) {
		return m_viewMetadataGroup.get(viewId);
	}
	
	public NZXmlMetadata getActionMetadata (String actionId) {
		return m_actionMetadataGroup.get(actionId);
	}
}
