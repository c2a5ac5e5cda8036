/*
 * Draws a bitmap drawable that, when horizontal tiling is REPEAT, paints its own repeating pattern
 * with one tile centred across the width, and otherwise falls back to BitmapDrawable's normal
 * drawing.
 */
package se.dravedex.ui.customviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class NZBitmapDrawable extends BitmapDrawable {

	public NZBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
	
	public void draw(Canvas canvas) {
		if(this.getTileModeX()==Shader.TileMode.REPEAT) 
			this.drawCustomTiled(canvas);
		else
			super.draw(canvas);
	}
	
	private void drawCustomTiled(Canvas canvas) {
		Bitmap bmp = this.getBitmap();
		
		if(bmp!=null) {
			Rect r = this.getBounds();
			int width = r.right - r.left;
			
			Matrix m = new Matrix();
			// Centres one tile horizontally using integer division: bounds 320 wide and a bitmap
			// 100 wide give an offset of 110.
			m.postTranslate((width-bmp.getWidth())/2, 0);
			
			BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			shader.setLocalMatrix(m);
			
			Paint paint = new Paint();
			paint.setShader(shader);
			
			// Fills from the canvas origin at the bitmap's intrinsic height, ignoring the bounds'
			// top and height.
			canvas.drawRect(0, 0, width, this.getIntrinsicHeight(), paint);
		}
	}
}
