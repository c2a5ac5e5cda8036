/*
 * A bold white 14 dp label on the badge background image, laid out for a RelativeLayout with
 * wrap-content width and a fixed height.
 */
package se.dravedex.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.dravedex.hammarby.R;

public class NZTabBarBadgeView extends TextView {

	public NZTabBarBadgeView(Context context) {
		super(context);
		
		float density = context.getResources().getDisplayMetrics().density;

		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		this.setTypeface(Typeface.DEFAULT_BOLD);
		this.setTextColor(Color.WHITE);
		this.setBackgroundResource(R.drawable.badge_bgimage);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(31.0f * density)); 
		this.setLayoutParams(params);	
	}
}
