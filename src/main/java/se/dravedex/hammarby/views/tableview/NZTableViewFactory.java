package se.dravedex.hammarby.views.tableview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.dravedex.core.templates.NZTemplateXmlMetadata;
import se.dravedex.core.templates.NZTemplateXmlMetadata.TableRowAccessory;
import se.dravedex.core.templates.NZTemplateXmlMetadata.TableStyle;
import se.dravedex.hammarby.R;

/**
 * Factory class for creating a table view, including creating a row.
 */
public class NZTableViewFactory {
	
	/**
	 * Chosen in the constructor: Row when the template names any row content field, Static
	 * otherwise; Column is only reached through setSource.
	 */
	public enum Source {
		Static,		/* Rows are populated from static list (from metadata) */
		Row,		/* Rows are populated from cursor result, each cursor item is one row */
		Column,		/* Rows are populated from cursor result, each column in the cursor item is one row */
	};
	
	public static final int BG_COLOR_NORMAL = 0xFFFFFFFF;
	public static final int BG_COLOR_SELECT = 0xFF555555;
	public static final int BORDER_COLOR = 0xFFAAAAAA;
	public static final int TEXT_COLOR_NORMAL = 0xFF000000;
	public static final int TEXT_COLOR_SELECT = 0xFFFFFFFF;
	/**
	 * A state set matches when the view has every state listed, so a pressed but disabled row does
	 * not get the selected look and falls to NormalState.
	 */
	public static final int SelectState[] = { android.R.attr.state_pressed, android.R.attr.state_enabled };
	/**
	 * Matches any view that is not pressed; as it comes second, it only applies when SelectState
	 * did not match.
	 */
	public static final int NormalState[] = { -android.R.attr.state_pressed };
	protected Context m_context;
	protected LayoutInflater m_inflater;
	protected NZTemplateXmlMetadata m_template;
	protected Drawable m_rowSelector;
	protected Source m_source;
	/**
	 * In dp; createRow scales it by display density, so 44 becomes 88 px at density 2.0.
	 */
	private static final float DEFAULT_TABLE_ROW_HEIGHT = 44;
	
	
	/**
	 * Individual row item lookup.
	 *
	 */
	public class ItemLookup {
		public View[] columns;
		public View progress;
		public ImageView image;
		public TextView content;
		public TextView subcontent;
	}
	
	
	/**
	 * Constructor of the class that initiates all settings based on the
	 * template reference
	 * 
	 * @param context	context to be used to init layout inflater etc
	 * @param template	template metadata for pre populate of variables
	 */
	public NZTableViewFactory( Context context, NZTemplateXmlMetadata template ) {
		
		// A null template is swapped for an empty one, so later calls never need a null check on
		// m_template.
		if ( template != null ) {
			m_template = template;
		} else {
			m_template = new NZTemplateXmlMetadata();
		}
		
		m_context = context;
		m_inflater = LayoutInflater.from( context );
		
		// Any non-empty row content, subcontent or image content template means rows come from a
		// cursor; all three null or empty gives Static.
		if ( (m_template.getTableRowContent() != null && m_template.getTableRowContent().length() > 0) ||
			 (m_template.getTableRowSubContent() != null && m_template.getTableRowSubContent().length() > 0)||
			 (m_template.getTableRowImageContent() != null && m_template.getTableRowImageContent().length() > 0) ) {

			m_source = Source.Row;

		} else {
			m_source = Source.Static;
		}
		
		// A fully transparent overlay, so only its corner radius matters when it is used as a
		// click selector.
		m_rowSelector = new PaintDrawable( Color.TRANSPARENT );
		
		if ( m_template.getTableStyle() == NZTemplateXmlMetadata.TableStyle.Edged ) {
			
			float cornerRadius = m_template.getTableRowCornerRadius();
			// Edged tables with no radius set fall back to 8. It is given unscaled, unlike the
			// density-scaled radii of the row backgrounds.
			if ( cornerRadius <= 0 ) {
				cornerRadius = 8;
			}
			
			((PaintDrawable)m_rowSelector).setCornerRadius( cornerRadius );
		}
		
	}

	/**
	 * Get current source type
	 * 
	 * @return			current source type
	 */
	public Source getSource() {
		return m_source;
	}
	
	
	/**
	 * Set current source type
	 * 
	 * @param source	new source type
	 */
	public void setSource( Source source ) {
		m_source = source;
	}
	
	
	/**
	 * Get top row drawable background object
	 * 
	 * @return drawable object
	 */
	public Drawable getTopRowBackground() {
		
		// Edged with a radius given: every row position gets the fully rounded single row look, so
		// the top, middle and bottom shapes below are only built when no radius is set.
		Drawable retval = null;
		
		// edged rows with a corner radius use the one row background
		if ( m_template.getTableRowCornerRadius() > 0 && m_template.getTableStyle() == TableStyle.Edged ) {
			retval = getOneRowBackground();
		} else {
			
			float density = m_context.getResources().getDisplayMetrics().density;
			int color0 = m_template.getTableRowBgColor();
			int color1 = m_template.getTableRowBgColorSel();
			
			// assign default colors based on table style
			if ( color0 == 0 ) {
				color0 = BG_COLOR_NORMAL;
			}
			if ( color1 == 0 ) {
				color1 = BG_COLOR_SELECT;
			}

			// create drawables
			Drawable drawable0 = null;
			Drawable drawable1 = null;
			
			// cells with rounded corners
			if ( m_template.getTableStyle() == TableStyle.Edged ) {
				
				float radius = 8 * density;
				// Radii go in pairs clockwise from the top left, so only the top two corners are
				// rounded, e.g. 16 px each at density 2.0.
				float outerRadii[] = { radius, radius, radius, radius, 0, 0, 0, 0 };
				float innerRadii[] = { radius, radius, radius, radius, 0, 0, 0, 0 };
				// The frame is one density unit thick on left, top and right but has no bottom
				// edge, so stacked rows share a single divider line.
				RectF border = new RectF( density, density, density, 0 );
				// shapedrawable that has darker border cource than the backgrounds to create gap effect
				ShapeDrawable shapeFrame = new ShapeDrawable( new RoundRectShape( outerRadii, border, innerRadii ) );
				shapeFrame.getPaint().setColor( BORDER_COLOR );
				
				ShapeDrawable shape0 = new ShapeDrawable( new RoundRectShape( outerRadii, null, null ) );
				shape0.getPaint().setColor( color0 );

				ShapeDrawable shape1 = new ShapeDrawable( new RoundRectShape( outerRadii, null, null ) );
				shape1.getPaint().setColor( color1 );
				
				// background + borderframe overlay
				drawable0 = new LayerDrawable( new Drawable[] { shape0, shapeFrame } );
				drawable1 = new LayerDrawable( new Drawable[] { shape1, shapeFrame } );
				
			// cells without rounding
			} else {
				
				ShapeDrawable shape0 = new ShapeDrawable( new RectShape() );
				shape0.getPaint().setColor( color0 );
				
				ShapeDrawable shape1 = new ShapeDrawable( new RectShape() );
				shape1.getPaint().setColor( color1 );

				drawable0 = shape0;
				drawable1 = shape1;
			}

			// create a selector drawable
			StateListDrawable stateListDrawable = new StateListDrawable();
		    // SelectState must be added first; StateListDrawable uses the first match, and
		    // NormalState would also match a row that is pressed but disabled.
		    stateListDrawable.addState( SelectState, drawable1 );
		    stateListDrawable.addState( NormalState, drawable0 );
		    
		    // return selector
		    retval = stateListDrawable;
		    
		}
		
		return retval;
	}
	
	
	/**
	 * Get middle row drawable background object
	 * 
	 * @return drawable object
	 */
	public Drawable getMiddleRowBackground() {

		Drawable retval = null;
		
		// edged rows with a corner radius use the one row background
		if ( m_template.getTableRowCornerRadius() > 0 && m_template.getTableStyle() == TableStyle.Edged ) {
			retval = getOneRowBackground();
		} else {
			
			float density = m_context.getResources().getDisplayMetrics().density;
			int color0 = m_template.getTableRowBgColor();
			int color1 = m_template.getTableRowBgColorSel();
			
			// assign default colors based on table style
			if ( color0 == 0 ) {
				color0 = BG_COLOR_NORMAL;
			}
			if ( color1 == 0 ) {
				color1 = BG_COLOR_SELECT;
			}

			// create drawables
			Drawable drawable0 = null;
			Drawable drawable1 = null;
			
			// cells with rounded corners
			if ( m_template.getTableStyle() == TableStyle.Edged ) {
				
				float radius = 8 * density;
				// All corners square; the radius above is not used in this branch.
				float radii[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
				// As with the top row, no bottom edge, so the next row's top edge forms the
				// divider.
				RectF border = new RectF( density, density, density, 0 );
				// shapedrawable that has darker border cource than the backgrounds to create gap effect
				ShapeDrawable shapeFrame = new ShapeDrawable( new RoundRectShape( radii, border, radii ) );
				shapeFrame.getPaint().setColor( BORDER_COLOR );
				
				ShapeDrawable shape0 = new ShapeDrawable( new RectShape() );
				shape0.getPaint().setColor( color0 );

				ShapeDrawable shape1 = new ShapeDrawable( new RectShape() );
				shape1.getPaint().setColor( color1 );
				
				// background + borderframe overlay
				drawable0 = new LayerDrawable( new Drawable[] { shape0, shapeFrame } );
				drawable1 = new LayerDrawable( new Drawable[] { shape1, shapeFrame } );
				
			// cells without rounding
			} else {
				
				ShapeDrawable shape0 = new ShapeDrawable( new RectShape() );
				shape0.getPaint().setColor( color0 );
				
				ShapeDrawable shape1 = new ShapeDrawable( new RectShape() );
				shape1.getPaint().setColor( color1 );

				drawable0 = shape0;
				drawable1 = shape1;
			}

			// create a selector drawable
			StateListDrawable stateListDrawable = new StateListDrawable();
		    stateListDrawable.addState( SelectState, drawable1 );
		    stateListDrawable.addState( NormalState, drawable0 );
		    
		    // return selector
		    retval = stateListDrawable;
		    
		}
		
		return retval;
	}

	
	/**
	 * Get bottom row drawable background object
	 * 
	 * @return drawable object
	 */
	public Drawable getBottomRowBackground() {

		Drawable retval = null;
		
		// edged rows with a corner radius use the one row background
		if ( m_template.getTableRowCornerRadius() > 0 && m_template.getTableStyle() == TableStyle.Edged ) {
			retval = getOneRowBackground();
		} else {
			
			float density = m_context.getResources().getDisplayMetrics().density;
			int color0 = m_template.getTableRowBgColor();
			int color1 = m_template.getTableRowBgColorSel();
			
			// assign default colors based on table style
			if ( color0 == 0 ) {
				color0 = BG_COLOR_NORMAL;
			}
			if ( color1 == 0 ) {
				color1 = BG_COLOR_SELECT;
			}

			// create drawables
			Drawable drawable0 = null;
			Drawable drawable1 = null;
			
			// cells with rounded corners
			if ( m_template.getTableStyle() == TableStyle.Edged ) {
				
				float radius = 8 * density;
				// Only the bottom two corners are rounded.
				float outerRadii[] = { 0, 0, 0, 0, radius, radius, radius, radius };
				float innerRadii[] = { 0, 0, 0, 0, radius, radius, radius, radius };
				// The last row closes the frame, so it has a bottom edge too.
				RectF border = new RectF( density, density, density, density );
				// shapedrawable that has darker border cource than the backgrounds to create gap effect
				ShapeDrawable shapeFrame = new ShapeDrawable( new RoundRectShape( outerRadii, border, innerRadii ) );
				shapeFrame.getPaint().setColor( BORDER_COLOR );
				
				ShapeDrawable shape0 = new ShapeDrawable( new RoundRectShape( outerRadii, null, null ) );
				shape0.getPaint().setColor( color0 );

				ShapeDrawable shape1 = new ShapeDrawable( new RoundRectShape( outerRadii, null, null ) );
				shape1.getPaint().setColor( color1 );
				
				// background + borderframe overlay
				drawable0 = new LayerDrawable( new Drawable[] { shape0, shapeFrame } );
				drawable1 = new LayerDrawable( new Drawable[] { shape1, shapeFrame } );
				
			// cells without rounding
			} else {
				
				ShapeDrawable shape0 = new ShapeDrawable( new RectShape() );
				shape0.getPaint().setColor( color0 );
				
				ShapeDrawable shape1 = new ShapeDrawable( new RectShape() );
				shape1.getPaint().setColor( color1 );

				drawable0 = shape0;
				drawable1 = shape1;
			}

			// create a selector drawable
			StateListDrawable stateListDrawable = new StateListDrawable();
		    stateListDrawable.addState( SelectState, drawable1 );
		    stateListDrawable.addState( NormalState, drawable0 );
		    
		    // return selector
		    retval = stateListDrawable;
		    
		}
		
		return retval;
	}

	/**
	 * Get one and only row (top+bottom) drawable background object
	 * 
	 * @return drawable object
	 */
	public Drawable getOneRowBackground() {
		
		// load density scaling and colors
		float densityScale = m_context.getResources().getDisplayMetrics().density;
		// Zero again means unset and gives the default color.
		int normalBgColor = m_template.getTableRowBgColor() == 0 ? BG_COLOR_NORMAL : m_template.getTableRowBgColor();
		int selectBgColor = m_template.getTableRowBgColorSel() == 0 ? BG_COLOR_SELECT : m_template.getTableRowBgColorSel();

		// create background and border items for different selection
		Drawable normalDrawable = null;
		Drawable selectDrawable = null;
		
		// table style is rounded with gap
		if ( m_template.getTableStyle() == TableStyle.Edged ) {
			
			// make a default adjustment if style is edged but no radius
			float cornerRadius = m_template.getTableRowCornerRadius();
			// A custom radius gives a 2 unit border; the default 8 radius gives 1 unit. Both are
			// scaled below, e.g. 2 becomes 4 px at density 2.0.
			int cornerBorder = 2;
			if ( cornerRadius <= 0 ) {
				cornerRadius = 8;
				cornerBorder = 1;
			}
			cornerRadius *= densityScale;
			// Compound assignment casts back to int, so fractional densities truncate: 1 * 1.5
			// gives 1.
			cornerBorder *= densityScale;
			
			// generate rounded radius fields
			float outerRadius[] = { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
			float innerRadius[] = { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		
			// create frame shape (that offset around the background)
			ShapeDrawable shapeFrame = new ShapeDrawable( new RoundRectShape( outerRadius, new RectF( densityScale, densityScale, densityScale, densityScale ), innerRadius ) );
			// the frame is only visible with the default one pixel border
			shapeFrame.getPaint().setColor( cornerBorder == (int) densityScale ? BORDER_COLOR : Color.TRANSPARENT );
			
			ShapeDrawable shape0 = new ShapeDrawable( new RoundRectShape( outerRadius, null, null ) );
			shape0.getPaint().setColor( normalBgColor  );

			ShapeDrawable shape1 = new ShapeDrawable( new RoundRectShape( outerRadius, null, null ) );
			shape1.getPaint().setColor( selectBgColor );

			// overlay frame over the background
			normalDrawable = new LayerDrawable( new Drawable[] { shape0, shapeFrame } );
			((LayerDrawable)normalDrawable).setLayerInset( 0, 0, cornerBorder, 0, cornerBorder );
			selectDrawable = new LayerDrawable( new Drawable[] { shape1, shapeFrame } );
			((LayerDrawable)selectDrawable).setLayerInset( 0, 0, cornerBorder, 0, cornerBorder );
			
		// table style is normal without spacing
		} else {
			
			ShapeDrawable shape0 = new ShapeDrawable( new RectShape() );
			shape0.getPaint().setColor( normalBgColor );
			
			ShapeDrawable shape1 = new ShapeDrawable( new RectShape() );
			shape1.getPaint().setColor( selectBgColor );

			normalDrawable = shape0;
			selectDrawable = shape1;
		}

		// add cell normal and selected state to a state list drawable and return the result (clickable cell selector)
		StateListDrawable stateListDrawable = new StateListDrawable();
	    stateListDrawable.addState( SelectState, selectDrawable );
	    stateListDrawable.addState( NormalState, normalDrawable );
	    
	    return stateListDrawable;
		
	}
	

	/**
	 * Get default drawable used for click selector overlay
	 * 
	 * @return background drawable
	 */
	public Drawable getRowSelector() {
		
		// return drawable
		return m_rowSelector;
	}
	
	
	/**
	 * Creates a new table view row with the customization applied
	 * 
	 * @return newly created row
	 */
	public View createRow() {
		
		// load density scaling
		float densityScale = m_context.getResources().getDisplayMetrics().density;
		// load the table row blueprint
		View newView = m_inflater.inflate( R.layout.tableview_row, null );
		
		// extract fields we want to customize
		ImageView image = (ImageView) newView.findViewById( R.id.image_content );
		float imageWidth = m_template.getTableRowImageWidth();
		float imageHeight = m_template.getTableRowImageHeight();
		float maxImgWidth = m_template.getTableRowImgMaxWidth();
		float maxImgHeight = m_template.getTableRowImgMaxHeight();
		
		ViewGroup.LayoutParams imgParams = image.getLayoutParams();
		// Only if both a width and a height are set is the image stretched to that exact size;
		// otherwise the max sizes are used as the fixed size, and a max of zero gives a zero sized
		// image.
		if ( imageWidth > 0 && imageHeight > 0 ) {
		
			image.setScaleType( ImageView.ScaleType.FIT_XY );
			imgParams.width = (int) ( imageWidth * densityScale );
			imgParams.height = (int) ( imageHeight * densityScale );
				
		// assign max dimensions
		} else {
			
			imgParams.width = (int) ( maxImgWidth * densityScale );
			imgParams.height = (int) ( maxImgHeight * densityScale );
		}

		TextView content = (TextView) newView.findViewById( R.id.content );
		// Text colors follow the same pressed and enabled rules as the backgrounds; zero again
		// means unset.
		content.setTextColor( new ColorStateList( new int[][] { SelectState, NormalState },
				new int[] { m_template.getTableRowTextColorSel() == 0 ? TEXT_COLOR_SELECT : m_template.getTableRowTextColorSel(),
							m_template.getTableRowTextColor() == 0 ? TEXT_COLOR_NORMAL : m_template.getTableRowTextColor() } ) );
		
		TextView subcontent = (TextView) newView.findViewById( R.id.sub_content );
		subcontent.setTextColor( new ColorStateList( new int[][] { SelectState, NormalState },
				new int[] { m_template.getTableRowSubColorSel() == 0 ? TEXT_COLOR_SELECT : m_template.getTableRowSubColorSel(),
							m_template.getTableRowSubColor() == 0 ? TEXT_COLOR_NORMAL : m_template.getTableRowSubColor() } ) );
		
		float cellHeight = m_template.getTableRowHeight();
		if ( cellHeight <= 0 ) {
			cellHeight = DEFAULT_TABLE_ROW_HEIGHT;
		}
		
		View layout = newView.findViewById( R.id.content_container );
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = (int) ( cellHeight * densityScale );
		
		if ( m_template.getTableRowAccessory() == TableRowAccessory.Arrow ) {
			newView.findViewById( R.id.image_accessory ).setVisibility( View.VISIBLE );
		}
		
		// set items initial lookup
		ItemLookup items = new ItemLookup();
		items.image = image;
		items.content = content;
		items.subcontent = subcontent;
		items.progress = newView.findViewById( R.id.image_progress );
		// getView reads this tag back when a row is reused, so it must be set on every view
		// createRow returns.
		newView.setTag( items );
		
		return newView;
	}
}
