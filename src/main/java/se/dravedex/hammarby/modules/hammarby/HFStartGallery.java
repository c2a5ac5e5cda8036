package se.dravedex.hammarby.modules.hammarby;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The start screen's galleries; the match gallery's arrow buttons move it one item at a time.
 */
public class HFStartGallery extends Gallery {

	public HFStartGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Past the last item nothing happens; the gallery never wraps to the first.
	 */
	public void showNext() {
		int next = getSelectedItemPosition() + 1;
		if (next < getCount()) {
			setSelection(next, true);
		}
	}

	/**
	 * Before the first item nothing happens; the gallery never wraps to the last.
	 */
	public void showPrevious() {
		int previous = getSelectedItemPosition() - 1;
		if (previous >= 0) {
			setSelection(previous, true);
		}
	}
}
