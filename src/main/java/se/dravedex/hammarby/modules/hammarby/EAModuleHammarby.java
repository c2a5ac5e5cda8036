/*
 * Builds a start screen with a top image gallery and, below it, either a web page or a match
 * gallery with arrow buttons and a buy button. The bottom_html_url setting picks the bottom mode
 * once, and initializeData and initializeUI both test it the same way. Item lists come from
 * NZDataCenter, through broadcast listeners and refreshView. Each load replaces the list field,
 * then posts a runnable that hands the new list to the adapter on the UI thread. Clicks open
 * HFWebViewActivity or another module through the parent NZParentActivity, so this activity must
 * be hosted by one.
 */
package se.dravedex.hammarby.modules.hammarby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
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
import se.dravedex.hammarby.NZNavBarHiddenListener;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.modules.NZModuleXmlMetadata;
import se.dravedex.utils.NZUtils;

public class EAModuleHammarby extends Activity implements NZChildFramework, NZNavBarHiddenListener {
	
	/**
	 * Module settings read by key: bottom_html_url picks the bottom mode, and main_id_data and
	 * match_id_data name the data sets to load.
	 */
	private Map<String, ?> m_settings;
	/**
	 * Rows for the top gallery; each row's "link" value is opened on click. Reassigned on every
	 * load rather than filled in place.
	 */
	private List<Map<String, String>> m_imageItems;
	/**
	 * Rows for the match gallery, using the keys "link" and "link2". Stays null in web-page mode,
	 * because initializeData only creates it when there is no bottom URL.
	 */
	private List<Map<String, String>> m_matchItems;
	private HFPageIndicator m_pageIndicatorView;
	private ProgressBar m_progressBarTop;
	private ProgressBar m_progressBarBottom;
	private HFStartGallery m_imageGallery;
	private HFImageGalleryAdapter m_imageGalleryAdapter;
	private HFStartGallery m_matchGallery;
	private HFMatchGalleryAdapter m_matchGalleryAdapter;
	private ImageView m_leftBtn;
	private ImageView m_rightBtn;
	private Button m_buyButton;
	private WebView m_webView;
	
	private NZTemplateXmlMetadata m_templateMetadata;
	private NZModuleXmlMetadata m_metadata;
	/**
	 * Index of the selected match; the arrows and the buy button read it.
	 */
	private int m_matchPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		String viewId = getIntent().getStringExtra("view_id");
		m_metadata = (NZModuleXmlMetadata)builder.getViewMetadata(viewId);
		// The template is looked up by the id the module metadata holds, so the module metadata
		// must resolve first.
		m_templateMetadata = (NZTemplateXmlMetadata)builder.getTemplateMetadata(m_metadata.getTemplateId());
		m_settings = m_metadata.getSettings();
		// Must run before initializeUI, which reads m_imageItems.size() and builds the adapters
		// from the lists created here.
		initializeData();
		initializeUI();
		// A pushed module gets no refreshView from the parent and may come after the data broadcasts
		refreshView();
	}
	
	/**
	 * Creates empty lists and registers listeners that fill them once the data center has data.
	 */
	private void initializeData() {
		m_matchPosition = 0;
		m_imageItems = new ArrayList<Map<String, String>>();
		
		// One listener instance is registered for both broadcast names, so the full-data broadcast
		// unregisters it from both.
		NewsDataBroadcastListener newsListener = new NewsDataBroadcastListener();
		NZBroadcastCenter.defaultCenter().registerListener("NZFullInternalDataReady", newsListener);
		NZBroadcastCenter.defaultCenter().registerListener("NZPartialInternalDataReady", newsListener);
		// Match data is only fetched when there is no bottom URL; a null or empty URL both count
		// as missing.
		if(m_settings.get("bottom_html_url") == null || ((String)m_settings.get("bottom_html_url")).length() == 0) {
			m_matchItems = new ArrayList<Map<String, String>>();
			NZBroadcastCenter.defaultCenter().registerListener("NZFullInternalDataReady", new MatchDataBroadcastListener());
		}
	}
	
	private void initializeUI() {
		setContentView(R.layout.hf_start_main);
		setTitle("");

		final ImageView backgroundView = (ImageView)findViewById(R.id.start_background);
		backgroundView.setBackgroundColor(m_templateMetadata.getTableBgColor());
		// With no image URL set, the background stays a flat table color.
		URL imageURL = m_templateMetadata.getTableBgImage();
		if(imageURL != null){
			try{
				// Tries the in-memory cache first; any exception here, including a missing entry,
				// falls through to an async download.
				ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache(imageURL);
				final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(),
						NZUtils.getBitmapOptions());
				backgroundView.setImageBitmap(image);
				// clear() only resets the buffer's position and limit; the decoded bitmap no
				// longer needs the buffer.
				resource.clear();
			}
			catch(Exception e1){
				// The download callback decodes on its own thread and posts only the
				// setImageBitmap call to the view's thread.
				NZResourceDownloadManager.manager().enqueueDownload(imageURL, new NZResourceDownloadListener() {
					public void onDownloadFinish(URL resourceURL, ByteBuffer resource) {
						final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(),
								NZUtils.getBitmapOptions());
						backgroundView.post(new Runnable() {
							public void run() {
								backgroundView.setImageBitmap(image);
							}
						});
					}
					
					// A failed download leaves just the background color.
					public void onDownloadFailure(Exception error) {}
				});
			}
		}
		
		m_progressBarTop = (ProgressBar)findViewById(R.id.progress_bar_top);
		m_progressBarBottom = (ProgressBar)findViewById(R.id.progress_bar_bottom);
		m_progressBarTop.setVisibility(View.VISIBLE);
		m_progressBarBottom.setVisibility(View.VISIBLE);
		
		m_pageIndicatorView = (HFPageIndicator)findViewById(R.id.page_indicator);
		// Usually zero here; the real count is set when the data load posts its update.
		m_pageIndicatorView.setMax(m_imageItems.size());
		
		m_imageGallery = (HFStartGallery)findViewById(R.id.start_image_gallery);
		m_imageGalleryAdapter = new HFImageGalleryAdapter(this, m_imageItems);
		m_imageGallery.setAdapter(m_imageGalleryAdapter);
		m_imageGallery.setSpacing(0);
		m_imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				handleImageGalleryClicked(position);
			}
		});
		// Keeps the page indicator in step with the swiped-to image.
		m_imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int pos,long id) {
				m_pageIndicatorView.setCurrent(pos);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		m_matchGallery = (HFStartGallery)findViewById(R.id.start_match_gallery);
		m_leftBtn = (ImageView)findViewById(R.id.match_left_btn);
		m_rightBtn = (ImageView)findViewById(R.id.match_right_btn);
		m_buyButton = (Button)findViewById(R.id.start_buy_btn);
		
		// Web-page mode: hides every match control and shows a WebView that loads the configured
		// URL instead.
		if(m_settings.get("bottom_html_url") != null && ((String)m_settings.get("bottom_html_url")).length() != 0) {
			m_matchGallery.setVisibility(View.GONE);
			m_leftBtn.setVisibility(View.GONE);
			m_rightBtn.setVisibility(View.GONE);
			m_buyButton.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the holder's space in the layout.
			findViewById(R.id.start_match_gallery_holder).setVisibility(View.INVISIBLE);
			String url = (String)m_settings.get("bottom_html_url");
			m_webView = (WebView)findViewById(R.id.bottom_webView);
			m_webView.setVisibility(View.VISIBLE);
			m_webView.setBackgroundColor(Color.TRANSPARENT);
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);			
			m_webView.setLongClickable(false);
			// Returning true consumes the long press, so no default long-press action runs.
			m_webView.setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(View v) {
					return true;
				}
			});
			m_webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean handledUrl = false;
					if(url.startsWith("dravedex://")) {
						/* dravedex://module_id/... */
						url = url.substring(11, url.length());
						String moduleId = url.substring(0, url.indexOf("/"));

						((NZParentActivity)getParent()).pushActivityToNavigation(moduleId, null);

						handledUrl = true;
					}
					return handledUrl;
				}	
				
				/* Hide the web view when the page can't be reached */
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Only timeout, host-lookup and connect errors hide the view; other errors
					// leave it showing.
					if(errorCode == ERROR_TIMEOUT ||
							errorCode == ERROR_HOST_LOOKUP ||
							errorCode == ERROR_CONNECT){
						view.setVisibility(View.GONE);
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
			m_webView.setWebChromeClient(new WebChromeClient(){
				public void onProgressChanged(WebView view, int progress) {
					super.onProgressChanged(view, progress);
					// Progress can report 100 more than once; hiding an already hidden spinner
					// again is harmless.
					if(progress >= 100){
						m_webView.post(new Runnable(){
							public void run(){
								m_progressBarBottom.setVisibility(View.GONE);
								m_webView.requestFocus();
							}
						});
					}
				}
			});
			m_progressBarBottom.setVisibility(View.VISIBLE);
			m_webView.clearHistory();
			m_webView.loadUrl(url); 
		}
		else {
			// Match mode: the adapter is built on the list from initializeData, and refreshView
			// tests it for non-null to tell the modes apart.
			m_matchGalleryAdapter = new HFMatchGalleryAdapter(this, m_matchItems);
			m_matchGallery.setAdapter(m_matchGalleryAdapter);
			// Negative spacing makes neighboring match items overlap by one pixel.
			m_matchGallery.setSpacing(-1);
			m_matchGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					handleMatchGalleryClicked(position);
				}
			});
			m_matchGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					handleMatchGallerySelected(position);
					setMatchButtons();
				}
				
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			// Acts on ACTION_DOWN and dims the arrow to half alpha, then restores full alpha on
			// ACTION_UP. Returning true consumes the gesture so the UP event still arrives.
			m_leftBtn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						m_leftBtn.getDrawable().setAlpha(127);
						m_leftBtn.invalidate();
						handleLeftBtnClicked();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						m_leftBtn.getDrawable().setAlpha(255);
						m_leftBtn.invalidate();
					}
					return true;
				}	
			});
			
			m_rightBtn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						m_rightBtn.getDrawable().setAlpha(127);
						m_rightBtn.invalidate();
						handleRightBtnClicked();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						m_rightBtn.getDrawable().setAlpha(255);
						m_rightBtn.invalidate();
					}
					return true;
				}	
			});
			
			m_buyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					handleBuyBtnClicked();
				}
			});
			
			setMatchButtons();
		}
	}
	
	/**
	 * Opens the tapped image's "link" in HFWebViewActivity, pushed through the parent's navigation
	 * stack.
	 */
	private void handleImageGalleryClicked(int position) {
		String link = m_imageItems.get(position).get("link");
		Intent intent = new Intent(this, HFWebViewActivity.class);
		intent.putExtra("link", link);
		((NZParentActivity)getParent()).pushActivityToNavigation(null, intent);
	}
	
	private void handleMatchGalleryClicked(int position) {
		String link = m_matchItems.get(position).get("link");
		Intent intent = new Intent(this, HFWebViewActivity.class);
		intent.putExtra("link", link);
		((NZParentActivity)getParent()).pushActivityToNavigation(null, intent);
	}
	
	/**
	 * Records the position, then shows the buy button only when the match has a non-empty "link2".
	 * The visibility checks stop a repeated selection from restarting the same fade.
	 */
	private void handleMatchGallerySelected(int position) {
		m_matchPosition = position;
		
		try{
			// When the list is empty or the position is past its end, the
			// IndexOutOfBoundsException is swallowed and the button stays as it is.
			String ticketLink = m_matchItems.get(position).get("link2");
			if(ticketLink != null && ticketLink.length() > 0){
				if(m_buyButton.getVisibility() == Button.INVISIBLE){
					animateButtonIn();
				}
			}
			else if(m_buyButton.getVisibility() == Button.VISIBLE){
				animateButtonOut();
			}
		}catch(NullPointerException e){
			if(m_buyButton.getVisibility() == Button.VISIBLE){
				animateButtonOut();
			}
		}
		catch(IndexOutOfBoundsException e){}
	}
	
	/**
	 * Shows an arrow only where there is a neighbor. With 3 matches, position 0 hides left, 1
	 * shows both, and 2 hides right. With one match or none, both arrows are hidden.
	 */
	private void setMatchButtons() {
		if(m_matchItems.size()>1){
			if(m_matchPosition == 0){
				m_leftBtn.setVisibility(View.INVISIBLE);
				m_rightBtn.setVisibility(View.VISIBLE);
			}
			else if(m_matchPosition > 0 && m_matchPosition < m_matchItems.size()-1){
				m_leftBtn.setVisibility(View.VISIBLE);
				m_rightBtn.setVisibility(View.VISIBLE);
			}
			else if(m_matchPosition == m_matchItems.size()-1){
				m_leftBtn.setVisibility(View.VISIBLE);
				m_rightBtn.setVisibility(View.INVISIBLE);
			}
		}
		else{
			m_leftBtn.setVisibility(View.INVISIBLE);
			m_rightBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Posted so that callers off the UI thread can use it; the button is made visible before the
	 * fade-in starts.
	 */
	private void animateButtonIn() {
		m_buyButton.post(new Runnable() {
			public void run() {
				m_buyButton.setVisibility(View.VISIBLE);
				final Animation myFadeInAnimation = AnimationUtils.loadAnimation(EAModuleHammarby.this, R.anim.fade_in);
				m_buyButton.startAnimation(myFadeInAnimation);
			}
		});
	}

	private void animateButtonOut() {
		m_buyButton.post(new Runnable() {
			public void run() {
				Animation myFadeOutAnimation = AnimationUtils.loadAnimation(EAModuleHammarby.this, R.anim.fade_out);
				myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation arg0) {}
					public void onAnimationRepeat(Animation arg0) {}
					// Visibility changes only after the fade ends, so the button stays VISIBLE
					// while it fades.
					public void onAnimationEnd(Animation arg0) {
						m_buyButton.setVisibility(View.INVISIBLE);
					}
				});
				m_buyButton.startAnimation(myFadeOutAnimation);
			}
		});
	}
	
	/**
	 * The gallery's selection listener then updates m_matchPosition and the arrows.
	 */
	private void handleLeftBtnClicked() {
		m_matchGallery.showPrevious();
	}
	
	private void handleRightBtnClicked() {
		m_matchGallery.showNext();
	}
	
	/**
	 * Opens the selected match's "link2", or a fixed fallback address when that key has no value.
	 * An empty or too-short list is swallowed and nothing opens.
	 */
	private void handleBuyBtnClicked() {
		try{
			String link = m_matchItems.get(m_matchPosition).get("link2");
			if(link == null)
				link = "https://www.google.com";
			Intent intent = new Intent(this, HFWebViewActivity.class);
			intent.putExtra("link", link);
			((NZParentActivity)getParent()).pushActivityToNavigation(null, intent);
		}
		catch(IndexOutOfBoundsException e){}
	}
	
	/**
	 * Refresh the content in this View.
	 */
	public void refreshView() {
		try{
			String newsData = (String)m_settings.get("main_id_data");
			// Runs on the calling thread; only the view updates are posted to the UI thread.
			m_imageItems = NZDataCenter.dataCenter().getDataSetWithDataIdAndData(newsData, null);
			m_imageGallery.post(new Runnable() {
				public void run() {
					m_pageIndicatorView.setMax(m_imageItems.size());
					m_progressBarTop.setVisibility(View.GONE);
					m_imageGalleryAdapter.setItems(m_imageItems);
					m_imageGalleryAdapter.notifyDataSetChanged();
					m_imageGallery.invalidate();
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		// When called on the UI thread, the posted update has not run yet, so the bar is still
		// visible and gets set indeterminate until the data arrives.
		if(m_progressBarTop.getVisibility() == View.VISIBLE) {
			m_progressBarTop.setIndeterminate(true);
		}
		
		// The match adapter only exists in match mode, so web-page mode skips the match load here.
		if(m_matchGalleryAdapter != null) {
			try{
				String matchData = (String)m_settings.get("match_id_data");
				m_matchItems = NZDataCenter.dataCenter().getDataSetWithDataIdAndData(matchData, null);
				m_matchGallery.post(new Runnable() {
					public void run() {
						m_progressBarBottom.setVisibility(View.GONE);
						m_matchGalleryAdapter.setItems(m_matchItems);
						m_matchGalleryAdapter.notifyDataSetChanged();
						m_matchGallery.invalidate();
						setMatchButtons();
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
			if(m_progressBarBottom.getVisibility() == View.VISIBLE) {
				m_progressBarBottom.setIndeterminate(true);
			}
		}
	}

	/**
	 * Returns false for every key, so this activity never claims a key press as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * If the default back handling throws, the activity just finishes.
	 */
	public void onBackPressed() {
		try{ super.onBackPressed(); } catch(Exception e){ finish(); }
	}
	
	/**
	 * Reloads the images on both full and partial data broadcasts, so partial data shows early.
	 */
	private class NewsDataBroadcastListener implements NZBroadcastListener {
		public void broadcastReceived(String broadcast, Object broadcaster) {
			if(broadcast.equals("NZFullInternalDataReady") || broadcast.equals("NZPartialInternalDataReady")) {
				try{
					String newsData = (String)m_settings.get("main_id_data");
					m_imageItems = NZDataCenter.dataCenter().getDataSetWithDataIdAndData(newsData, null);
					m_imageGallery.post(new Runnable() {
						public void run() {
							m_pageIndicatorView.setMax(m_imageItems.size());
							m_progressBarTop.setVisibility(View.GONE);
							m_imageGalleryAdapter.setItems(m_imageItems);
							m_imageGalleryAdapter.notifyDataSetChanged();
							m_imageGallery.invalidate();
						}
					});
					// Re-evaluates the buy button for the first match. In web-page mode the null
					// match list is handled inside that method.
					handleMatchGallerySelected(0);
				}catch (Exception e){
					e.printStackTrace();
				}
				
				// Only the full-data broadcast ends the listening; a partial one leaves it
				// registered for later updates.
				if(broadcast.equals("NZFullInternalDataReady")) {
					NZBroadcastCenter.defaultCenter().unregisterListener("NZFullInternalDataReady", this);
					NZBroadcastCenter.defaultCenter().unregisterListener("NZPartialInternalDataReady", this);
				}
			}
		}
	}
	
	/**
	 * Reacts only to the full-data broadcast, loads the matches once, then unregisters itself.
	 */
	private class MatchDataBroadcastListener implements NZBroadcastListener {
		public void broadcastReceived(String broadcast, Object broadcaster) {
			if(broadcast.equals("NZFullInternalDataReady")) {
				try{
					String matchData = (String)m_settings.get("match_id_data");
					m_matchItems = NZDataCenter.dataCenter().getDataSetWithDataIdAndData(matchData, null);
					m_matchGallery.post(new Runnable() {
						public void run() {
							m_progressBarBottom.setVisibility(View.GONE);
							m_matchGalleryAdapter.setItems(m_matchItems);
							m_matchGalleryAdapter.notifyDataSetChanged();
							m_matchGallery.invalidate();
							setMatchButtons();
						}
					});
				}catch (Exception e){
					e.printStackTrace();
				}
				// Unregisters even when the load throws, so a failed load is not retried by later
				// broadcasts.
				NZBroadcastCenter.defaultCenter().unregisterListener("NZFullInternalDataReady", this);
			}
		}
	}
	
	/**
	 * Always reports true, for every instance.
	 */
	public boolean isAnimated() {
		return true;
	}
	
}
