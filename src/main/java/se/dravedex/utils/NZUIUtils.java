/*
 * Converts colour strings to Android colour ints, also accepting an alpha-last #RRGGBBAA form.
 */
package se.dravedex.utils;

import android.graphics.Color;

public class NZUIUtils {

	public static int convertNZStringColortoColor(String colorString) {
		int color = 0;

		try {
			// Only nine-character strings are reordered, e.g. #11223344 becomes #44112233.
			if (colorString.length() == 9) {
				// Convert from #RRGGBBAA to #AARRGGBB
				StringBuffer colorBuffer = new StringBuffer();

				colorBuffer.append("#");
				colorBuffer.append(colorString.substring(7, 9));
				colorBuffer.append(colorString.substring(1, 7));

				colorString = colorBuffer.toString();
			}
			
			color = Color.parseColor(colorString);
		}
		catch( Exception e) {
			
		}

		// Stays 0 when the string is null or unparseable.
		return color;
	}

}
