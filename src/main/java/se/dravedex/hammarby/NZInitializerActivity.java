/*
 * Entry activity that rebuilds the app's shared services and starts building the app from an XML
 * source. onCreate closes any earlier data center, download manager, resource cache and broadcast
 * center, sets them up again, and starts an NZAppBuilder on either a bundled asset or a URL,
 * depending on XML_USES_ASSET. The activity and its builder are kept in statics, so other code can
 * reach them through getInstance and getBuilder until clearInstance drops them. If the build
 * fails, the services are closed again and the activity finishes.
 */
package se.dravedex.hammarby;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import java.net.UnknownHostException;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.data.NZPreferences;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.hammarby.gcm.GCMRegistry;
import se.dravedex.utils.NZInstallId;

public class NZInitializerActivity extends Activity implements NZAppBuilder.ErrorOnBuildListener {

    /**
     * Picks both the string resource that names the XML source and the flag passed to the
     * builder's start call.
     */
    public static boolean XML_USES_ASSET = false;
    
	private static NZInitializerActivity sm_initializerActivity;

	static private NZAppBuilder sm_builder = null;

	private Handler m_handler;
	
	private String m_uniqueId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sm_initializerActivity = this;
        
        m_handler = new Handler();
        m_uniqueId = NZInstallId.id(this);

        setContentView(R.layout.main);
        
        // Clears the WebView cache
        WebView webView = new WebView(this);
        webView.clearCache(true);
        
    	// Closes any previously created instances before setting up again
    	NZDataCenter.close();
		NZResourceDownloadManager.close();
		NZResourceCache.close();
		NZBroadcastCenter.close();

		SharedPreferences preferences = this.getSharedPreferences(NZPreferences.DRAVEDEX_PREFERENCES, Context.MODE_PRIVATE);
        NZPreferences.setPreferences(preferences);
        NZResourceCache.cache(getApplicationContext());
        NZResourceDownloadManager.manager();
        NZDataCenter.dataCenter().helper(getApplicationContext());
        sm_builder = new NZAppBuilder(getString(XML_USES_ASSET ? R.string.dravedex_xml_asset : R.string.dravedex_xml_url));
        sm_builder.setErrorOnBuildListener(this);
        // The builder reports failures back through errorOccured, because this activity is
        // registered as its listener on the line above.
        sm_builder.start(XML_USES_ASSET);

        GCMRegistry.checkRegistration(this, NZInstallId.id(this), null);
    }

    public static void clearInstance() {
    	if (sm_builder != null) {
    		sm_builder.setErrorOnBuildListener(null);
    	}
    	sm_initializerActivity = null;
    	sm_builder = null;
    }

    public static NZInitializerActivity getInstance() {
    	return sm_initializerActivity;
    }
    
    public static NZAppBuilder getBuilder() {
    	return sm_builder;
    }
    
    public String getUniqueId() {
    	return m_uniqueId;
    }
    
	@Override
	public void errorOccured(Exception in_exception) {
		// Rethrowing the exception lets the catch clauses sort it by type; only an unknown host
		// gets a toast, and every error then reaches the same teardown.
		try {
			throw in_exception;
		} catch (UnknownHostException e) {
	    	// The toast is posted to the handler created on the main thread in onCreate, so it
	    	// shows there whatever thread reports the error.
	    	m_handler.post(new Runnable() {
		    	@Override
				public void run() {
		    	Toast.makeText(NZInitializerActivity.this,
		    			"This application works better with an internet connection.",
		    			Toast.LENGTH_LONG).show();
		    	}
	    	});
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		NZDataCenter.close();
		NZResourceDownloadManager.close();
		NZResourceCache.close();
		NZBroadcastCenter.close();
		
		// clearInstance detaches this activity from the builder before the static references are
		// cleared.
		clearInstance();
        finish();
	}
}
