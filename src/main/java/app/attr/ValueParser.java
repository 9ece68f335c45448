/*
 * Static helpers that read attribute text into typed values; the number and dimension readers
 * return the caller's fallback instead of throwing, while the list readers split on commas and let
 * bad input throw.
 */
package app.attr;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads attribute strings as numbers, booleans, sizes, colours and lists. Null or unreadable text
 * gives the fallback the caller passes.
 */
public abstract class ValueParser {

	public static int parseInt(String value, int fallback) {
		try {
			// A null value also gives the fallback, because Integer.parseInt throws
			// NumberFormatException for it.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	// Only "true" and "false", ignoring case, are read; anything else gives the fallback.
	public static boolean parseBoolean(String value, boolean fallback) {
		if ("true".equalsIgnoreCase(value))
			return true;
		else if ("false".equalsIgnoreCase(value))
			return false;
		return fallback;
	}

	public static float parseFloat(String value, float fallback) {
		// Float.parseFloat throws NullPointerException for null, hence the second catch.
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException | NullPointerException e) {
			return fallback;
		}
	}

	// Converts density-independent pixels to pixels with the system display density.
	public static float dpToPx(float dp) {
		// Uses the system resources' density, so 8dp at density 2.0 gives 16.0 pixels.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	// Reads "12dp", "14sp", "10px" or a plain number of pixels, and returns pixels.
	public static float parseDimension(String value, float fallback) {
		if (value == null)
			return fallback;
		int unit = TypedValue.COMPLEX_UNIT_PX;
		if (value.endsWith("dp"))
			unit = TypedValue.COMPLEX_UNIT_DIP;
		else if (value.endsWith("sp"))
			unit = TypedValue.COMPLEX_UNIT_SP;
		// All three suffixes are two characters long, so one cut removes any of them: "12dp"
		// becomes "12", which is then scaled as dp.
		if (value.endsWith("dp") || value.endsWith("sp") || value.endsWith("px"))
			value = value.substring(0, value.length() - 2);

		// NaN marks unreadable text, so "abcdp", or the text "NaN" itself, gives the fallback.
		float number = parseFloat(value, Float.NaN);
		if (Float.isNaN(number))
			return fallback;
		// Pixels are returned unchanged, dp is scaled by density and sp by the scaled font
		// density.
		return TypedValue.applyDimension(unit, number, Resources.getSystem().getDisplayMetrics());
	}

	// A comma-separated list of colours, each in a form Color.parseColor reads.
	public static int[] parseColors(String value) {
		String[] colorStr = value.split(",");
		int[] colors = new int[colorStr.length];
		for (int index = 0; index < colorStr.length; index++)
			colors[index] = Color.parseColor(colorStr[index].trim());
		return colors;
	}

	// A comma-separated list; each item is a String.
	public static CharSequence[] parseItems(String value) {
		// String.split drops trailing empty items, so "a,b," gives two items; items are not
		// trimmed.
		return value.split(",");
	}
}
