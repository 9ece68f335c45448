/*
 * Builds a Typeface from a font file packaged in the app's assets, using the given context's asset
 * manager.
 */
package app.attr;

import android.content.Context;
import android.graphics.Typeface;

public abstract class FontLoader {

	// fontPathAndName is the font file's path among the app's assets, such as "fonts/Name.ttf".
	public static Typeface load(Context context, String fontPathAndName) {
		return Typeface.createFromAsset(context.getAssets(), fontPathAndName);
	}
}
