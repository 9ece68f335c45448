/*
 * Converts string attribute values from a layout description into Android framework constants,
 * objects and view settings. Most methods are independent keyword lookups that compare
 * case-insensitively against a fixed set and fall back to a default when nothing matches. Several
 * accept pipe-separated lists and OR the matching flags together. A few act on views directly:
 * they pick layout params by the parent's type name, load an image into an ImageView with Glide,
 * mark table columns, set a menu item's show-as-action, and build an ExoPlayer from an
 * AttributeMap. The class holds no fields and every method is static, so calls share no state and
 * need no particular order.
 */
package app.attr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.InputType;
import android.text.Layout;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.AttributeMap;

import com.zallato.activities.DynamicActivity;
import com.zallato.appstream.vivlos.debugStaging.R;
import com.zallato.core.AppStreamApp;
import com.zallato.modules.AppGlide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class AttributeParser {
	
	// Parse Path
	public static Path parsePath(String value) {
		// Input is semicolon-separated points, each written as "x,y". For example "0,0;10,5;10,20"
		// gives moveTo(0,0), then lineTo(10,5) and lineTo(10,20).
		Path path = new Path();
		
		// value must be non-null, because split is called on it directly. An empty string yields a
		// single empty entry, which the two-part check below skips, so the result is an empty
		// Path.
		String[] pointArr = value.split(";");
		
		for (int index = 0; index < pointArr.length; index++) {
			String[] pointStr = pointArr[index].split(",");
			
			// Entries that do not split into exactly two parts are skipped, but index still
			// advances. If the first entry is skipped, no moveTo is issued, and the first kept
			// point is joined by lineTo, which starts from (0,0) when no moveTo came before.
			if(pointStr.length == 2) {
				// Float.parseFloat throws NumberFormatException on a non-numeric part. Nothing
				// here catches it, so one bad coordinate aborts the whole path for the caller.
				float x = Float.parseFloat(pointStr[0]);
				float y = Float.parseFloat(pointStr[1]);
				
				if (index == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
		}
		
		return path;
	}
	
	//Parse rect values
	public static int[] parseRectValues(String value) {
		// The result always has length four. Unless the input has exactly four comma-separated
		// parts, all four entries stay 0. Each part is rounded to the nearest int, so
		// "1.4,2.6,3,4" gives {1, 3, 3, 4}.
		int[] values = new int[4];
		String[] rectStr = value.split(",");
		
		if (value != null && rectStr.length == 4) {
			// 0 is the fallback argument passed to ValueParser for a part it cannot parse, so that
			// slot becomes Math.round(0) = 0.
			values[0] = Math.round(ValueParser.parseFloat(rectStr[0], 0));
			values[1] = Math.round(ValueParser.parseFloat(rectStr[1], 0));
			values[2] = Math.round(ValueParser.parseFloat(rectStr[2], 0));
			values[3] = Math.round(ValueParser.parseFloat(rectStr[3], 0));
		}
		
		return values;
	}
	
	// Parse orientation
	public static int parseOrientation(String value) {
		// VERTICAL is returned for null and for any word other than the two keywords.
		int orientation = LinearLayout.VERTICAL;
		
		if (value != null) {
			if (value.equalsIgnoreCase("vertical"))
				orientation = LinearLayout.VERTICAL;
			else if (value.equalsIgnoreCase("horizontal"))
				orientation = LinearLayout.HORIZONTAL;
		}

		return orientation;
	}
	
	// Parse text direction
	public static int parseTextDirection(String value) {
		// null, "inherit" and unrecognised keywords all fall through to TEXT_DIRECTION_INHERIT. A
		// recognised keyword returns at once instead of updating the local.
		int textDirection = View.TEXT_DIRECTION_INHERIT;
		
		if(value != null) {
			if(!value.equalsIgnoreCase("inherit")) {
				if(value.equalsIgnoreCase("first_strong"))
					return View.TEXT_DIRECTION_FIRST_STRONG;
				else if(value.equalsIgnoreCase("any_rtl"))
					return View.TEXT_DIRECTION_ANY_RTL;
				else if(value.equalsIgnoreCase("ltr"))
					return View.TEXT_DIRECTION_LTR;
				else if(value.equalsIgnoreCase("rtl"))
					return View.TEXT_DIRECTION_RTL;
				else if(value.equalsIgnoreCase("locale"))
					return View.TEXT_DIRECTION_LOCALE;
				else if(value.equalsIgnoreCase("first_strong_ltr"))
					return View.TEXT_DIRECTION_FIRST_STRONG_LTR;
				else if(value.equalsIgnoreCase("first_strong"))
					return View.TEXT_DIRECTION_FIRST_STRONG;
				else if(value.equalsIgnoreCase("first_strong_rtl"))
					return View.TEXT_DIRECTION_FIRST_STRONG_RTL;
			}
		}
		
		return textDirection;
	}
	
	// Parse text alignment
	public static int parseTextAlignment(String value) {
		// null, "inherit" and unknown keywords give TEXT_ALIGNMENT_INHERIT.
		int textAlignment = View.TEXT_ALIGNMENT_INHERIT;
		
		if(value != null) {
			if(!value.equalsIgnoreCase("inherit")) {
				// A recognised keyword returns directly, so the local default is reached only when
				// no branch matches.
				if(value.equalsIgnoreCase("gravity"))
					return View.TEXT_ALIGNMENT_GRAVITY;
				else if(value.equalsIgnoreCase("text_start"))
					return View.TEXT_ALIGNMENT_TEXT_START;
				else if(value.equalsIgnoreCase("text_end"))
					return View.TEXT_ALIGNMENT_TEXT_END;
				else if(value.equalsIgnoreCase("center"))
					return View.TEXT_ALIGNMENT_CENTER;
				else if(value.equalsIgnoreCase("view_start"))
					return View.TEXT_ALIGNMENT_VIEW_START;
				else if(value.equalsIgnoreCase("view_end"))
					return View.TEXT_ALIGNMENT_VIEW_END;
			}
		}
		
		return textAlignment;
	}
	
	// Parse gravity
	public static int parseGravity(String value) {
		// CENTER is the result only when no token is recognised. value must be non-null, because
		// contains is called on it. Tokens are not trimmed, so "left | top" yields "left " and "
		// top", which match nothing.
		int gravity = Gravity.CENTER;
		String[] gravityStr = new String[1];
		gravityStr[0] = value;
		
		// Without a pipe the single-element array built above is used as it is, so one keyword and
		// a list go through the same loop.
		if(value.contains("|"))
			gravityStr = value.split("\\|");

		for (int index = 0; index < gravityStr.length; index++) {
			// combineGravity makes the first token replace the CENTER default and ORs later tokens
			// in. "left|bottom" gives LEFT at index 0 and then LEFT|BOTTOM. If the first token is
			// unknown, the default survives, so "foo|top" gives CENTER|TOP.
			if(gravityStr[index].equalsIgnoreCase("center"))
				gravity = combineGravity(index, gravity, Gravity.CENTER);
			else if(gravityStr[index].equalsIgnoreCase("center_horizontal"))
				gravity = combineGravity(index, gravity, Gravity.CENTER_HORIZONTAL);
			else if(gravityStr[index].equalsIgnoreCase("center_vertical"))
				gravity = combineGravity(index, gravity, Gravity.CENTER_VERTICAL);
			else if(gravityStr[index].equalsIgnoreCase("left"))
				gravity = combineGravity(index, gravity, Gravity.LEFT);
			else if(gravityStr[index].equalsIgnoreCase("right"))
				gravity = combineGravity(index, gravity, Gravity.RIGHT);
			else if(gravityStr[index].equalsIgnoreCase("top"))
				gravity = combineGravity(index, gravity, Gravity.TOP);
			else if(gravityStr[index].equalsIgnoreCase("bottom"))
				gravity = combineGravity(index, gravity, Gravity.BOTTOM);
			else if(gravityStr[index].equalsIgnoreCase("center_vertical") || gravityStr[index].equalsIgnoreCase("center_vertical"))
				gravity = combineGravity(index, gravity, Gravity.LEFT);
			else if(gravityStr[index].equalsIgnoreCase("start"))
				gravity = combineGravity(index, gravity, Gravity.START);
			else if(gravityStr[index].equalsIgnoreCase("end"))
				gravity = combineGravity(index, gravity, Gravity.END);
			else if(gravityStr[index].equalsIgnoreCase("fill_horizontal"))
				gravity = combineGravity(index, gravity, Gravity.FILL_HORIZONTAL);
			else if(gravityStr[index].equalsIgnoreCase("fill_vertical"))
				gravity = combineGravity(index, gravity, Gravity.FILL_VERTICAL);
			else if(gravityStr[index].equalsIgnoreCase("clip_horizontal"))
				gravity = combineGravity(index, gravity, Gravity.CLIP_HORIZONTAL);
			else if(gravityStr[index].equalsIgnoreCase("clip_vertical"))
				gravity = combineGravity(index, gravity, Gravity.CLIP_VERTICAL);
		}
		
		return gravity;
	}
	
	// Parse tab gravity
	public static int parseTabGravity(String value) {
		// value must be non-null. Only the exact keyword, ignoring case, gives GRAVITY_CENTER;
		// everything else gives GRAVITY_FILL.
		int tabGravity = TabLayout.GRAVITY_FILL;
		
		if (value.equalsIgnoreCase("GRAVITY_CENTER"))
			tabGravity = TabLayout.GRAVITY_CENTER;
		
		return tabGravity;
	}

	// Create layout params
	public static ViewGroup.LayoutParams createLayoutParams(String parentStr, int width, int height, AttributeMap attrs) {
		// LinearLayout params are the fallback for any parent name not listed below. parentStr
		// must be non-null. ConstraintLayout, FrameLayout and RelativeLayout get only width and
		// height. Only the LinearLayout, TableLayout and TableRow branches read layout_gravity,
		// and only LinearLayout reads a weight.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		
		if (parentStr.equalsIgnoreCase("ConstraintLayout")) {
			params = new ConstraintLayout.LayoutParams(width, height);
			
		} else if (parentStr.equalsIgnoreCase("LinearLayout")) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			
			// The key check keeps the params' own default gravity when the attribute is absent.
			// Without it, parseGravity would impose its CENTER default, and it also needs a
			// non-null string.
			if (attrs.getAttributes().containsKey("layout_gravity"))
				layoutParams.gravity = parseGravity(attrs.getAttribute("layout_gravity"));
			
			// The key here is "layoutWeight", not "layout_weight". 1 is the fallback argument
			// passed to ValueParser when the attribute is present but cannot be parsed.
			if (attrs.getAttributes().containsKey("layoutWeight"))
				layoutParams.weight = ValueParser.parseFloat(attrs.getAttribute("layoutWeight"), 1);
			
			params = layoutParams;
		
		} else if (parentStr.equalsIgnoreCase("FrameLayout")) {
			params = new FrameLayout.LayoutParams(width, height);
			
		} else if (parentStr.equalsIgnoreCase("RelativeLayout")) {
			params = new RelativeLayout.LayoutParams(width, height);
			
		} else if (parentStr.equalsIgnoreCase("TableLayout")) {
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(width, height);
			if (attrs.getAttributes().containsKey("layout_gravity"))
				layoutParams.gravity = parseGravity(attrs.getAttribute("layout_gravity"));
			params = layoutParams;
			
		} else if (parentStr.equalsIgnoreCase("TableRow")) {
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width, height);
			if (attrs.getAttributes().containsKey("layout_gravity"))
				layoutParams.gravity = parseGravity(attrs.getAttribute("layout_gravity"));
			params = layoutParams;
		}
		
		return params;
	}
	
	// Combine gravity
	private static int combineGravity(int index, int gravity, int value) {
		// At index 0 the new value replaces the running gravity, which drops parseGravity's CENTER
		// default. At later indices it is ORed in. For example, index 0 with TOP gives TOP, and
		// index 1 with LEFT then gives TOP|LEFT.
		int combinedGravity = value;
		
		if(index != 0)
			combinedGravity = gravity | value;
		
		return combinedGravity;
	}
	
	// Parse tab mode
	public static int parseTabMode(String value) {
		// value must be non-null. Only "MODE_FIXED" gives MODE_FIXED; everything else gives
		// MODE_SCROLLABLE.
		int tabMode = TabLayout.MODE_SCROLLABLE;
		
		if (value.equalsIgnoreCase("MODE_FIXED"))
			tabMode = TabLayout.MODE_FIXED;
		
		return tabMode;
	}
	
	// Parse input type
	public static int parseInputType(String value) {
		// 0 is returned for null and for a string with no recognised token. Each recognised token
		// ORs in its class bits plus its variation or flag bits. "text|textCapWords" gives
		// TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS. Bits from every token are ORed, whatever
		// input class they belong to.
		int inputType = 0;
		String[] inputTypeStr;
		
		if(value == null) {
			return inputType;
		
		} else {
			if(value.contains("|")) {
				inputTypeStr = value.split("\\|");
			
			} else {
				inputTypeStr = new String[1];
				inputTypeStr[0] = value;
			}

			for (int index = 0; index < inputTypeStr.length; index++) {
				// "none" resets the accumulated value at its position. Tokens before it are
				// discarded and tokens after it still add, so "text|none|phone" gives
				// TYPE_CLASS_PHONE.
				if(inputTypeStr[index].equalsIgnoreCase("none"))
					inputType = 0;
				
				else if(inputTypeStr[index].equalsIgnoreCase("date"))
					inputType |= InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
		
				else if(inputTypeStr[index].equalsIgnoreCase("datetime"))
					inputType |= InputType.TYPE_CLASS_DATETIME;
	
				else if(inputTypeStr[index].equalsIgnoreCase("none"))
					inputType = 0;
				
				else if(inputTypeStr[index].equalsIgnoreCase("number"))
					inputType |= InputType.TYPE_CLASS_NUMBER;
				
				else if(inputTypeStr[index].equalsIgnoreCase("numberDecimal"))
					inputType |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
				
				else if(inputTypeStr[index].equalsIgnoreCase("numberPassword"))
					inputType |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

				else if(inputTypeStr[index].equalsIgnoreCase("numberSigned"))
					inputType |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
					
				else if(inputTypeStr[index].equalsIgnoreCase("phone"))
					inputType |= InputType.TYPE_CLASS_PHONE;
					
				else if(inputTypeStr[index].equalsIgnoreCase("text"))
					inputType |= InputType.TYPE_CLASS_TEXT;
				
				else if(inputTypeStr[index].equalsIgnoreCase("textAutoComplete"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
			
				else if(inputTypeStr[index].equalsIgnoreCase("textAutoCorrect"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
				
				else if(inputTypeStr[index].equalsIgnoreCase("textCapCharacters"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				
				else if(inputTypeStr[index].equalsIgnoreCase("textCapSentences"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				
				else if(inputTypeStr[index].equalsIgnoreCase("textCapWords"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				
				else if(inputTypeStr[index].equalsIgnoreCase("textEmailAddress"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				
				else if(inputTypeStr[index].equalsIgnoreCase("textEmailSubject"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT;
					
				else if(inputTypeStr[index].equalsIgnoreCase("textFilter"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER;
					
				else if(inputTypeStr[index].equalsIgnoreCase("textAutoCorrect"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
					
				else if(inputTypeStr[index].equalsIgnoreCase("textImeMultiLine"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;

				else if(inputTypeStr[index].equalsIgnoreCase("textLongMessage"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE;

				else if(inputTypeStr[index].equalsIgnoreCase("textMultiLine"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

				else if(inputTypeStr[index].equalsIgnoreCase("textNoSuggestions"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

				else if(inputTypeStr[index].equalsIgnoreCase("textPassword"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

				else if(inputTypeStr[index].equalsIgnoreCase("textPersonName"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;

				else if(inputTypeStr[index].equalsIgnoreCase("textPhonetic"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC;

				else if(inputTypeStr[index].equalsIgnoreCase("textPostalAddress"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;

				else if(inputTypeStr[index].equalsIgnoreCase("textShortMessage"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;

				else if(inputTypeStr[index].equalsIgnoreCase("textUri"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;

				else if(inputTypeStr[index].equalsIgnoreCase("textVisiblePassword"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

				else if(inputTypeStr[index].equalsIgnoreCase("textWebEditText"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;

				else if(inputTypeStr[index].equalsIgnoreCase("textWebEmailAddress"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;

				else if(inputTypeStr[index].equalsIgnoreCase("textWebPassword"))
					inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
	
				else if(inputTypeStr[index].equalsIgnoreCase("time"))
					inputType |= InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;

			}
		}
		
		return inputType;
	}
	
	// Parse date value
	public static long parseDate(String value) {
		// The GregorianCalendar starts at the current instant. Any field that is not supplied, and
		// the time of day, come from now, so the result is not midnight of the given day.
		Calendar c = new GregorianCalendar();
		
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based. One is added here so that the fallback matches the
		// one-based month read from the input.
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		
		// value must be non-null. The expected order is "month,day,year", for example "3,15,..."
		// for the fifteenth of March. Any other number of parts leaves the calendar at the current
		// instant.
		String[] dateValue = value.split(",");
		
		if(dateValue != null && dateValue.length == 3) {
			// The current field value is the fallback argument for each part, so a part that
			// cannot be parsed keeps today's month, day or year.
			month = ValueParser.parseInt(dateValue[0], month);
			day = ValueParser.parseInt(dateValue[1], day);
			year = ValueParser.parseInt(dateValue[2], year);
			
			// GregorianCalendar is lenient by default, so out-of-range values roll over instead of
			// failing. Day 31 in a 30-day month becomes the first of the next month, and month 13
			// becomes January of the next year.
			c.set(Calendar.DAY_OF_MONTH, day);
			// The one-based input month goes back to Calendar's zero-based index, so month 3
			// becomes index 2.
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.YEAR, year);
		}
		
		return c.getTimeInMillis();
	}
	
	// Parse blend mode
	public static PorterDuff.Mode parseBlendMode(String value) {
		// value must be non-null. MULTIPLY is both the default for unknown names and the result of
		// the first branch.
		PorterDuff.Mode blendMode = PorterDuff.Mode.MULTIPLY;

		if(value.equalsIgnoreCase("MULTIPLY"))
			blendMode = PorterDuff.Mode.MULTIPLY;
		else if(value.equalsIgnoreCase("CLEAR"))
			blendMode = PorterDuff.Mode.CLEAR;
		else if(value.equalsIgnoreCase("DARKEN"))
			blendMode = PorterDuff.Mode.DARKEN;
		else if(value.equalsIgnoreCase("DST"))
			blendMode = PorterDuff.Mode.DST;
		else if(value.equalsIgnoreCase("DST_ATOP"))
			blendMode = PorterDuff.Mode.DST_ATOP;
		else if(value.equalsIgnoreCase("DST_IN"))
			blendMode = PorterDuff.Mode.DST_IN;
		else if(value.equalsIgnoreCase("DST_OUT"))
			blendMode = PorterDuff.Mode.DST_OUT;
		else if(value.equalsIgnoreCase("DST_OVER"))
			blendMode = PorterDuff.Mode.DST_OVER;
		else if(value.equalsIgnoreCase("LIGHTEN"))
			blendMode = PorterDuff.Mode.LIGHTEN;
		else if(value.equalsIgnoreCase("OVERLAY"))
			blendMode = PorterDuff.Mode.OVERLAY;
		else if(value.equalsIgnoreCase("SCREEN"))
			blendMode = PorterDuff.Mode.SCREEN;
		else if(value.equalsIgnoreCase("SRC"))
			blendMode = PorterDuff.Mode.SRC;
		else if(value.equalsIgnoreCase("SRC_ATOP"))
			blendMode = PorterDuff.Mode.SRC_ATOP;
		else if(value.equalsIgnoreCase("SRC_IN"))
			blendMode = PorterDuff.Mode.SRC_IN;
		else if(value.equalsIgnoreCase("SRC_OUT"))
			blendMode = PorterDuff.Mode.SRC_OUT;
		else if(value.equalsIgnoreCase("SRC_OVER"))
			blendMode = PorterDuff.Mode.SRC_OVER;
		else if(value.equalsIgnoreCase("XOR"))
			blendMode = PorterDuff.Mode.XOR;
		
		return blendMode;
	}
	
	// Parse text style
	public static int parseTextStyle(String value) {
		// NORMAL is returned for null and for unknown words.
		int textStyle = Typeface.NORMAL;
		
		if(value != null) {
			if(value.equalsIgnoreCase("normal"))
				textStyle = Typeface.NORMAL;
			else if(value.equalsIgnoreCase("bold"))
				textStyle = Typeface.BOLD;
			else if(value.equalsIgnoreCase("italic"))
				textStyle = Typeface.ITALIC;
			else if(value.equalsIgnoreCase("bold_italic"))
				textStyle = Typeface.BOLD_ITALIC;
		}
		
		return textStyle;
	}
	
	// Parse justification mode
	public static int parseJustificationMode(String value) {
		// JUSTIFICATION_MODE_NONE is returned for null and for any word other than "inter_word".
		int justificationMode = Layout.JUSTIFICATION_MODE_NONE;
		
		if(value != null) {
			if(value.equalsIgnoreCase("none"))
				justificationMode = Layout.JUSTIFICATION_MODE_NONE;
			else if(value.equalsIgnoreCase("inter_word"))
				justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD;
		}
		
		return justificationMode;
	}
	
	// Parse layout size
	public static int parseLayoutSize(String value) {
		// value must be non-null. A bare number is parsed first, with -1 as the fallback argument,
		// and is used unchanged, which LayoutParams treat as pixels. The two keywords and the "dp"
		// suffix then override that first result.
		int layoutSize = ValueParser.parseInt(value, -1);
		
		if(value.equalsIgnoreCase("match_parent"))
			layoutSize = ViewGroup.LayoutParams.MATCH_PARENT;
		else if(value.equalsIgnoreCase("wrap_content"))
			layoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
		else if(value.endsWith("dp")) {
			// The two-character "dp" suffix is stripped, so "16dp" becomes "16". It is parsed with
			// 0 as the fallback argument and passed to dpToPx. The int cast then truncates toward
			// zero, so a result of 42.75 becomes 42.
			value = value.substring(0, value.length() - 2);
			layoutSize =  (int) (ValueParser.dpToPx(ValueParser.parseFloat(value, 0f)));
		}
		
		return layoutSize;
	}
	
	// Parse layout direction
	public static int parseLayoutDirection(String value) {
		// LAYOUT_DIRECTION_LTR is returned for null and for unknown words.
		int layoutDirection = View.LAYOUT_DIRECTION_LTR;

		if(value != null) {
			if(value.equalsIgnoreCase("ltr"))
				layoutDirection = View.LAYOUT_DIRECTION_LTR;
			else if(value.equalsIgnoreCase("rtl"))
				layoutDirection = View.LAYOUT_DIRECTION_RTL;
			else if(value.equalsIgnoreCase("locale"))
				layoutDirection = View.LAYOUT_DIRECTION_LOCALE;
			else if(value.equalsIgnoreCase("inherit"))
				layoutDirection = View.LAYOUT_DIRECTION_INHERIT;
		}

		return layoutDirection;
	}
	
	// Parse view layer type
	public static int parseLayerType(String value) {
		// LAYER_TYPE_NONE is returned for null and for unknown words.
		int layerType = View.LAYER_TYPE_NONE;

		if(value != null) {

			if(value.equalsIgnoreCase("none"))
				layerType = View.LAYER_TYPE_NONE;
			else if(value.equalsIgnoreCase("software"))
				layerType = View.LAYER_TYPE_SOFTWARE;
			else if(value.equalsIgnoreCase("hardware"))
				layerType = View.LAYER_TYPE_HARDWARE;
		}

		return layerType;
	}
	
	// Parse image view scale type
	public static ImageView.ScaleType parseScaleType(String value) {
		// MATRIX is returned for null and for unknown words, as well as for "matrix" itself.
		ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;

		if(value != null) {

			if(value.equalsIgnoreCase("matrix"))
				scaleType = ImageView.ScaleType.MATRIX;
			else if(value.equalsIgnoreCase("fit_xy"))
				scaleType = ImageView.ScaleType.FIT_XY;
			else if(value.equalsIgnoreCase("fit_start"))
				scaleType = ImageView.ScaleType.FIT_START;
			else if(value.equalsIgnoreCase("fit_center"))
				scaleType = ImageView.ScaleType.FIT_CENTER;
			else if(value.equalsIgnoreCase("fit_end"))
				scaleType = ImageView.ScaleType.FIT_END;
			else if(value.equalsIgnoreCase("center"))
				scaleType = ImageView.ScaleType.CENTER;
			else if(value.equalsIgnoreCase("center_crop"))
				scaleType = ImageView.ScaleType.CENTER_CROP;
			else if(value.equalsIgnoreCase("center_inside"))
				scaleType = ImageView.ScaleType.CENTER_INSIDE;
		}

		return scaleType;
	}
	
	// Load image from url
	public static void loadImage(Context context, String url, ImageView imageView) {
		// url must be non-null. A path starting with "/" is made absolute by prefixing the base
		// URL that getAppUrl returns. Other strings are handed to Glide unchanged.
		if(url.startsWith("/"))
			url = AppStreamApp.getAppUrl() + url;
		
		// Any tag the caller put on the view is removed while the request is built and attached by
		// into(). It is then put back at the end of this method, so the caller's tag is set again
		// once the request is attached.
		Object oldTag = imageView.getTag();
		
		if(oldTag != null)
			imageView.setTag(null);
		
		// The placeholder shows until the image arrives and then cross-fades. Memory caching stays
		// on, and the disk cache keeps every variant.
		AppGlide.with(context).load(url).placeholder(R.drawable.noimg).autoClone().transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).skipMemoryCache(false).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				// Returning false means the listener does not consume the event, so Glide carries
				// on with its normal failure handling.
				return false;
			}

			@Override 
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
				// Returning false lets Glide place the loaded drawable into the ImageView itself.
				return false;
			}
		}).into(imageView);
		
		if(oldTag != null)
			imageView.setTag(oldTag);
	}
	
	// Parse break strategy
	public static int parseBreakStrategy(String value) {
		// Only these three keywords are mapped. Any other value, or null, gives
		// BREAK_STRATEGY_SIMPLE, the same as "simple".
		int breakStrategy = Layout.BREAK_STRATEGY_SIMPLE;
		
		if(value != null) {
			if(value.equalsIgnoreCase("simple"))
				breakStrategy = Layout.BREAK_STRATEGY_SIMPLE;
			else if(value.equalsIgnoreCase("high_quality"))
				breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY;
			else if(value.equalsIgnoreCase("balanced"))
				breakStrategy = Layout.BREAK_STRATEGY_BALANCED;
		}
		
		return breakStrategy;
	}

	// Parse auto link
	public static int parseAutoLink(String value) {
		// 0, meaning no links, is returned for null and for a string with no recognised token.
		// Recognised tokens OR their Linkify masks, so "web|email" gives WEB_URLS |
		// EMAIL_ADDRESSES.
		int autoLink = 0;
		
		if(value != null) {
			String[] autoLinkMask = new String[1];
			
			if(value.contains("|"))
				autoLinkMask = value.split("\\|");
			else
				autoLinkMask[0] = value;
			
			for (int index = 0; index < autoLinkMask.length; index++) {
				// "none" clears what earlier tokens added, but later tokens still count, so
				// "phone|none|map" gives MAP_ADDRESSES. "all" returns Linkify.ALL at once, and any
				// tokens after it are ignored.
				if(autoLinkMask[index].equalsIgnoreCase("none"))
					autoLink = 0;
				else if(autoLinkMask[index].equalsIgnoreCase("all"))
					return Linkify.ALL;
				else if(autoLinkMask[index].equalsIgnoreCase("web"))
					autoLink |= Linkify.WEB_URLS;
				else if(autoLinkMask[index].equalsIgnoreCase("email"))
					autoLink |= Linkify.EMAIL_ADDRESSES;
				else if(autoLinkMask[index].equalsIgnoreCase("phone"))
					autoLink |= Linkify.PHONE_NUMBERS;
				else if(autoLinkMask[index].equalsIgnoreCase("map"))
					autoLink |= Linkify.MAP_ADDRESSES;
			}
		}
		
		return autoLink;
	}
	
	// Parse ad size
	public static com.google.android.gms.ads.AdSize parseAdSize(String value) {
		// value must be non-null. SMART_BANNER is returned for "SMART_BANNER" and for any
		// unrecognised name.
		com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
		
		if(!value.equalsIgnoreCase("SMART_BANNER")) {
			if(value.equalsIgnoreCase("BANNER"))
				adSize = com.google.android.gms.ads.AdSize.BANNER;
			else if(value.equalsIgnoreCase("FLUID"))
				adSize = com.google.android.gms.ads.AdSize.FLUID;
			else if(value.equalsIgnoreCase("FULL_BANNER"))
				adSize = com.google.android.gms.ads.AdSize.FULL_BANNER;
			else if(value.equalsIgnoreCase("LARGE_BANNER"))
				adSize = com.google.android.gms.ads.AdSize.LARGE_BANNER;
			else if(value.equalsIgnoreCase("LEADERBOARD"))
				adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
			else if(value.equalsIgnoreCase("MEDIUM_RECTANGLE") || value.equalsIgnoreCase("MEDIUM_RECTANGLE"))
				adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
			else if(value.equalsIgnoreCase("SEARCH"))
				adSize = com.google.android.gms.ads.AdSize.SEARCH;
			else if(value.equalsIgnoreCase("WIDE_SKYSCRAPER"))
				adSize = com.google.android.gms.ads.AdSize.WIDE_SKYSCRAPER;
			else if(value.equalsIgnoreCase("zzup"))
				adSize = com.google.android.gms.ads.AdSize.zzup;
		}
		
		return adSize;
	}
	
	// Parse typeface
	public static Typeface parseTypeface(String value) {
		// DEFAULT is returned for null and for unknown names. The other results are the
		// framework's static Typeface instances.
		Typeface typeface = Typeface.DEFAULT;
		
		if(value != null) {
			if(value.equalsIgnoreCase("default"))
				typeface = Typeface.DEFAULT;
			else if(value.equalsIgnoreCase("default_bold"))
				typeface = Typeface.DEFAULT_BOLD;
			else if(value.equalsIgnoreCase("sans_serif"))
				typeface = Typeface.SANS_SERIF;
			else if(value.equalsIgnoreCase("serif"))
				typeface = Typeface.SERIF;
			else if(value.equalsIgnoreCase("monospace"))
				typeface = Typeface.MONOSPACE;
		}
		
		return typeface;
	}
	
	// Parse ListView choice mode
	public static int parseChoiceMode(String value) {
		
		// CHOICE_MODE_NONE is returned for null and for unknown words.
		int choiceMode = ListView.CHOICE_MODE_NONE;
		
		if(value != null) {
			if(value.equalsIgnoreCase("none"))
				choiceMode = ListView.CHOICE_MODE_NONE;
			else if(value.equalsIgnoreCase("singleChoice"))
				choiceMode = ListView.CHOICE_MODE_SINGLE;
			else if(value.equalsIgnoreCase("multipleChoice"))
				choiceMode = ListView.CHOICE_MODE_MULTIPLE;
			else if(value.equalsIgnoreCase("multipleChoiceModal"))
				choiceMode = ListView.CHOICE_MODE_MULTIPLE_MODAL;
		}
		
		return choiceMode;
	}
	
	// Parse persistent drawing cache
	public static int parsePersistentDrawingCache(String value) {
		// PERSISTENT_NO_CACHE is returned for null and for unknown words.
		int persistentDrawingCache = ViewGroup.PERSISTENT_NO_CACHE;

		if(value != null) {
			if(value.equalsIgnoreCase("none"))
				persistentDrawingCache = ViewGroup.PERSISTENT_NO_CACHE;
			else if(value.equalsIgnoreCase("animation"))
				persistentDrawingCache = ViewGroup.PERSISTENT_ANIMATION_CACHE;
			else if(value.equalsIgnoreCase("scrolling"))
				persistentDrawingCache = ViewGroup.PERSISTENT_SCROLLING_CACHE;
			else if(value.equalsIgnoreCase("all"))
				persistentDrawingCache = ViewGroup.PERSISTENT_ALL_CACHES;
		}

		return persistentDrawingCache;
	}
	
	// Parse grid stretch mode
	public static int parseStretchMode(String value) {
		// NO_STRETCH is returned for null and for unknown words.
		int stretchMode = GridView.NO_STRETCH;

		if(value != null) {
			if(value.equalsIgnoreCase("none"))
				stretchMode = GridView.NO_STRETCH;
			else if(value.equalsIgnoreCase("spacingWidth"))
				stretchMode = GridView.STRETCH_SPACING;
			else if(value.equalsIgnoreCase("columnWidth"))
				stretchMode = GridView.STRETCH_COLUMN_WIDTH;
			else if(value.equalsIgnoreCase("spacingWidthUniform"))
				stretchMode = GridView.STRETCH_SPACING_UNIFORM;
		}

		return stretchMode;
	}
	
	// Parse list transcriptMode
	public static int parseTranscriptMode(String value) {
		// null and unknown keywords give TRANSCRIPT_MODE_DISABLED.
		int transcriptMode = ListView.TRANSCRIPT_MODE_DISABLED;

		if(value != null) {
			if(value.equalsIgnoreCase("disabled"))
				transcriptMode = ListView.TRANSCRIPT_MODE_DISABLED;
			else if(value.equalsIgnoreCase("normal"))
				transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL;
			else if(value.equalsIgnoreCase("alwaysScroll"))
				transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
		}

		return transcriptMode;
	}
	
	// Parse view descendantFocusability
	public static int parseDescendantFocusability(String value) {
		// FOCUS_BEFORE_DESCENDANTS is returned for null and for unknown words.
		int descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS;

		if(value != null) {
			if(value.equalsIgnoreCase("beforeDescendants"))
				descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS;
			else if(value.equalsIgnoreCase("afterDescendants"))
				descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS;
			else if(value.equalsIgnoreCase("blocksDescendants"))
				descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS;
		}

		return descendantFocusability;
	}
	
	// Parse shrink column
	public static void setShrinkColumns(TableLayout tableLayout, String columns) {
		// columns must be non-null. Only the exact string "*" marks every column. Anything else is
		// read as a comma-separated list of indexes, so "0,2" makes columns 0 and 2 shrinkable.
		if(columns.equals("*"))
			tableLayout.setShrinkAllColumns(true);
		else {
			String[] columnsStr = columns.split(",");
			
			for(int index = 0; index < columnsStr.length; index++) {
				// -1 is the fallback argument, and any negative index is skipped by the check
				// below. An entry that ValueParser cannot read is therefore ignored rather than
				// failing the whole list.
				int columnIndex = ValueParser.parseInt(columnsStr[index], -1);
				
				if(columnIndex >= 0)
					tableLayout.setColumnShrinkable(columnIndex, true);
			}
		}
	}
	
	// Parse stretch column
	public static void setStretchColumns(TableLayout tableLayout, String columns) {
		// This mirrors setShrinkColumns. "*" stretches all columns, and otherwise each
		// non-negative index in the comma list is made stretchable.
		if(columns.equals("*"))
			tableLayout.setStretchAllColumns(true);
		else {
			String[] columnsStr = columns.split(",");
			
			for(int index = 0; index < columnsStr.length; index++) {
				int columnIndex = ValueParser.parseInt(columnsStr[index], -1);
				
				if(columnIndex >= 0)
					tableLayout.setColumnStretchable(columnIndex, true);
			}
		}
	}
	
	// Apply menu item show-as-action flags
	public static void setShowAsAction(MenuItem menuItem, String value) {
		// Only a single keyword is recognised. A combination such as "ifRoom|withText" matches no
		// branch, so the method returns and leaves the item unchanged. value must be non-null.
		int action;
		if(value.equalsIgnoreCase("always"))
			action = MenuItem.SHOW_AS_ACTION_ALWAYS;
		else if(value.equalsIgnoreCase("ifRoom"))
			action = MenuItem.SHOW_AS_ACTION_IF_ROOM;
		else if(value.equalsIgnoreCase("withText"))
			action = MenuItem.SHOW_AS_ACTION_WITH_TEXT;
		else if(value.equalsIgnoreCase("collapse"))
			action = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
		else if(value.equalsIgnoreCase("never"))
			action = MenuItem.SHOW_AS_ACTION_NEVER;
		else
			return;
		
		// MenuItemCompat applies the chosen flag through the androidx compatibility layer.
		androidx.core.view.MenuItemCompat.setShowAsAction(menuItem, action);
	}
	
	// Parse gradient orientation
	public static GradientDrawable.Orientation parseGradientOrientation(String orientation) {
		// TOP_BOTTOM is returned for null and for unknown names.
		GradientDrawable.Orientation orientationValue = GradientDrawable.Orientation.TOP_BOTTOM;
		
		if(orientation != null) {
			if(orientation.equalsIgnoreCase("TOP_BOTTOM"))
				orientationValue = GradientDrawable.Orientation.TOP_BOTTOM;
			else if(orientation.equalsIgnoreCase("BOTTOM_TOP"))
				orientationValue = GradientDrawable.Orientation.BOTTOM_TOP;
			else if(orientation.equalsIgnoreCase("BL_TR"))
				orientationValue = GradientDrawable.Orientation.BL_TR;
			else if(orientation.equalsIgnoreCase("BR_TL"))
				orientationValue = GradientDrawable.Orientation.BR_TL;
			else if(orientation.equalsIgnoreCase("TL_BR"))
				orientationValue = GradientDrawable.Orientation.TL_BR;
			else if(orientation.equalsIgnoreCase("TR_BL"))
				orientationValue = GradientDrawable.Orientation.TR_BL;
			else if(orientation.equalsIgnoreCase("LEFT_RIGHT"))
				orientationValue = GradientDrawable.Orientation.LEFT_RIGHT;
			else if(orientation.equalsIgnoreCase("RIGHT_LEFT"))
				orientationValue = GradientDrawable.Orientation.RIGHT_LEFT;
		}
		
		return orientationValue;
	}
	
	// Parse value. Return whether it matches the condition
	public static boolean matchesCondition(String value, String condition) {
		// The condition has three space-separated words: subject, operator and operand. With value
		// "abc", "length le 5" is true because 3 <= 5. "value eq ABC" is true because the
		// comparison ignores case. Any null input, or a word count other than three, gives false.
		boolean matches = false;
		
		if(value != null && condition != null) {
			// The split is on a single space, so a double space creates an empty word. The
			// condition then has more than three parts and never matches.
			String[] conditionArr = condition.split(" ");
			
			if(conditionArr.length == 3) {
				String condOp = conditionArr[1].toLowerCase();
				
				// For "length", the operator must be eq, lt, gt, le or ge. Any other operator, or
				// an operand that is not an integer, gives false.
				if(conditionArr[0].equalsIgnoreCase("length")) {
					int valLength = value.length();
					
					try {
						int conditionValue = Integer.parseInt(conditionArr[2]);
						
						if(condOp.equalsIgnoreCase("eq"))
							matches = valLength == conditionValue;
						else if(condOp.equalsIgnoreCase("lt"))
							matches = valLength < conditionValue;
						else if(condOp.equalsIgnoreCase("gt"))
							matches = valLength > conditionValue;
						else if(condOp.equalsIgnoreCase("le"))
							matches = valLength <= conditionValue;
						else if(condOp.equalsIgnoreCase("ge"))
							matches = valLength >= conditionValue;
						else
							matches = false;
						
					} catch(NumberFormatException ex) {
						matches = false;
					}
					
				} else if(conditionArr[0].equalsIgnoreCase("value")) {
					// For "value" the middle word is not checked at all, so "value ne abc" still
					// tests for equality.
					matches = value.equalsIgnoreCase(conditionArr[2]);
				}
			}
		}
		
		return matches;
	}
	
	// Parse color state list
	public static ColorStateList parseColorStateList(String selected, String checked, String enabled,
			String activated, String defaultColor) {
		// A null state colour falls back to defaultColor. Color.parseColor is always called on
		// defaultColor, so it must be a parseable colour string, or IllegalArgumentException is
		// thrown.
		String selectedColor = selected != null ? selected : defaultColor;
		String checkedColor = checked != null ? checked : defaultColor;
		String enabledColor = enabled != null ? enabled : defaultColor;
		String activatedColor = activated != null ? activated : defaultColor;
		
		// ColorStateList tries the rows in order and uses the first one whose states all match.
		// The empty last row matches everything, so it must stay last. A negative id means that
		// state must be absent. Row i pairs with entry i of colorArr below, so both arrays must
		// keep the same order and length.
		int[][] colorStateArr = new int[][] {
			new int[] { android.R.attr.state_selected, android.R.attr.state_checked },
			new int[] { -android.R.attr.state_enabled, -android.R.attr.state_active, -(android.R.attr.state_checkable) },
			new int[] { android.R.attr.state_enabled, android.R.attr.state_active, android.R.attr.state_checkable },
			new int[] { android.R.attr.state_pressed, android.R.attr.state_activated },
			new int[] { }
		};
		
		// The colours pair with the rows above by index. selectedColor goes with
		// selected-and-checked, checkedColor with the disabled row, enabledColor with the enabled
		// row, activatedColor with pressed-and-activated, and defaultColor with the catch-all row.
		int[] colorArr = new int[] {
			Color.parseColor(selectedColor), Color.parseColor(checkedColor), Color.parseColor(enabledColor),
			Color.parseColor(activatedColor), Color.parseColor(defaultColor)
		};
		
		return new ColorStateList(colorStateArr, colorArr);
	}
	
	/**
	 * Builds a player with an adaptive track selector, the default load control and a bandwidth
	 * meter. It attaches the player to playerView, then loads the "uri" attribute as a progressive
	 * media source. The player is not stored anywhere else, so callers reach it through
	 * playerView.getPlayer() to release it.
	 */
	public static void initializePlayer(com.google.android.exoplayer2.ui.PlayerView playerView, AttributeMap attrs, DynamicActivity context) {
		System.out.println(" ---- initializePlayer  ------ ");
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
		com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
		
		// The renderers factory and the builder take the application context, so the player does
		// not hold a reference to the activity itself.
		SimpleExoPlayer player = new SimpleExoPlayer.Builder(context.getApplicationContext(), new com.google.android.exoplayer2.DefaultRenderersFactory(context.getApplicationContext())).setTrackSelector(trackSelector).setLoadControl(new com.google.android.exoplayer2.DefaultLoadControl()).setBandwidthMeter(bandwidthMeter).build();

		// The user agent joins a fixed app token with the system's http.agent property.
		// DefaultDataSourceFactory passes it on the HTTP requests it makes for the media.
		StringBuilder userAgent = new StringBuilder();
		userAgent.append("SampleApp").append("/").append("0.9.6-sample-STAGE").append(" ").append(System.getProperty("http.agent"));
		String userAgentName = userAgent.toString();
		
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgentName);
		com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();

		// The "uri" attribute is read without a containsKey check, unlike "playWhenReady" below,
		// so it must be present.
		Uri uri = Uri.parse(attrs.getAttribute("uri"));
		ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
		// DefaultExtractorsFactory lets the progressive source detect the container format from
		// the stream itself.
		mediaSourceFactory.setExtractorsFactory(extractorFactory);
		ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(uri);

		// The view is given the player before prepare, so it can show the player's state from the
		// start of loading.
		playerView.setPlayer(player);
		
		// Playback is switched on only when the attribute is present and parses as true, with
		// false as the fallback argument. Otherwise the player keeps its builder default.
		if (attrs.getAttributes().containsKey("playWhenReady") && ValueParser.parseBoolean(attrs.getAttribute("playWhenReady"), false)) {
			player.setPlayWhenReady(true);
		}
		
		// Loading starts here. It begins playing on its own only if playWhenReady was set above.
		player.prepare(mediaSource);
		// A player rebuilt after a release resumes where the released one stopped. The seek comes
		// after prepare, which resets the position.
		player.seekTo(ValueParser.parseInt(attrs.getAttribute("position"), 0));
	}
}
