/*
 * Fan screen with a template background, full-screen yellow and red card dialogs, and a button
 * that blinks the camera flash. The UI thread and a background flash thread share m_camera and two
 * volatile flags. toggleFlash sets m_canFlash when torch or on mode is supported, and it sets
 * m_isLightOn. The thread blinks while both flags are true and switches the flash off when only
 * m_canFlash is. Dismissing or cancelling the dialog, any key press and onPause all clear
 * m_isLightOn. onDestroy releases the camera and interrupts the thread. initializeData must run
 * before initializeUI, which reads the template metadata.
 */
package se.dravedex.hammarby.modules.hammarbyfans;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;

import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hammarby.NZChildFramework;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.modules.NZModuleXmlMetadata;
import se.dravedex.utils.NZUtils;

public class EAModuleHammarbyFans extends Activity implements NZChildFramework, DialogInterface.OnCancelListener {

	private NZModuleXmlMetadata	m_metadata;
	private NZTemplateXmlMetadata	m_templateMetadata;
	private Camera m_camera;
	private Thread m_flashThread;
	/**
	 * Written on the UI thread and read by the flash thread, so it is volatile to keep the loop
	 * seeing each change.
	 */
	private volatile boolean m_isLightOn;
	/**
	 * Set by toggleFlash once torch or on mode is reported, and required by both branches of the
	 * flash loop.
	 */
	private volatile boolean m_canFlash;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initializeData();
		initializeUI();
	}
	
	private void initializeData() {
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		String viewId = getIntent().getStringExtra("view_id");
		
		// The view_id extra selects the module metadata, and the template is then looked up by
		// that module's template ID.
		m_metadata = (NZModuleXmlMetadata) builder.getViewMetadata(viewId);
		m_templateMetadata = (NZTemplateXmlMetadata) builder.getTemplateMetadata(m_metadata.getTemplateId());
		
		setTitle(m_metadata.getModuleTitle());
	}
	
	private void initializeUI() {
		setContentView(R.layout.hf_main);
		setTitle("");
		
		final ImageView background = (ImageView) findViewById(R.id.hf_background);
		
		// Tries the volatile cache first; any exception, a cache miss included, falls back to
		// downloading the image and decoding it in the listener.
		URL backgroundImage = m_templateMetadata.getTableBgImage();
		if (backgroundImage != null) {
			try {
				ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache(backgroundImage);
				Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions());
				background.setImageBitmap(image);
				// clear() only resets the buffer's position and limit after decoding; it does not
				// erase the bytes.
				resource.clear();
			} catch (Exception e) {
				NZResourceDownloadManager.manager().enqueueDownload(backgroundImage, new NZResourceDownloadListener() {
					@Override
					public void onDownloadFailure(Exception exception) {
					}

					@Override
					public void onDownloadFinish(URL resourceURL,
							ByteBuffer resource) {
						final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions());
						// Posting to the view applies the bitmap on the view's UI thread.
						background.post(new Runnable() {
							public void run() {
								background.setImageBitmap(image);
							}
						});
					}
					
				});
			}
		}

		ImageButton yellowButton = (ImageButton) findViewById(R.id.hf_yellow_card_btn);
		
		yellowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap builds a new full-screen dialog coloured as the card, and tapping the
				// card closes it.
				final Dialog dialog = new Dialog(EAModuleHammarbyFans.this, R.style.Dialog_Fullscreen);
		
				dialog.setContentView(R.layout.hf_card_dialog);
				ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.hf_card_bg);
				
				imageButton.setBackgroundColor(Color.YELLOW);
				imageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		ImageButton redButton = (ImageButton) findViewById(R.id.hf_red_card_btn);
		
		redButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(EAModuleHammarbyFans.this, R.style.Dialog_Fullscreen);
		
				dialog.setContentView(R.layout.hf_card_dialog);
				ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.hf_card_bg);
				
				imageButton.setBackgroundColor(Color.RED);
				imageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		ImageButton flashButton = (ImageButton) findViewById(R.id.hf_flash_btn);
		// The camera is opened once for the activity's life; onPause and onResume only stop the
		// preview and reconnect, and onDestroy releases it.
		m_camera = Camera.open();
		
		Camera.Parameters params = m_camera.getParameters();
		NZUtils.log("Parameters" + params.flatten());
		

		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFlash();
			}
		});
		
		// The loop runs until the thread is interrupted; an interrupt during a sleep returns at
		// once, and otherwise interrupted() is tested on each pass.
		m_flashThread = new Thread() {
			public void run() {
				Random random = new Random();
				
				while (!interrupted()) {
					if (m_isLightOn && m_canFlash) {
						try {
							Camera.Parameters params = m_camera.getParameters();	
							
							// Turn the flash on briefly, then keep it off for a random interval.
							List<String> flashModes = params.getSupportedFlashModes();
							// Torch mode is preferred and FLASH_MODE_ON is the fallback; with
							// neither, the mode is left as it is but the timing still runs.
							if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
								params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							} else { 
								if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
									params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
								}
							}
							
							m_camera.setParameters(params);
							
							sleep(200);
							// Each blink is 200 ms on, then off for 200 to 999 ms, because
							// nextInt(800) gives 0 to 799 and 200 is added.
							int sleep = random.nextInt(800) + 200;
							
							params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							m_camera.setParameters(params);
							sleep(sleep);
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (!m_isLightOn && m_canFlash) {
						// Switches the flash off only when it is still in torch or on mode, so
						// idle passes make no setParameters call.
						try {
							Camera.Parameters params = m_camera.getParameters();
							String flashMode = params.getFlashMode();
							
							if (flashMode != null && 
									(flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
									|| flashMode.equals(Camera.Parameters.FLASH_MODE_ON))) {
								params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								m_camera.setParameters(params);
							}
						} catch (Exception e) {
							// Ignore, not much we can do here if this stops working.
						}
					}
				}
			}
		};
		
		m_flashThread.start();
	}
	
	/**
	 * Shows a transparent dialog with a flashing animation during blinking; a tap, or a cancel
	 * through onCancel, clears m_isLightOn, which stops the blinks.
	 */
	private void showFlashingDialog() {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.hf_card_dialog);
		dialog.setOnCancelListener(this);
		
		ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.hf_card_bg);
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				m_isLightOn = false;
			}
		});
		
		ImageView imageView = (ImageView) dialog.findViewById(R.id.hf_card_flash_image);
		Animation flashInAnim = AnimationUtils.loadAnimation(this, R.anim.flashing_in);
		imageView.startAnimation(flashInAnim);
		
		dialog.show();
	}
	
	@SuppressWarnings("deprecation")
	private void toggleFlash() {
		
		// When the light is off, the preview starts and m_canFlash is set only if the flash is
		// supported; the dialog and m_isLightOn are set either way.
		if (!m_isLightOn) {	
			
			Camera.Parameters params = m_camera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();
			
			NZUtils.log("Flash modes: " + flashModes);
			
			if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				m_camera.startPreview();
				m_canFlash = true;
			} else { 
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					m_camera.startPreview();
					m_canFlash = true;
				} else {
					Toast.makeText(this, "Flash not supported", Toast.LENGTH_SHORT).show();
				}
			}
			
			showFlashingDialog();	
			m_isLightOn = true;
			
			NZUtils.log("Check if param set: " + m_camera.getParameters().getFlashMode());
			
		} else {
			// Clearing the flag first lets the loop turn the flash off; stopPreview failures are
			// only logged.
			m_isLightOn = false;
			if (m_camera == null) {
				Toast.makeText(this, "Flash not supported", Toast.LENGTH_SHORT).show();
			} else {
				try {
					m_camera.stopPreview();
				} catch (Exception e) {
					NZUtils.log("Problem shutting down camera.");
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Stops blinking and the preview before pausing, ignoring camera errors.
		m_isLightOn = false;
		
		try {
			m_camera.stopPreview();
		} catch (Exception e) {
			
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		try {
			// Reconnects to the camera after a pause; failures are ignored.
			m_camera.reconnect();
			
		} catch(Exception e) {
			
		}
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press stops the blinking.
		m_isLightOn = false;
		return false;
	}

	@Override
	public void refreshView() {
		// Not supported
	}
	
	@Override
	protected void onDestroy() {
		// The null check guards the release, and the interrupt then ends the flash loop.
		if( m_camera != null ) {
			m_camera.release();
		}

		m_flashThread.interrupt();
		
		super.onDestroy();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the flashing dialog also stops the blinking.
		m_isLightOn = false;
	}
}
