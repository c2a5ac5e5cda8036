/*
 * Draws a wrapped drawable masked to the outline of a Shape. On the first draw with a non-empty
 * size, the drawable is rendered into a cached bitmap, the shape is rendered into a second bitmap,
 * and the two are combined with DST_IN. Later draws just copy the cache onto the canvas until a
 * bounds change discards it.
 */
package se.dravedex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class NZClippedDrawable extends ShapeDrawable {
	private Bitmap m_bitmap;
	/**
	 * Rendered only into the cache; its own bounds are reset to the cache size each time the cache
	 * is built.
	 */
	private Drawable m_drawable;
	
	public NZClippedDrawable(Shape s, Drawable drawable) {
		super(s);
		
		m_drawable = drawable;
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		
		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;
		
		if (width > 0 && height > 0) {
			// The cache is built only here and cleared by onBoundsChange, so it is rebuilt at the
			// new size after every bounds change.
			if (m_bitmap == null) {
				m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				
				Canvas bitmapCanvas = new Canvas(m_bitmap);
				Drawable drawable = m_drawable;

				drawable.setDither(true);
				drawable.setFilterBitmap(true);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(bitmapCanvas);
				
				// Keep only the parts of the drawable covered by the shape
				Paint maskedPaint = new Paint();				
				maskedPaint.setDither(true);
				maskedPaint.setAntiAlias(true);
				maskedPaint.setColor(Color.BLACK);
				// DST_IN keeps the drawable's pixels only where the shape bitmap has alpha,
				// scaling theirs by it; transparent shape pixels erase the drawable.
				maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				
				Bitmap shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas shapeCanvas = new Canvas(shapeBitmap);
				// The shape draws at the bounds' position; the bitmap starts at their corner
				shapeCanvas.translate(-bounds.left, -bounds.top);
				
				// With bounds (10,20)-(110,70) both bitmaps are 100x50, and the translate moves
				// the shape's corner from (10,20) to (0,0).
				super.draw(shapeCanvas);
				
				bitmapCanvas.drawBitmap(shapeBitmap, 0, 0, maskedPaint);
			}
		}

		if (m_bitmap != null) {
			// Placed back at the bounds' corner; with zero width or height no cache exists, so
			// nothing is drawn.
			canvas.drawBitmap(m_bitmap, bounds.left, bounds.top, null);
		}
	}
	
	private void clearBitmap() {
		if (m_bitmap != null) {
			// The field is nulled after recycling so draw never uses a recycled bitmap and builds
			// a new one instead.
			m_bitmap.recycle();
			m_bitmap = null;
		}
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		clearBitmap();
	}
}
