/*
 * Shows one web page, whose address comes from the "link" intent extra, in a WebView with
 * JavaScript and plugins enabled. A progress bar stays up until the page reports full progress.
 * Timeout, host-lookup and connect errors set m_webNotLoaded, which loadUrl resets before each
 * load.
 */
package se.dravedex.hammarby.modules.hammarby;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import se.dravedex.hammarby.NZChildFramework;
import se.dravedex.hammarby.R;

public class HFWebViewActivity extends Activity implements NZChildFramework
{
    private WebView m_webView;
    private ProgressBar m_progressBar;
    protected boolean m_webNotLoaded;
    private String m_link;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Data must come first because initializeUI ends by loading m_link.
        initializeData();
        initializeUI();
    }
    
    private void initializeData()
    {
    	m_link = getIntent().getStringExtra("link");
    }
    
    private void initializeUI()
    {
    	setContentView(R.layout.webview_main);
    	setTitle("");
    	m_progressBar = (ProgressBar) findViewById(R.id.webview_progress);
    	m_webView = (WebView) findViewById(R.id.webview);
    	m_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	m_webView.getSettings().setJavaScriptEnabled(true);
    	m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	
    	m_webView.setWebViewClient(new WebViewClient()
    	{
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    		{
    			// Only these three connection errors mark the page as not loaded; any other error
    			// leaves the flag false.
    			if(errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT)
    			{
    				m_webNotLoaded = true;
    			}
    			
    			super.onReceivedError(view, errorCode, description, failingUrl);
    		}
    	});
    	
    	m_webView.setWebChromeClient(new WebChromeClient()
    	{
    		@Override
    		public void onProgressChanged(WebView view, int newProgress)
    		{
    			super.onProgressChanged(view, newProgress);
    			
    			if(newProgress >= 100)
    			{
    				// Posted to the WebView's queue so the bar is hidden and focus moved on the UI
    				// thread after this callback returns.
    				m_webView.post(new Runnable()
    				{
						@Override
						public void run()
						{
							m_progressBar.setVisibility(View.GONE);
							m_webView.requestFocus();
						}
    				});
    			}
    		}
    	});
    	
    	loadUrl();
    }
    
    private void loadUrl()
	{	
		m_webNotLoaded = false;
		m_progressBar.setVisibility(View.VISIBLE);
		// Clearing history before the load leaves no earlier pages to go back to.
		m_webView.clearHistory();
		m_webView.loadUrl(m_link);
	}

	/**
	 * Required by NZChildFramework; nothing here refreshes.
	 */
	@Override
	public void refreshView()
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key without calling the superclass, so Activity's own key
		// handling is skipped here.
		return false;
	}
}
