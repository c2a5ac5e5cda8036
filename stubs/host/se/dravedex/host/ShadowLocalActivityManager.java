// Host stand-in: Robolectric (the host here) can't start an ActivityGroup's children through the
// real LocalActivityManager, which goes through ActivityThread.startActivityNow; this shadow
// starts each child with Robolectric's activity controller instead.
package se.dravedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Children are started up to resumed but never made visible: the group adds each child's decor
 * view to its own layout. As in the real single-activity mode, the child started last is the
 * current one and the one before it is paused.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private Activity m_parent;
	private final Map<String, ActivityController<? extends Activity>> m_children = new LinkedHashMap<>();
	private final List<Activity> m_paused = new ArrayList<>();
	private String m_currentId;

	/**
	 * singleMode is ignored: children always run as in single mode.
	 */
	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		m_parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// A reused id always restarts the child; the real manager keeps a child whose new intent
		// equals the old one, unless FLAG_ACTIVITY_CLEAR_TOP is set.
		if (m_children.containsKey(id)) {
			destroyActivity(id, true);
		}
		Activity current = getCurrentActivity();
		if (current != null && !m_paused.contains(current)) {
			m_children.get(m_currentId).pause();
			m_paused.add(current);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
		shadowOf(controller.get()).setParent(m_parent);
		m_children.put(id, controller);
		setCurrent(id);
		controller.create().start().postCreate(null).resume();
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = m_children.get(id);
		return controller != null ? controller.get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(m_currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return m_currentId;
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> controller = m_children.remove(id);
		if (controller == null) {
			return null;
		}
		Activity activity = controller.get();
		if (finish) {
			activity.finish();
		}
		if (!m_paused.remove(activity)) {
			controller.pause();
		}
		controller.stop().destroy();
		if (id.equals(m_currentId)) {
			String last = null;
			for (String key : m_children.keySet()) {
				last = key;
			}
			setCurrent(last);
		}
		return activity.getWindow();
	}

	/**
	 * Children's saved state is neither restored here nor saved below, unlike the real manager.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		Activity current = getCurrentActivity();
		if (current != null && m_paused.remove(current)) {
			m_children.get(m_currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		Activity current = getCurrentActivity();
		if (current != null && !m_paused.contains(current)) {
			m_children.get(m_currentId).pause();
			m_paused.add(current);
		}
	}

	/**
	 * Children are not stopped with the group, unlike the real manager.
	 */
	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (String id : new ArrayList<>(m_children.keySet())) {
			destroyActivity(id, finishing);
		}
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}

	private void setCurrent(String id) {
		m_currentId = id;
		if (m_parent instanceof ActivityGroup) {
			shadowOf((ActivityGroup) m_parent).setCurrentActivity(getActivity(id));
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
