/*
 * Shows a configured web page in a WebView and sends special links out to other apps. onCreate
 * reads a view id and a list of data rows from the launching intent, uses the first row as
 * template data for the title and actions, configures the WebView and calls loadUrl. loadUrl takes
 * the address from the view metadata or the row's "link" value, then hands a video to an external
 * player, downloads the page and fills its template from a data set, or loads it directly. Network
 * failures set m_webNotLoaded, which together with the autoreload flag decides whether refreshView
 * and onRestart load again; reloadView always does.
 */
package se.dravedex.hammarby.views.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.actions.NZBrowserActionXmlMetadata;
import se.dravedex.core.actions.NZCallActionXmlMetadata;
import se.dravedex.core.actions.NZEmailActionXmlMetadata;
import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hammarby.NZChildFramework;
import se.dravedex.hammarby.NZChildReloadListener;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;

public class NZWebViewActivity extends Activity implements NZChildReloadListener, NZChildFramework {
	/**
	 * Request code that marks a return from the external video player in onActivityResult.
	 */
	private static final int VIDEO_REQUEST = 999;
	public static final String kActionsUrlPrefix = "dravedex://";
	private NZWebViewXmlMetadata m_metadata;
	private boolean m_autoreloads;
	private WebView m_webView;
	private ProgressBar m_progressBar;
	/**
	 * First row of the previous data, or null; it supplies template values and, for processed
	 * pages, is extended with indexed keys.
	 */
	private Map<String,String> m_previousRow;
	private List<Map<String,String>> m_previousData;
	/**
	 * Set once a YouTube address is handed to another app; after that, the back key no longer
	 * steps through WebView history.
	 */
	private boolean m_overrideBackHistory;
	/**
	 * True when the last load hit a host lookup, connection or timeout error.
	 */
	private boolean m_webNotLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		String viewId = getIntent().getStringExtra("view_id");
		
		// The extra is cast without a check; if it is missing, m_previousRow stays null and
		// loadUrl only uses the metadata URL.
		m_previousData = (ArrayList<Map<String,String>>)getIntent().getSerializableExtra("previous_data");
		m_previousRow = null;
		
		if ((null != m_previousData) && (m_previousData.size() > 0)) {
			m_previousRow = m_previousData.get(0);
		}
		
		m_metadata = (NZWebViewXmlMetadata)builder.getViewMetadata(viewId);
		m_autoreloads = m_metadata.getAutoreloads();
		
		setContentView(R.layout.webview_main);
		
		setTitle(NZDataCenter.getContentFromTemplateStringAndData(m_metadata.getTitle(), m_previousRow));
		
		m_progressBar = (ProgressBar)findViewById(R.id.webview_progress);
		m_webView = (WebView)findViewById(R.id.webview);
		m_overrideBackHistory = false;
		
		// Autoreloading views use normal caching; others prefer any cached copy and go to the
		// network only when none exists.
		if (m_autoreloads)
			m_webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		else
			m_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		m_webView.getSettings().setBuiltInZoomControls(m_metadata.getAllowsZoom());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the address itself; anything not
				// matched below loads normally.
				boolean shouldOverride = false;
				
				if (url.startsWith("mailto:")) {
					handleMessageUrl(url);
					shouldOverride = true;
				} else if (url.startsWith("callto:") || url.startsWith("tel:")) {
					// Example: "callto:5551234" becomes "tel:5551234", the form the dial intent
					// takes.
					if (url.startsWith("callto:"))
						url = url.replaceFirst("callto", "tel");
					handlePhoneUrl(url);
					shouldOverride = true;
				} else if (url.startsWith(kActionsUrlPrefix)) {
					handleActionUrl(url);
					shouldOverride = true;
				} else if (url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".m4v")) {
					handleVideoUrl(url);
					shouldOverride = true;
				}
				
				return shouldOverride;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,	String description, String failingUrl) {
				// Only these three errors mark the page for a retry on refresh or restart; other
				// errors leave the flag as it is.
				if ((errorCode == ERROR_HOST_LOOKUP) ||
						(errorCode == ERROR_CONNECT) ||
						(errorCode == ERROR_TIMEOUT)) {
					m_webNotLoaded = true;
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		m_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				// Once loading reaches 100, the bar is hidden and the page takes focus, both
				// posted to the WebView's message queue.
				if (newProgress >= 100) {
					m_webView.post(new Runnable() {
						@Override
						public void run() {
							m_progressBar.setVisibility(View.GONE);
							m_webView.requestFocus();
						}
					});
				}
			}
		});

		loadUrl();
	}
	
	private void loadUrl() {
		// Reset before each attempt so that only errors from this load mark it as failed.
		m_webNotLoaded = false;
		
		m_progressBar.setVisibility(View.VISIBLE);
		
		// History is cleared so the back key cannot return to a page from an earlier load.
		m_webView.clearHistory();
		
		if (m_previousRow != null) {
			String urlString = null;
			
			// A URL in the metadata wins over the row's "link" value.
			if (m_metadata.getUrl() != null) {
				urlString = m_metadata.getUrl().toString();
			} else if (m_previousRow.get("link") != null) {
				urlString = m_previousRow.get("link");
			}
			
			if (urlString != null) {
				if (urlString.endsWith(".mp4") || urlString.endsWith(".3gp") || urlString.endsWith(".m4v")) {
					handleVideoUrl(urlString);
				} else if ((m_metadata.getDataId() != null) && (m_metadata.getDataId().length() > 0) && (m_previousRow != null)) {
					handleProcessedUrl(urlString, m_metadata.getDataId());
				} else {
					m_webView.loadUrl(urlString);
					if (urlString.startsWith("http://www.youtube.com")) {
						try {
							Uri uri = Uri.parse(urlString);
							String code = uri.getQueryParameter("v");
							String lastPathSegment = uri.getLastPathSegment();
							if (code == null)
								code = lastPathSegment;
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("vnd.youtube:" + code));
							startActivityForResult(intent, 0);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(urlString));
							startActivityForResult(intent, 0);
						}
						
						m_overrideBackHistory = true;
					}
				}
			}
		} else if (m_metadata.getUrl() != null) {
			// Without row data, only the metadata URL is used; with neither, nothing loads.
			m_webView.loadUrl(m_metadata.getUrl().toString());
		}
	}
	
	private void handleVideoUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		// The request code lets onActivityResult close this screen when the player returns.
		startActivityForResult(intent, VIDEO_REQUEST);
	}
	
	private void handleMessageUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	
	private void handlePhoneUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(intent);
	}
	
	private void handleActionUrl(String url) {
		String actionId = url.replace(kActionsUrlPrefix, "").trim();
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		NZXmlMetadata metadata = builder.getActionMetadata(actionId);
		
		if (metadata != null) {
			// Comparing getClass() exactly means subclasses of these action types are not matched.
			if (metadata.getClass() == NZEmailActionXmlMetadata.class) {
				handleEmailAction((NZEmailActionXmlMetadata)metadata);
			} else if (metadata.getClass() == NZBrowserActionXmlMetadata.class) {
				handleBrowserAction((NZBrowserActionXmlMetadata)metadata);
			} else if (metadata.getClass() == NZCallActionXmlMetadata.class) {
				handleCallAction((NZCallActionXmlMetadata)metadata);
			}
		}
	}
	
	private void handleEmailAction(NZEmailActionXmlMetadata metadata) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		List<String> emails = metadata.getRecipients();	
		// Each recipient is run through the row template; with no recipients, the intent carries
		// no address extra.
		if ((null != emails) && (emails.size() > 0)) {
			String[] recipients = new String[emails.size()];
			for (int i = 0; i < recipients.length; i++) {
				recipients[i] = NZDataCenter.getContentFromTemplateStringAndData(emails.get(i), m_previousRow);
			}
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		}
		
		String subject = NZDataCenter.getContentFromTemplateStringAndData(metadata.getSubject(), m_previousRow);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		String body = NZDataCenter.getContentFromTemplateStringAndData(metadata.getBody(), m_previousRow);
		intent.putExtra(Intent.EXTRA_TEXT, body);

		startActivity(intent);
	}
	
	private void handleBrowserAction(NZBrowserActionXmlMetadata metadata) {
		String url = metadata.getUrl();
		// A null URL here, like a null phone number in handleCallAction, becomes an empty string
		// before templating.
		if (url == null) url = "";
		url = NZDataCenter.getContentFromTemplateStringAndData(url, m_previousRow);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));

		startActivity(intent);
	}
	
	private void handleCallAction(NZCallActionXmlMetadata metadata) {
		String phoneNumber = metadata.getPhoneNumber();
		if (phoneNumber == null) phoneNumber = "";
		phoneNumber = NZDataCenter.getContentFromTemplateStringAndData(phoneNumber, m_previousRow);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}
	
	private void handleProcessedUrl(String url, final String data_id) {
		try {
			URL htmlURL = new URL(url);
			NZResourceDownloadManager.manager().enqueueDownload(htmlURL, new NZResourceDownloadListener() {

				// The download thread calls back: the views and the row map belong to the UI thread.
				@Override
				public void onDownloadFailure(Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_progressBar.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onDownloadFinish(URL resourceURL, final ByteBuffer resource) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Example of the indexing below: rows [{name=A},{name=B}] add
							// name[0]=A and name[1]=B to m_previousRow, so the template can
							// address each row's value by position.
							if ((data_id != null) && (data_id.length() > 0)) {
								NZDataCenter dataCenter = NZDataCenter.dataCenter();
								List<Map<String,String>> currentData = dataCenter.getDataSetWithDataIdAndData(data_id, m_previousData);
								
								if (currentData != null) {
									Map<String,Integer> usages = new HashMap<String,Integer>();
									
									for (Map<String,String> tag: currentData) {
										for (String key: tag.keySet()) {
											int usage = 0;
											if (usages.containsKey(key)) 
												usage = usages.get(key);
											else 
												usages.put(key, usage);
											
											m_previousRow.put(String.format("%s[%d]", key, usage), tag.get(key));
											
											usages.put(key, usage + 1);
										}
									}
								}
							}					
							
							// The downloaded bytes are decoded with the platform default charset
							// before the template fills them from the extended row.
							String html = NZDataCenter.getContentFromTemplateStringAndData(new String(resource.array()), m_previousRow);
							m_webView.loadDataWithBaseURL(null,	html, "text/html", "utf-8", null);	
						}
					});
				}
			}, NZResourceDownloadManager.DOWNLOAD_NO_CACHE);
		} catch (MalformedURLException e) {
			// A malformed address only hides the progress bar; the WebView keeps whatever it
			// showed.
			e.printStackTrace();
			m_progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case VIDEO_REQUEST:
				((NZParentActivity)getParent()).popActivityFromNavigation();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A short back press steps back in WebView history when there is some and no YouTube
		// handoff happened; other keys are not consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !event.isLongPress() && !m_overrideBackHistory && m_webView.canGoBack()) {
			m_webView.goBack();
			return true;
		}
		return false;
	}


	@Override
	public void reloadView() {
		loadUrl();
	}
	
	@Override
	public void refreshView() {
		// Reloads only when the view autoreloads or the last load failed on the network.
		if (m_autoreloads || m_webNotLoaded) {
			loadUrl();
		}
	}

	@Override
	protected void onRestart() {
		// Same rule as refreshView, applied when the activity comes back after being stopped.
		if (m_autoreloads || m_webNotLoaded) {
			loadUrl();
		}
		
		super.onRestart();
	}
}
