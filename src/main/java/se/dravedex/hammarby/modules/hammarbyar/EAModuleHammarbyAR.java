/*
 * Shows a loader screen that, once started, opens HFARViewActivity for a result and passes it the
 * AR settings from the view metadata named by the view_id extra. onStart schedules the launch and
 * onStop cancels it. onActivityResult hands the AR result to the parent NZParentActivity by
 * popping this screen from its navigation.
 */
package se.dravedex.hammarby.modules.hammarbyar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Map;

import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.NZParentActivity;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.modules.NZModuleXmlMetadata;

public class EAModuleHammarbyAR extends Activity {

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
		// The launch is delayed by 300 ms after the loader layout is shown; onStop cancels a launch
		// still pending, so a loader that is stopped or popped first doesn't open the AR view.
		m_handler.postDelayed(new Runnable() { @Override public void run() {
			Intent intent = new Intent(EAModuleHammarbyAR.this, HFARViewActivity.class);
			NZAppBuilder builder = NZInitializerActivity.getBuilder();
			String viewId = getIntent().getStringExtra("view_id");
			NZModuleXmlMetadata metadata = (NZModuleXmlMetadata) builder.getViewMetadata(viewId);
			Map<String, ?> settings = metadata.getSettings();
			// Settings travel as a flat list of key, value pairs. Only values whose class is
			// exactly String are copied, so a clipping value of "8000" adds [ar_clipping, 8000],
			// and a missing or non-string value adds nothing.
			ArrayList<String> settingsArray = new ArrayList<String>(10);
			String[] keys = { HFARViewActivity.HFARClippingKey, HFARViewActivity.HFARAccessCodeKey, HFARViewActivity.HFARSnapLocationKey, HFARViewActivity.HFARInfoView1Key, HFARViewActivity.HFARInfoView2Key };
			for (int i = 0; i < keys.length; i += 1) {
				Object value = settings.get(keys[i]);
				if (value != null && value.getClass() == String.class) {
					settingsArray.add(keys[i]);
					settingsArray.add((String) value);
				}
			}
			intent.putExtra(HFARViewActivity.HFARSettingsExtraKey, settingsArray);
			EAModuleHammarbyAR.this.startActivityForResult(intent, 0);
		}}, 300);
	}

	@Override
	protected void onStop() {
		m_handler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cast requires this activity to run inside an NZParentActivity. The result code and
		// data are forwarded unchanged.
		NZParentActivity parent = (NZParentActivity)getParent();
		parent.popActivityFromNavigation(resultCode, data, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unhandled here.
		return false;
	}

	@Override
	public void onBackPressed() {
		// If the default back handling throws, the activity is finished directly instead.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

}
