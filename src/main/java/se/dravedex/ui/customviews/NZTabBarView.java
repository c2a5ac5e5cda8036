/*
 * Builds a horizontal radio-group tab bar from tab-bar metadata. Initialization inflates one radio
 * button per tab, up to five, and gives each button an id equal to its index. It colours each
 * label from metadata or defaults, and makes selected and normal icons by tinting the cached icon
 * with a gradient over a drop shadow. Checking a button passes that tab's metadata and index to
 * the listener, so button ids double as list indexes. The static DENSITY set by the constructor is
 * shared by every instance and gives drawCustomIcon its shadow offset.
 */
package se.dravedex.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.tabbar.NZTabBarTabListener;
import se.dravedex.hammarby.tabbar.NZTabBarTabXmlMetadata;
import se.dravedex.hammarby.tabbar.NZTabBarXmlMetadata;

public class NZTabBarView extends RadioGroup {
	
	public static final float BGRD_RADIUS = 4;
	public static final float BGRD_COLOR_NORMAL = 0x00000000; 
	public static final float BGRD_COLOR_SELECT = 0x33FFFFFF;
	
	public static final int TEXT_COLOR_NORMAL = 0xFFFFFFFF;
	public static final int TEXT_COLOR_SELECT = 0xFFFFFFFF;
	
	public static final int ICON_COLOR_NORMAL_TOP = 0xFF6A6A6A;
	public static final int ICON_COLOR_NORMAL_BOT = 0xFF8C8C8C;
	
	public static final int ICON_COLOR_SELECT_TOP = 0xFF298AE2;
	public static final int ICON_COLOR_SELECT_BOT = 0xFF8BB9ED;
		
	/**
	 * Density of the most recently constructed view, static so the static drawCustomIcon can read
	 * it.
	 */
	public static float DENSITY;
	
	private NZTabBarTabListener m_listener;
	
	/**
	 * Metadata from the last non-null initialization, indexed by button id.
	 */
	private List<NZTabBarTabXmlMetadata> m_tabmetadata;
	
	private Context m_context; 

	public NZTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		
		this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the id given to the button during initialization, which equals its
				// position in m_tabmetadata, so it works directly as the list index.
				if(m_listener!=null) 
					m_listener.onTabItemSelected(m_tabmetadata.get(checkedId), checkedId);
				
			}
		});
		
		DENSITY = this.getResources().getDisplayMetrics().density;
		
		this.m_context = context;
	}
	
	
	/**
	 * Retrieves the tab bar item frame for the given index
	 * @param index Tab bar item index
	 * @return The frame
	 */
	public Rect getRectForTabAtIndex(int index){
		// Uses the child's layout positions, so the frame is in this group's coordinates and has
		// meaning only after layout.
		View v = this.getChildAt(index);
		return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}
	
	/**
	 * Retrieves the index for the tab bar item specified by the given id 
	 * @param tabId Target id of the tab
	 * @return The tab index, or -1 if no tab matches
	 */
	public int getIndexForTabWithId(String tabId) {
		NZTabBarTabXmlMetadata t;
		int retval = -1;
		
		// Linear scan where the first tab whose target equals tabId wins if targets repeat.
		for(int i=0;i<this.m_tabmetadata.size();i++) {
			t = this.m_tabmetadata.get(i);	
			if(t.getTarget().equals(tabId)){
				retval = i;
				break;
			}
		}
		
		return retval;	
	}
	
	/**
	 * Returns the current tab bar selection listener
	 */
	public NZTabBarTabListener getTabBarTabListener(){
		return this.m_listener;
	}

	/**
	 * Sets the current tab bar selection listener
	 */
	public void setTabBarTabListener(NZTabBarTabListener listener){
		this.m_listener = listener;
	}
	
	public void initializeFromXmlMetaDataAndCache(NZTabBarXmlMetadata tabbarmeta, NZResourceCache cache) {
		// Clearing old buttons makes the new ones start at child index 0, in step with idx.
		this.removeAllViews();
		
		if(tabbarmeta!=null){
			this.setBackgroundColor(tabbarmeta.getTabBarTint());
			
			// STATE_SELECTED matches checked and enabled buttons, while the empty STATE_NORMAL
			// matches any state. Because a state list takes the first match, the empty set must be
			// added last.
			final int[] STATE_SELECTED = { android.R.attr.state_checked, android.R.attr.state_enabled };
			final int[] STATE_NORMAL = new int[] { };
			
			Resources res = this.getResources();
			LayoutInflater inflater = (LayoutInflater)this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			this.m_tabmetadata = tabbarmeta.getTabXmlMetadataGroup();
			
			int idx=0;
			
			// At most five tabs are shown
			for(NZTabBarTabXmlMetadata tabmeta : this.m_tabmetadata) {
				// Attaching to this group appends the inflated button as the last child, which is
				// why getChildAt(idx) finds it; the cast expects the layout's root to be a
				// RadioButton.
				inflater.inflate(R.layout.menu_item, this, true);
				
				RadioButton rb = (RadioButton) this.getChildAt(idx);
				// This id links checked-change events back to the metadata list.
				rb.setId(idx);
				rb.setText(tabmeta.getTitle());
				
				// A metadata colour of 0 counts as unset and takes the default.
				rb.setTextColor(
						new ColorStateList(
								new int[][] { STATE_SELECTED, STATE_NORMAL }, 
								new int[] { 
										tabmeta.getTextColorSelected() == 0? TEXT_COLOR_SELECT : tabmeta.getTextColorSelected(), 
										tabmeta.getTextColor()   == 0? TEXT_COLOR_NORMAL : tabmeta.getTextColor() 
								}));

				// Icons
				try {
					// Any failure from here on, such as a missing cache entry or undecodable data,
					// is caught below and leaves the button without an icon.
					byte[] data = cache.getResource(tabmeta.getIconURL()).array();
					
					// Gets the original image
					Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Marked at 160 dpi so the BitmapDrawables built from it scale it up by the
					// screen's density.
					src.setDensity(DisplayMetrics.DENSITY_MEDIUM);
					
					// Creates color combinations based on metadata
					int ctsel = (tabmeta.getIconColorTopSelected() == 0)? ICON_COLOR_SELECT_TOP : tabmeta.getIconColorTopSelected();
					int cbsel = (tabmeta.getIconColorBottomSelected() == 0)? ICON_COLOR_SELECT_BOT : tabmeta.getIconColorBottomSelected();
					int ctnor = (tabmeta.getIconColorTop() == 0)? ICON_COLOR_NORMAL_TOP : tabmeta.getIconColorTop();
					int cbnor = (tabmeta.getIconColorBottom() == 0)? ICON_COLOR_NORMAL_BOT : tabmeta.getIconColorBottom();									
					// Arguments go bottom colour first, then top, matching drawCustomIcon's
					// signature.
					Bitmap bmpHighlighted = this.drawCustomIcon(src, cbsel, ctsel, tabmeta.getShadowColorSelected());
					Bitmap bmpNormal = this.drawCustomIcon(src, cbnor, ctnor, tabmeta.getShadowColor());
									
					StateListDrawable icon = new StateListDrawable();
					icon.addState(STATE_SELECTED, new BitmapDrawable(res, bmpHighlighted));
					icon.addState(STATE_NORMAL, new BitmapDrawable(res, bmpNormal));
					
					// The state-dependent icon sits above the label.
					rb.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				}				
				catch(Exception e) {
					e.printStackTrace();
				}
				
				idx++;
				// Stops after the fifth button.
				if(idx==5) break;
			}
						
			
		}
		else {
			// With no metadata the bar is hidden, and its old buttons are already removed.
			this.setVisibility(View.GONE);
		}
	}
	
	public static Bitmap drawCustomIcon(Bitmap src, int bottomcolor, int topcolor, int shadowcolor) {
		// Creates the colored image
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		out.setDensity(DisplayMetrics.DENSITY_MEDIUM);					
		Canvas c = new Canvas(out);
		c.drawBitmap(src, 0, 0, null);
		
		Paint p = new Paint();
		p.setDither(true);
		p.setAntiAlias(true);
		// SRC_IN keeps paint only where existing pixels are opaque, so the gradient takes the
		// icon's shape and alpha.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	
		// Overlays gradient (top and bottom colors)					
		LinearGradient l = new LinearGradient(0, 0, 0, src.getHeight(), topcolor, bottomcolor, Shader.TileMode.CLAMP);
		p.setShader(l);
		c.drawRect(0, 0, src.getWidth(), src.getHeight(), p);
		
		// Creates the shadow
		Bitmap shadow = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		shadow.setDensity(DisplayMetrics.DENSITY_MEDIUM);
		c.setBitmap(shadow);
		// The source is drawn DENSITY pixels lower, for example 2 px at density 2.0, as the base
		// for the shadow.
		c.drawBitmap(src, 0, DENSITY, null);
		
		p.setShader(null);
		// The paint still uses SRC_IN, so the flat shadow colour fills only the shifted icon
		// shape.
		p.setColor(shadowcolor);
		// The shadow copy sits DENSITY pixels down, so it peeks out one dp below the colored icon
		// drawn on top.
		c.drawRect(0, DENSITY, src.getWidth(), src.getHeight(), p);
		
		// Joins the colored image with the shadow
		c.drawBitmap(out, 0, 0, null);			
		// Once composed, the coloured layer is freed; src is left untouched, so it can be passed
		// to a second call.
		out.recycle();
		
		// The returned bitmap holds the coloured icon over its offset shadow.
		return shadow;
	}

}
