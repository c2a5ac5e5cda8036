package se.dravedex.hammarby.modules.hammarbyar2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;

/**
 * Loader screen of the image tracking AR view: starts it and pops itself from the parent
 * navigation when it returns.
 */
public class EAModuleHammarbyAR2 extends Activity {

	/**
	 * Created with the activity, so its posts run on the UI thread.
	 */
	private final Handler m_handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		setContentView(R.layout.hf_ar_loader_main);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop cancels a launch still pending, as in EAModuleHammarbyAR
		m_handler.postDelayed(new Runnable() { @Override public void run() {
			// Launched 300 ms after each onStart, unless onStop removes it first.
			EAModuleHammarbyAR2.this.startActivityForResult(new Intent(EAModuleHammarbyAR2.this, HFAR2ViewActivity.class), 0);
		}}, 300);
	}

	@Override
	protected void onStop() {
		m_handler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	/**
	 * Any result, a cancel included, pops this loader and passes the AR view's code and data on.
	 * The parent must be an NZParentActivity, or the cast fails.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		NZParentActivity parent = (NZParentActivity)getParent();
		parent.popActivityFromNavigation(resultCode, data, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skips Activity's own key handling and reports every key as not handled.
		return false;
	}

	@Override
	public void onBackPressed() {
		// If the default back handling throws, the loader still finishes.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

}
