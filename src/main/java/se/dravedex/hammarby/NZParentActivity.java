package se.dravedex.hammarby;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import se.dravedex.core.broadcast.NZBroadcastCenter;
import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.data.NZDataCenter;
import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.hammarby.tabbar.NZTabBarTabListener;
import se.dravedex.hammarby.tabbar.NZTabBarTabXmlMetadata;
import se.dravedex.hammarby.tabbar.NZTabBarXmlMetadata;
import se.dravedex.hammarby.views.NZViewXmlMetadata;
import se.dravedex.ui.customviews.NZBitmapDrawable;
import se.dravedex.ui.customviews.NZTabBarBadgeView;
import se.dravedex.ui.customviews.NZTabBarView;

public class NZParentActivity extends ActivityGroup
{
	public static final String EXTRA_VIEWID = "view_id";
	public static final String EXTRA_TAB_SWITCH = "tab_switch";
	public static final String EXTRA_PREVIOUS_DATA = "previous_data";
	public static final String EXTRA_RELOAD_TAB = "reload_tab";
	
	public static final String ACTIVITY_DELIMITER = " - ";
	public static final int NAV_BG_COLOR = 0xFF000000;
	public static final int NAV_TEXT_COLOR = 0xFFFFFFFF;
	public static final int NAV_SHADOW_COLOR = 0xFFAAAAAA;
	
	private View m_navbar = null;
	private ImageView m_navimage = null;
	private TextView m_navtitle = null;
	private ViewSwitcher m_frame = null;
	private NZTabBarView m_tabBarView = null;
	private Map<Integer, NZTabBarBadgeView> m_badgeViews;
	private HashMap<String, Stack<String>> m_activityTrace;
	private String m_currentViewId = null;
	private boolean m_backPressedOnce = false;
	private boolean m_isPushingView = false;
	private boolean m_isPoppingView = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without an initializer instance the builder and caches are not ready, so the app
		// restarts through the initializer and this activity finishes.
		if (NZInitializerActivity.getInstance() == null)
		{
			// Go to the initializer activity
			Intent intent = new Intent();
			intent.setClass(this, NZInitializerActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			NZAppBuilder appbuilder = NZInitializerActivity.getBuilder();
			NZResourceCache cache = NZResourceCache.cache();
			
			// Set the view
			NZTabBarXmlMetadata tabmeta = appbuilder.getTabBarMetaData();
			// Top-aligned tab bars use the alternate layout; every other alignment uses the
			// default one.
			if (tabmeta.getTabBarAlign() == NZTabBarXmlMetadata.Align.TOP)
				setContentView(R.layout.parent_main_alt);
			else
				setContentView(R.layout.parent_main);
			
			// Create and initialize the data structures
			m_activityTrace = new HashMap<String, Stack<String>>();

			// Set-up the tab bar view
			m_tabBarView = (NZTabBarView) findViewById(R.id.main_menu);
			m_tabBarView.initializeFromXmlMetaDataAndCache(tabmeta, cache);
			m_tabBarView.setTabBarTabListener(new NZTabBarTabListener() {
				@Override
				public void onTabItemSelected(NZTabBarTabXmlMetadata tabmeta, int which) {
					handleItemSelected(tabmeta, which);
				}
			});
			
			// Bookkeeping for the tab bar badges
			m_badgeViews = new HashMap<Integer, NZTabBarBadgeView>();
			
			// Set-up the navigation views
			m_frame = (ViewSwitcher) findViewById(R.id.main_frame);
			m_frame.setFocusable(true);
			m_frame.requestFocus();
			m_navbar = findViewById(R.id.main_nav);
			m_navtitle = (TextView) findViewById(R.id.main_nav_title);
			m_navimage = (ImageView) findViewById(R.id.main_nav_image);
			m_backPressedOnce = false;
			m_isPushingView = false;
			m_isPoppingView = false;
			
			// Show the first tab
			switchToTab(0);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		if ((intent != null) && (intent.getExtras() != null))
		{
			// Should we switch tab?
			if (intent.getExtras().containsKey(NZParentActivity.EXTRA_TAB_SWITCH))
				switchToTab(intent.getIntExtra(NZParentActivity.EXTRA_TAB_SWITCH, 0));
			
			// Do we want to reload the tab?
			if (intent.getBooleanExtra(NZParentActivity.EXTRA_RELOAD_TAB, false))
			{
				// The screen that shows, not the activity group's last started child
				Activity activity = getCurrentChildActivity();
				if ((activity != null) && (activity instanceof NZChildReloadListener))
					((NZChildReloadListener) activity).reloadView();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Clear the back button flag so that the user has to push the back
		// button twice to get out
		m_backPressedOnce = false;
	}
	
	private synchronized void startChildActivity(String target, Intent intent)
	{
		// Reference comparison: the tab targets come from the same metadata strings, so
		// reselecting the current tab does nothing.
		if (m_currentViewId != target)
		{
			LocalActivityManager activityManager = getLocalActivityManager();
			
			// Without a current view id there is nothing to remove or pause
			boolean hasView = (m_currentViewId != null);
			if (hasView)
			{
				// Remove any previous data
				m_frame.removeAllViews();
				
				// Pause the child activity if any
				Activity activity = getCurrentChildActivity();
				if ((activity != null) && (activity instanceof NZChildPausedListener))
					((NZChildPausedListener) activity).pauseView();
			}
			
			// Create the child or restore existing one
			String childId = target;
			// A tab that was shown before keeps its activity and pushed views, so switching back
			// restores the top of that stack instead of the root.
			Activity childActivity = activityManager.getActivity(childId);
			if (childActivity == null)
			{
				// Create the child activity
				intent.setClass(this, getActivityClass(childId));
				// Each tab gets its own, initially empty, stack of pushed view ids; other methods
				// assume the entry exists for m_currentViewId.
				m_activityTrace.put(childId, new Stack<String>());

				// Start the child activity
				activityManager.startActivity(childId, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				childActivity = activityManager.getActivity(childId);
			}
			else
			{
				// Do we have any pushed views?
				Stack<String> trace = m_activityTrace.get(childId);
				if (trace.size() > 0)
				{
					childId = trace.lastElement();
					// A pushed child is registered as "<tab> - <id> - <depth>", where depth is the
					// stack size before the push; e.g. tab "news" with trace [a, b] restores "news
					// - b - 1".
					String topChildId = target + ACTIVITY_DELIMITER + childId + ACTIVITY_DELIMITER + (trace.size() - 1);
					childActivity = activityManager.getActivity(topChildId);
				}
			}
			
			// Child title
			setTitle(childActivity.getTitle());

			// Refresh the navigation layout
			refreshNavigationLayout(childId.length() > 0 ? childId : target);
			
			// Notify view that it should refresh itself
			if (childActivity instanceof NZChildFramework)
				((NZChildFramework) childActivity).refreshView();
			
			// Nav bar is hidden?
			if (childActivity instanceof NZNavBarHiddenListener)
				m_navbar.setVisibility(View.GONE);
			else
				m_navbar.setVisibility(View.VISIBLE);
			
			// Show the child view
			View view = childActivity.getWindow().getDecorView();
			m_frame.addView(view);
			
			// Set the current view id
			m_currentViewId = target;
			m_backPressedOnce = false;
		}
	}
	
	private void handleItemSelected(NZTabBarTabXmlMetadata tabmeta, int which)
	{
		String viewid = tabmeta.getTarget();
		Intent intent = new Intent();
		intent.putExtra(NZParentActivity.EXTRA_VIEWID, viewid);
		startChildActivity(tabmeta.getTarget(), intent);
	}
	
	private synchronized boolean popActivityToRootView(int resultCode, String target)
	{
		boolean success = false;
		
		// Are we currently pushing or popping a view?
		if ((!m_isPushingView) && (!m_isPoppingView))
		{
			// Set the pop flag
			m_isPoppingView = true;
			
			// Are we currently focused on the given view id?
			if (m_currentViewId == target)
			{
				String parentId = m_currentViewId;
				LocalActivityManager activityManager = getLocalActivityManager();
				
				// Check the navigation trace
				Stack<String> trace = m_activityTrace.get(parentId);
				int traceSize = trace.size();
				if (traceSize > 0)
				{
					// Destroy all the child activities
					String childActivityId = null;
					
					while (trace.size() > 0)
					{
						// Restore a child id
						childActivityId = parentId + ACTIVITY_DELIMITER + trace.pop() + ACTIVITY_DELIMITER + trace.size();
						
						// Destroy the activity
						Activity childActivity = activityManager.getActivity(childActivityId);
						
						if (childActivity instanceof NZChildDestroyListener)
						{
							// Do we allow the activity to be destroyed?
							if (!((NZChildDestroyListener) childActivity).shouldDestroy())
								continue;
						}
						activityManager.destroyActivity(childActivityId, true);
					}
					
					// Display the parent window
					String windowId = parentId;
					Activity windowActivity = activityManager.getActivity(windowId);
					
					// Initialize animations
					m_frame.setInAnimation(NZParentActivity.this, R.anim.child_pop_in);
					m_frame.setOutAnimation(NZParentActivity.this, R.anim.child_pop_out);
					m_frame.getOutAnimation().setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							// The flag blocks further pushes, pops and back handling until the out
							// animation ends.
							m_isPoppingView = true;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							m_isPoppingView = false;
							m_frame.requestLayout();
						}
					});
					
					// Child title
					setTitle(windowActivity.getTitle());
					
					// Refresh the navigation layout
					refreshNavigationLayout(windowId.length() > 0 ? windowId : parentId);
					
					// Should we notify the view about the result?
					if (windowActivity instanceof NZChildResultListener)
						((NZChildResultListener) windowActivity).resultReceived(resultCode, null);
				
					// Notify view that it should refresh itself
					if (windowActivity instanceof NZChildFramework)
						((NZChildFramework) windowActivity).refreshView();
					
					// Invoke the animation to exchange views
					View view = windowActivity.getWindow().getDecorView();
					// The new window goes in at index 1 and showNext animates to it; index 0 is
					// then removed so the switcher always holds exactly one child between
					// transitions.
					m_frame.addView(view, 1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
					m_frame.showNext();
					
					// Remove the previous view
					m_frame.removeViewAt(0);
					
					// Success
					success = true;
				}
				else
				{
					// Can't pop anything!
					success = false;
					m_isPoppingView = false;
				}
			}
			else
			{
				// Can't pop anything!
				success = false;
				m_isPoppingView = false;
			}
		}
		else
		{
			// Success (we do not want the back button to quit the application)
			success = true;
		}
		
		return success;
	}
	
	public void switchToTab(int index)
	{
		m_tabBarView.check(index);
	}
	
	public synchronized void pushActivityToNavigation(String id, Intent intent)
	{
		String parentId = m_currentViewId;
		String childId = (id != null ? id : "");
		String finalId = childId;
		LocalActivityManager activityManager = getLocalActivityManager();
		
		// Create a new intent if none is supplied
		if (intent == null)
			intent = new Intent();
		if (intent.getComponent() == null)
			intent.setComponent(new ComponentName(this, getActivityClass(childId)));
		
		// Keep track of the previous activity, we may want to pause it
		Activity previousActivity = getCurrentChildActivity();
		
		// Set the view id and create the child activity
		intent.putExtra(NZParentActivity.EXTRA_VIEWID, finalId);
		Stack<String> trace = m_activityTrace.get(parentId);
		int traceSize = trace.size();
		// The key uses the depth before the push, so the first pushed view of tab "news" with id
		// "x" becomes "news - x - 0"; pops rebuild the same key after trace.pop().
		childId = parentId + ACTIVITY_DELIMITER + finalId + ACTIVITY_DELIMITER + traceSize;
		// The id is pushed before the child starts so getCurrentChildActivity and the pop methods
		// see the same depth the key was built from.
		trace.push(finalId);
		activityManager.startActivity(childId, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		final Activity finalChildActivity = activityManager.getActivity(childId);
		
		// Is the current activity on top?
		if (trace.size() > 0)
		{
			// trace.lastElement() is finalId and traceSize was taken before the push, so this
			// rebuilds childId; the branch below therefore runs exactly when the child activity
			// was created.
			String expectedChildId = parentId + ACTIVITY_DELIMITER + trace.lastElement() + ACTIVITY_DELIMITER + traceSize;
			
			if ((expectedChildId.contentEquals(childId)) && (finalChildActivity != null))
			{
				// Pause the current activity
				if ((previousActivity != null) && (previousActivity instanceof NZChildPausedListener))
					((NZChildPausedListener) previousActivity).pauseView();
				final Activity finalPreviousActivity = previousActivity;
				
				// Invoke the animation to exchange views
				m_frame.setInAnimation(this, R.anim.child_push_in);
				m_frame.setOutAnimation(this, R.anim.child_push_out);
				m_frame.getOutAnimation().setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						// Set push flag
						m_isPushingView = true;
						
						// We might have to show or hide the navigation bar
						if ((!(finalChildActivity instanceof NZNavBarHiddenListener)) && (finalPreviousActivity instanceof NZNavBarHiddenListener))
						{
							m_navbar.setVisibility(View.VISIBLE);
						}
						else if (finalChildActivity instanceof NZNavBarHiddenListener)
						{
							m_navbar.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						m_isPushingView = false;
						m_frame.requestLayout();
						
						// Handle child title
						setTitle(finalChildActivity.getTitle());
						
						// Refresh the navigation layout
						refreshNavigationLayout(finalId.length() > 0 ? finalId : parentId);
					}
				});
				View view = finalChildActivity.getWindow().getDecorView();
				m_frame.addView(view, 1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
				m_frame.showNext();
				
				// Remove the previous view
				m_frame.removeViewAt(0);
				
				// Clear the back button flag so that the user has to push the back
				// button twice to get out
				m_backPressedOnce = false;
			}
		}
	}
	
	public boolean popActivityFromNavigation()
	{
		return popActivityFromNavigation(Activity.RESULT_CANCELED, null);
	}
	
	public synchronized boolean popActivityFromNavigation(final int resultCode, final Intent data)
	{
		return popActivityFromNavigation(resultCode, data, true);
	}
	
	public synchronized boolean popActivityFromNavigation(final int resultCode, final Intent data, boolean animated)
	{
		boolean success = false;
		
		// Get the two most relevant ids
		String parentId = m_currentViewId;
		LocalActivityManager activityManager = getLocalActivityManager();
		
		// Check the navigation trace
		Stack<String> trace = m_activityTrace.get(parentId);

		if (trace.size() > 0)
		{
			// Destroy the child activity
			String childActivityId = parentId + ACTIVITY_DELIMITER + trace.pop() + ACTIVITY_DELIMITER + trace.size();
			Activity childActivity = activityManager.getActivity(childActivityId);

			// Should we notify the destroy flag?
			if (childActivity instanceof NZChildDestroyListener)
			{
				if (!((NZChildDestroyListener) childActivity).shouldDestroy())
				{
					// Child activity is not finished
				}
				else
					activityManager.destroyActivity(childActivityId, true);
			}
			else
				activityManager.destroyActivity(childActivityId, true);
			
			// Display the parent window
			String windowId = parentId;
			String childId = parentId;

			if (trace.size() > 0)
			{
				childId = trace.lastElement();
				// The new top sits one below the current size, matching the depth it had when it
				// was pushed.
				windowId = parentId + ACTIVITY_DELIMITER + childId + ACTIVITY_DELIMITER + (trace.size() - 1);
			}
			final Activity windowActivity = activityManager.getActivity(windowId);
			
			// Should we animate the transition?
			if (animated)
			{
				// Initialize animations
				m_frame.setInAnimation(NZParentActivity.this, R.anim.child_pop_in);
				m_frame.setOutAnimation(NZParentActivity.this, R.anim.child_pop_out);
				m_frame.getOutAnimation().setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						m_isPoppingView = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						m_isPoppingView = false;
						m_frame.requestLayout();
					}
				});
			}
			else
			{
				// Without animations the transition is instantaneous, so the pop flag is cleared
				// right away.
				m_frame.setInAnimation(null);
				m_frame.setOutAnimation(null);
				m_isPoppingView = false;
			}
			
			// Child title
			setTitle(windowActivity.getTitle());
			
			// Refresh the navigation layout
			refreshNavigationLayout(childId.length() > 0 ? childId : parentId);
			
			// Should we notify the view about the result?
			if (windowActivity instanceof NZChildResultListener)
				((NZChildResultListener) windowActivity).resultReceived(resultCode, data);
		
			// Notify view that it should refresh itself
			if (windowActivity instanceof NZChildFramework)
				((NZChildFramework) windowActivity).refreshView();
			
			// Are we going to show the navigation bar?
			if (windowActivity instanceof NZNavBarHiddenListener)
				m_navbar.setVisibility(View.GONE);
			else
				m_navbar.setVisibility(View.VISIBLE);
			
			// Invoke the animation to exchange views
			View view = windowActivity.getWindow().getDecorView();
			m_frame.addView(view, 1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
			m_frame.showNext();
			
			// Remove the previous view
			m_frame.removeViewAt(0);
			
			// Success
			success = true;
		}
		
		return success;
	}
	
	public Activity getCurrentChildActivity()
	{
		LocalActivityManager activityManager = getLocalActivityManager();
		
		// Figure out the current activity
		String childId = m_currentViewId;
		
		// Do we have any pushed views?
		Stack<String> trace = m_activityTrace.get(m_currentViewId);
		// With no pushed views the tab's own root activity is returned; requires a current tab
		// with a trace entry.
		if (trace.size() > 0)
		{
			childId = m_currentViewId + ACTIVITY_DELIMITER + trace.lastElement() + ACTIVITY_DELIMITER + (trace.size() - 1);
		}
		
		return activityManager.getActivity(childId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Handle the keydown in the main view
		Activity activity = getCurrentChildActivity();
		if (!activity.onKeyDown(keyCode, event))
		{
			// Handle globals
			if ((keyCode == KeyEvent.KEYCODE_BACK) && ((m_isPushingView) || (m_isPoppingView) || (popActivityFromNavigation())))
			{
				// Back is consumed while a transition runs or when a view was popped
				result = true;
			}
			else if ((keyCode == KeyEvent.KEYCODE_BACK) && (!m_backPressedOnce))
			{
				m_backPressedOnce = true;
				Toast.makeText(this, R.string.back_press_message, Toast.LENGTH_SHORT).show();
				result = true;
			}
			else
				result = super.onKeyDown(keyCode, event);
		}
		else
			result = true;

		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Notify view that orientation has changed
		if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED)
		{
			Activity activity = getCurrentActivity();
			if (activity instanceof NZChildOrientationListener)
				((NZChildOrientationListener) activity).refreshOrientation(newConfig.orientation);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy()
	{
		// Remove all activities
		LocalActivityManager manager = getLocalActivityManager();
		// Child activities are destroyed before the shared data, download, cache and broadcast
		// services they may use are closed.
		manager.dispatchDestroy(true);

		// Finalize
		super.onDestroy();
		
		// Close all resources
		NZDataCenter.close();
		NZResourceDownloadManager.close();
		NZResourceCache.close();
		NZBroadcastCenter.close();
		
		// Clear the initializer instance
		NZInitializerActivity.clearInstance();
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		// Set the title and update the navigation title
		super.setTitle(title);
		// Reads back the stored title so the nav bar always matches the window title.
		m_navtitle.setText(getTitle());
	}
	
	private void refreshNavigationLayout(String viewid)
	{
		// Get the template data
		NZAppBuilder appbuilder = NZInitializerActivity.getBuilder();
		NZXmlMetadata metadata = appbuilder.getViewMetadata(viewid);
		String templateId = null;
		if (metadata != null)
			templateId = ((NZViewXmlMetadata) metadata).getTemplateId();
		final NZTemplateXmlMetadata templatemeta = (templateId != null ? (NZTemplateXmlMetadata) appbuilder.getTemplateMetadata(templateId) : null);
		
		// Refresh the template
		if (templatemeta != m_navbar.getTag())
		{
			// Start by setting the tag so that we don't do the same thing twice
			if (templatemeta != null)
			{
				m_navbar.setTag(templatemeta);
			
				// Update bar images and colors
				m_navbar.setBackgroundColor(templatemeta.getNavTint() != 0 ?
						templatemeta.getNavTint() : NAV_BG_COLOR);
				m_navtitle.setTextColor(templatemeta.getNavTextColor() != 0 ?
						templatemeta.getNavTextColor() : NAV_TEXT_COLOR);
				m_navtitle.setShadowLayer(3, 2, 2, templatemeta.getNavTextShadowColor() != 0 ?
						templatemeta.getNavTextShadowColor() : NAV_SHADOW_COLOR);
				
				// Fetch the navbar image
				final URL backgroundImage = templatemeta.getNavBgImage();
				if (backgroundImage != null)
				{
					// The navigation image should be updated
					try
					{
						// Attempt to get the image from the cache
						NZResourceCache cache = NZResourceCache.cache();
						ByteBuffer resource = cache.getResourceFromVolatileCache(backgroundImage);

						// Decode and apply the image
						Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
						applyNavImage(image, templatemeta.isNavBgRepeat(), templatemeta.getNavBgAlign());
						// The URL tag marks which image is wanted; late downloads compare against
						// it before touching the view.
						m_navimage.setTag(backgroundImage);
					}
					catch (Exception e)
					{
						// The wanted image, for the download's callbacks to compare against
						m_navimage.setTag(backgroundImage);
						
						// Start the file download
						NZResourceDownloadManager.manager().enqueueDownload(backgroundImage,
								new NZResourceDownloadListener()
						{
							@Override
							public void onDownloadFailure(final Exception ex)
							{
								// Clear the image if it is still the wanted one
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Another template may have been applied meanwhile; only
										// the still-wanted image is cleared or set.
										if (backgroundImage.equals(m_navimage.getTag()))
										{
											// Clear the navigation image
											m_navimage.getLayoutParams().height = 0;
											m_navimage.setImageBitmap(null);
											m_navimage.setImageDrawable(null);
											m_navimage.setTag(null);
										}
									}
								});
							}
							
							@Override
							public void onDownloadFinish(URL url, final ByteBuffer resource)
							{
								final Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit());
								// Apply the image if it is still the wanted one
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (backgroundImage.equals(m_navimage.getTag()))
										{
											// Set the following image
											applyNavImage(image, templatemeta.isNavBgRepeat(), templatemeta.getNavBgAlign());
											m_navimage.setTag(backgroundImage);
										}
									}
								});
							}
						});			
					}
				}
				else
				{
					// We received no image
					m_navimage.getLayoutParams().height = 0;
					m_navimage.setImageBitmap(null);
					m_navimage.setImageDrawable(null);
					m_navimage.setTag(null);
				}
			}
			else
			{
				// Clear the tag
				m_navbar.setTag(null);
				
				// Set default navigation colors
				m_navbar.setBackgroundColor(NAV_BG_COLOR);
				m_navtitle.setTextColor(NAV_TEXT_COLOR);
				m_navtitle.setShadowLayer(3, 2, 2, NAV_SHADOW_COLOR);
				
				// Remove any navigation image
				m_navimage.getLayoutParams().height = 0;
				m_navimage.setImageBitmap(null);
				m_navimage.setImageDrawable(null);
				m_navimage.setTag(null);
			}
		}
	}

	private void applyNavImage(Bitmap image, boolean repeat, NZTemplateXmlMetadata.NavImageAlign imgAlign)
	{
		Resources res = getResources();
		
		// Scale the image accordingly
		if (res.getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_MEDIUM)
		{
			float factor = res.getDisplayMetrics().density;
			int newWidth = (int) (image.getWidth() * factor);
			int newHeight = (int) (image.getHeight() * factor);
			image = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
		}
		
		// Update image layout
		m_navimage.getLayoutParams().height = image.getHeight();

		if (!repeat)
		{	
			// Set the standard image and update it's position
			m_navimage.setImageBitmap(image);
			switch (imgAlign)
			{
			case TopLeft:
			case Left:
			case BottomLeft:
				m_navimage.setScaleType(ImageView.ScaleType.FIT_START);
				break;
				
			case TopRight:
			case Right:
			case BottomRight:
				m_navimage.setScaleType(ImageView.ScaleType.FIT_END);
				break;
				
			default:
				m_navimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
			}
		}
		else
		{
			// Create the repeating bitmap drawable
			NZBitmapDrawable bitmapDrawable = new NZBitmapDrawable(res, image);
			// Repeating images tile horizontally only and stretch to fill the bar.
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
			
			// Set the image
			m_navimage.setScaleType(ImageView.ScaleType.FIT_XY);
			m_navimage.setImageBitmap(null);
			m_navimage.setImageDrawable(bitmapDrawable);
		}
	}
	
	public void setTabBarBadgeAtIndex(int which, String content, final boolean animate)
	{
		NZTabBarBadgeView badgeView = m_badgeViews.get(which);
		final int tabIndex = which;
		
		// Add to the relativelayout if needed
		if (badgeView == null)
		{
			// Add badge to layout
			badgeView = new NZTabBarBadgeView(this);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_overlay_view);
			badgeView.setVisibility(View.INVISIBLE);
			layout.addView(badgeView);
			
			// Associate with the specific tab index
			m_badgeViews.put(which, badgeView);
		}

		// Update the content
		badgeView.setText(content);
		final NZTabBarBadgeView finalBadgeView = badgeView;
		
		// Position the badge
		badgeView.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = m_tabBarView.getRectForTabAtIndex(tabIndex);
				int tabTop = m_tabBarView.getTop() + rect.top;
				int tabRight = m_tabBarView.getLeft() + rect.right;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finalBadgeView.getLayoutParams();
				// The badge is centred on the tab's top-right corner.
				params.topMargin = tabTop - finalBadgeView.getHeight() / 2;
				params.leftMargin = tabRight - finalBadgeView.getWidth() / 2;
				
				// Ensure that the badge is relayed out
				finalBadgeView.requestLayout();
				finalBadgeView.setVisibility(View.VISIBLE);
				
				// Should we animate the changes?
				if (animate)
				{
					// Present to user
					AnimationSet set = new AnimationSet(true);
					set.setFillAfter(true);
					set.setFillEnabled(true);
					set.setFillBefore(false);
					set.setInterpolator(new DecelerateInterpolator());

					// Create some bounce animations
					for (int i = 0; i < 2; ++i)
					{
						Animation animation = new TranslateAnimation(0, 0, 0, -10);
						animation.setDuration(150);
						animation.setStartOffset(i * 300);
						set.addAnimation(animation);

						animation = new TranslateAnimation(0, 0, 0, 10);
						animation.setDuration(150);
						animation.setStartOffset(i * 300 + 150);
						set.addAnimation(animation);
					}
					finalBadgeView.startAnimation(set);
				}
			}
		});
	}
	
	public void setTabBarBadgeForId(String tabId, String content, boolean animate)
	{
		int index = m_tabBarView.getIndexForTabWithId(tabId);
		// -1 means no tab with that id, in which case nothing happens.
		if (index != -1)
			setTabBarBadgeAtIndex(index, content, animate);
	}
	
	public void clearTabBarBadgeAtIndex(int which, final boolean animate)
	{
		NZTabBarBadgeView badgeView = m_badgeViews.get(which);
		
		// Check if we actually had a tab badge to clear
		if (badgeView != null)
		{
			final NZTabBarBadgeView finalBadgeView = badgeView;
			
			if (animate)
			{
				Animation animation = new AlphaAnimation(1f, 0f);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						// Ignore
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
						// Ignore repeat
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The text is only cleared after a fade; the instant path keeps the text
						// and just hides the badge.
						finalBadgeView.setText(null);
						finalBadgeView.setVisibility(View.INVISIBLE);
					}
				});
				badgeView.startAnimation(animation);
			}
			else
			{
				// The instant way
				badgeView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void clearTabBarBadgeForId(String tabId, boolean animate)
	{
		int index = m_tabBarView.getIndexForTabWithId(tabId);
		if (index != -1)
			clearTabBarBadgeAtIndex(index, animate);
	}
	
	/**
	 * Views without metadata or without a specialised class use NZChildActivity.
	 */
	public static Class<? extends Activity> getActivityClass(String viewid)
	{
		Class<? extends Activity> clazz = NZChildActivity.class;
		NZAppBuilder builder = NZInitializerActivity.getBuilder();
		NZXmlMetadata metadata = builder.getViewMetadata(viewid);
		if (metadata != null)
		{
			Class<? extends Activity> specializedClazz = ((NZViewXmlMetadata) metadata).getActivityClass();
			if (specializedClazz != null)
				clazz = specializedClazz;
		}
		return clazz;
	}
}
