/*
 * Draws a horizontal row of white dots, one per page up to the maximum, with the current page's
 * dot opaque and the rest half-transparent. Margins, spacing and radius are held in dp and
 * multiplied by the screen density in both onMeasure and onDraw, so the measured size and the
 * drawing stay in step.
 */
package se.dravedex.hammarby.modules.hammarby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HFPageIndicator extends View
{
	private int m_currentIndex = 0;
	private int m_max = 15;
	private int m_distance = 15;
	private int m_radius = 3;
	
	private int m_marginLeft = 20;
	private int m_marginRight = 20;
	private int m_marginTop = 5;
	private int m_marginBottom = 5;

	public HFPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Margins come from unprefixed layout attributes (null namespace); when an attribute is
		// absent, the default given here is used.
		m_marginLeft = attrs.getAttributeIntValue(null, "marginLeft", 20);
		m_marginRight = attrs.getAttributeIntValue(null, "marginRight", 20);
		m_marginTop = attrs.getAttributeIntValue(null, "marginTop", 5);
		m_marginBottom = attrs.getAttributeIntValue(null, "marginBottom", 5);
	}
	
	public void setMax(int max)
	{
		this.m_max = max;
		// the width depends on the number of dots
		requestLayout();
		invalidate();
	}
	
	public void setCurrent(int curr)
	{
		this.m_currentIndex = curr;
		invalidate();
	}
	
	public void setDistance(int distance)
	{
		this.m_distance = distance;
		invalidate();
	}
	
	public void setRadius(int radius)
	{
		this.m_radius = radius;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		float density = getResources().getDisplayMetrics().density;
		float radius = m_radius * density;
		// Each dot is drawn at (radius, radius) on a canvas shifted right by the spacing after
		// every dot. For example, the defaults at density 2 give 6-pixel radius dots whose centres
		// are 30 pixels apart.
		canvas.translate(m_marginLeft * density, m_marginTop * density);
		for (int cnt = 0; cnt < m_max; cnt++)
		{
			// An index outside 0 to max-1 leaves every dot dimmed.
			if (cnt == m_currentIndex)
			{
				paint.setAlpha(255);
			}
			else
			{
				paint.setAlpha(127);
			}
			canvas.drawCircle(radius, radius, radius, paint);
			canvas.translate(m_distance * density, 0);
		}	
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final float density = getResources().getDisplayMetrics().density; 
		int height = (int) ((m_radius * 2 + m_marginTop + m_marginBottom) * density);
		// With the defaults the view is 3·2+5+5 = 16 dp high and 20 + 15·15 + 20 = 265 dp wide.
		int width = (int) ((m_marginLeft + m_distance * m_max + m_marginRight) * density);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		setMeasuredDimension(heightSpec, widthSpec);
		setMeasuredDimension(widthSpec, heightSpec);
		// This last call sets the final measured size: with EXACTLY specs, View's default
		// measuring takes the computed sizes as given.
		super.onMeasure(widthSpec, heightSpec);
	}
	

}
