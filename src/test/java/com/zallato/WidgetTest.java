/*
 * Each test describes a screen as a tree of node(type, id, name, value, ...) entries nested with
 * withChildren. It serves that tree at a path through launchOn, then looks up the built views by
 * id with view(activity, id) and compares Android getters with the attribute values. The first
 * test covers single widgets, the second layout parameters, backgrounds and tabs, and the third
 * the actions fired by text conditions, HTML links and a double tap. Server behaviour comes from
 * AppTest's shared state: createContext adds a handler, answers maps a path to a JSON reply, and
 * received records each request in arrival order.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.zallato.activities.DynamicActivity;
import com.zallato.appstream.vivlos.debugStaging.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A served document is built into views that carry what their attributes say. */
public class WidgetTest extends AppTest {

    /**
     * Builds one screen holding every widget type under a ScrollView and a vertical LinearLayout.
     * It then checks that each attribute string became the matching view property.
     */
    @Test
    public void everyWidgetIsBuiltWithItsAttributes() throws Exception {
        // Encodes a 4 by 4 RGB image with ImageIO, so /pic.png serves bytes that really decode as
        // a PNG.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", png);
        server.createContext("/pic.png", exchange -> {
            // The length sent is the exact byte count, and the headers must be sent before the
            // body stream is written.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        // Attribute values are all strings. Numbers, colors, flags and enum names are parsed from
        // them when the views are built, as the assertions below show.
        DynamicActivity activity = launchOn("/widgets", screen(withChildren(node("ScrollView", "scroll", "fillViewport", "true"),
                withChildren(node("LinearLayout", "column", "orientation", "vertical", "background", "#FFEEEEEE"),
                        node("TextView", "label", "text", "Hello", "textColor", "#FF112233", "textSize", "20px",
                                "gravity", "center_horizontal|fill_vertical", "textDirection", "rtl", "typeface", "default_bold",
                                "breakStrategy", "balanced"),
                        node("ImageView", "photo", "src", base + "/pic.png", "layoutWidth", "64", "layoutHeight", "64"),
                        node("ImageView", "icon", "srcCompat", "noimg"),
                        node("Button", "go", "text", "Go", "backgroundColor", "#FF00AA00"),
                        node("EditText", "age", "hint", "Age", "inputType", "number"),
                        withChildren(node("TextInputLayout", "field", "hint", "Name"), node("TextInputEditText", "fieldText")),
                        node("Spinner", "choice", "items", "a,b,c"),
                        node("CheckBox", "tick", "checked", "true", "text", "Tick"),
                        withChildren(node("RadioGroup", "pick", "orientation", "horizontal"),
                                node("RadioButton", "one", "text", "One"), node("RadioButton", "two", "text", "Two", "checked", "true")),
                        node("RatingBar", "stars", "numStars", "4", "stepSize", "0.5", "rating", "2.5"),
                        node("Switch", "power", "checked", "true"),
                        node("SearchView", "find", "queryHint", "Find"),
                        node("ProgressBar", "load", "max", "100", "min", "10", "progress", "50"),
                        node("ToggleButton", "mode", "textOn", "On", "textOff", "Off"),
                        node("DatePicker", "day"),
                        node("TimePicker", "time"),
                        node("AutoCompleteTextView", "auto", "completionThreshold", "2"),
                        withChildren(node("CardView", "card", "cardCornerRadius", "8"), node("TextView", "inCard", "text", "Card"))))));

        TextView label = view(activity, "label");
        assertEquals("Hello", label.getText().toString());
        assertEquals(0xFF112233, label.getCurrentTextColor());
        // "20px" reads back as exactly 20 because getTextSize reports pixels, so no density
        // scaling is involved.
        assertEquals(20f, label.getTextSize(), 0);
        // The "|"-joined gravity names become the bitwise OR of the matching Gravity constants.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.FILL_VERTICAL, label.getGravity());
        assertEquals(View.TEXT_DIRECTION_RTL, label.getTextDirection());
        assertEquals(Typeface.DEFAULT_BOLD, label.getTypeface());
        // "balanced" maps to 2, the value of Layout.BREAK_STRATEGY_BALANCED.
        assertEquals(2, label.getBreakStrategy());
        assertTrue(((ScrollView) view(activity, "scroll")).isFillViewport());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(activity, "column")).getOrientation());
        assertEquals(0xFFEEEEEE, ((ColorDrawable) ((View) view(activity, "column")).getBackground()).getColor());

        ImageView photo = view(activity, "photo");
        // The photo is fetched from the server, so the test waits for it. It passes once the
        // drawable is set and no longer shares its constant state with R.drawable.noimg. Constant
        // states are compared because each getDrawable call returns a new Drawable instance.
        idleUntil(() -> photo.getDrawable() != null && !(photo.getDrawable().getConstantState() == activity.getDrawable(R.drawable.noimg).getConstantState()));
        assertEquals(64, photo.getLayoutParams().width);
        assertNotNull(((ImageView) view(activity, "icon")).getDrawable());
        // backgroundColor gives a plain ColorDrawable, the same as the "background" color on the
        // column.
        assertEquals(0xFF00AA00, ((ColorDrawable) ((View) view(activity, "go")).getBackground()).getColor());
        assertEquals("Age", ((EditText) view(activity, "age")).getHint().toString());
        assertEquals("Name", ((TextInputLayout) view(activity, "field")).getHint().toString());
        assertNotNull(view(activity, "fieldText"));
        // "a,b,c" is split on commas into three adapter entries.
        assertEquals(3, ((Spinner) view(activity, "choice")).getAdapter().getCount());
        assertTrue(((CheckBox) view(activity, "tick")).isChecked());
        RadioGroup pick = view(activity, "pick");
        // The "checked" attribute on a child RadioButton makes the group check it, so the group
        // reports the id generated for "two".
        assertEquals(((View) view(activity, "two")).getId(), pick.getCheckedRadioButtonId());
        // 2.5 lies on a 0.5 step, so the rating reads back unchanged.
        assertEquals(2.5f, ((RatingBar) view(activity, "stars")).getRating(), 0);
        assertTrue(((Switch) view(activity, "power")).isChecked());
        assertEquals("Find", ((SearchView) view(activity, "find")).getQueryHint().toString());
        ProgressBar load = view(activity, "load");
        assertEquals(100, load.getMax());
        assertEquals(10, load.getMin());
        // A ToggleButton that is not checked shows textOff. "Off" therefore proves both that
        // textOff was applied and that the button starts unchecked.
        assertEquals("Off", ((ToggleButton) view(activity, "mode")).getText().toString());
        assertNotNull(view(activity, "day"));
        assertNotNull(view(activity, "time"));
        assertEquals(2, ((AutoCompleteTextView) view(activity, "auto")).getThreshold());
        assertEquals(8f, ((CardView) view(activity, "card")).getRadius(), 0);
        assertEquals("Card", ((TextView) view(activity, "inCard")).getText().toString());
    }

    @Test
    public void layoutsPlaceTheirChildrenAsTheirAttributesSay() throws Exception {
        // The screen node has no wrapping layout here, so the top-level nodes are placed straight
        // into the activity's topConstraintLayout.
        DynamicActivity activity = launchOn("/layouts", screen(
                node("TextView", "a", "text", "A", "layout_constraintTop_toTopOf", "parent", "layout_marginTop", "16"),
                node("TextView", "b", "text", "B", "layout_constraintTop_toBottomOf", "a", "layout_constraintHorizontalBias", "0.3",
                        "layout_constraintCircle", "a", "layout_constraintCircleRadius", "40", "layout_constraintCircleAngle", "90"),
                withChildren(node("ConstraintLayout", "inner", "background", "#FF223344", "layout_constraintTop_toBottomOf", "b"),
                        node("TextView", "innerText", "text", "Inside", "layout_constraintTop_toTopOf", "parent")),
                node("AdView", "banner", "adSize", "BANNER", "adUnitId", "banner-unit", "layout_constraintTop_toBottomOf", "inner"),
                node("UnifiedNativeAdView", "native", "background", "#FF445566", "layout_constraintTop_toBottomOf", "banner"),
                node("ListView", "list", "items", "x,y", "cacheColorHint", "#FF000000", "choiceMode", "singleChoice"),
                node("GridView", "grid", "items", "1,2,3,4,5,6", "columnWidth", "50", "stretchMode", "spacingWidth"),
                withChildren(node("LinearLayout", "box", "orientation", "vertical"),
                        withChildren(node("RelativeLayout", "rel"), node("TextView", "101", "text", "first"),
                                node("TextView", "102", "text", "second", "layout_alignStart", "101", "layout_alignBelow", "101")),
                        withChildren(node("TableLayout", "table", "stretchColumns", "*"),
                                withChildren(node("TableRow", "row"), node("TextView", "cell", "text", "C"))),
                        withChildren(node("FrameLayout", "frame", "measureAllChildren", "true"), node("HorizontalScrollView", "wide")),
                        node("TextView", "shaped", "shape:type", "rect", "shape:color", "#FF00FF00", "backgroundGradient", "#FFFF0000,#FF0000FF"),
                        node("TextView", "rounded", "shape:type", "roundrect", "shape:width", "40", "shape:height", "20"),
                        node("TextView", "graded", "gradient:orientation", "LEFT_RIGHT", "gradient:colors", "#FFFF0000,#FF0000FF"),
                        withChildren(node("TabLayout", "tabs", "tabMode", "MODE_FIXED"),
                                withChildren(node("page", "home", "title", "Home"), node("TextView", "homeText", "text", "Home page")),
                                withChildren(node("page", "more", "title", "More"), node("TextView", "moreText", "text", "More page"))))));

        View a = view(activity, "a");
        ConstraintLayout.LayoutParams aParams = (ConstraintLayout.LayoutParams) a.getLayoutParams();
        // "parent" in a constraint resolves to the id of topConstraintLayout, not to
        // ConstraintLayout.LayoutParams.PARENT_ID.
        assertEquals(activity.findViewById(R.id.topConstraintLayout).getId(), aParams.topToTop);
        assertEquals(16, aParams.topMargin);
        ConstraintLayout.LayoutParams bParams = (ConstraintLayout.LayoutParams) ((View) view(activity, "b")).getLayoutParams();
        // Constraint targets are written as view names such as "a" and resolve to the id the named
        // view was given.
        assertEquals(a.getId(), bParams.topToBottom);
        assertEquals(0.3f, bParams.horizontalBias, 0);
        // The circle constraint attributes come through as the target's id, a radius of 40 and an
        // angle of 90 degrees.
        assertEquals(a.getId(), bParams.circleConstraint);
        assertEquals(40, bParams.circleRadius);
        assertEquals(90f, bParams.circleAngle, 0);

        // A nested layout and the ad views carry their attributes and constraints.
        View inner = view(activity, "inner");
        assertEquals(0xFF223344, ((ColorDrawable) inner.getBackground()).getColor());
        // Children of a withChildren node are added to that node's own view, not to the outer
        // layout.
        assertSame(inner, ((View) view(activity, "innerText")).getParent());
        View banner = view(activity, "banner");
        // The AdView node still gets its constraint, which places it below "inner", even though no
        // ad is ever loaded into it.
        assertEquals(inner.getId(), ((ConstraintLayout.LayoutParams) banner.getLayoutParams()).topToBottom);
        View nativeAd = view(activity, "native");
        assertEquals(0xFF445566, ((ColorDrawable) nativeAd.getBackground()).getColor());
        assertEquals(banner.getId(), ((ConstraintLayout.LayoutParams) nativeAd.getLayoutParams()).topToBottom);

        ListView list = view(activity, "list");
        // "x,y" splits into two entries and "1,2,3,4,5,6" into six, the same way as the spinner's
        // items.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
        GridView grid = view(activity, "grid");
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(50, grid.getRequestedColumnWidth());
        // The stretchMode name "spacingWidth" maps to GridView.STRETCH_SPACING.
        assertEquals(GridView.STRETCH_SPACING, grid.getStretchMode());

        RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) ((View) view(activity, "102")).getLayoutParams();
        // Numeric names like "101" are looked up by view() and used as constraint targets just
        // like word names.
        int first = ((View) view(activity, "101")).getId();
        assertEquals(first, second.getRule(RelativeLayout.ALIGN_LEFT)); // start, resolved left to right
        assertEquals(first, second.getRule(RelativeLayout.BELOW));
        // "*" in stretchColumns stretches every column.
        assertTrue(((TableLayout) view(activity, "table")).isStretchAllColumns());
        assertEquals("C", ((TextView) view(activity, "cell")).getText().toString());
        assertTrue(((android.widget.FrameLayout) view(activity, "frame")).getMeasureAllChildren());
        assertNotNull(view(activity, "wide"));

        // A gradient replaces a shape when both are given.
        assertTrue(((View) view(activity, "shaped")).getBackground() instanceof GradientDrawable);
        assertNotNull(view(activity, "rounded"));
        // The gradient:orientation value is the name of a GradientDrawable.Orientation constant.
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, ((GradientDrawable) ((View) view(activity, "graded")).getBackground()).getOrientation());

        TabLayout tabs = view(activity, "tabs");
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
        // Each "page" child becomes one tab. Its title becomes the tab text and its id becomes the
        // tab's tag.
        assertEquals(2, tabs.getTabCount());
        assertEquals("More", tabs.getTabAt(1).getText().toString());
        assertEquals("more", tabs.getTabAt(1).getTag());
        // Page content appears after the layout pass, so the test waits for the first tab's view
        // before reading its text.
        idleUntil(() -> view(activity, "homeText") != null);
        assertEquals("Home page", ((TextView) view(activity, "homeText")).getText().toString());
    }

    @Test
    public void textConditionsLinksAndZoomRunTheirActions() throws Exception {
        // The empty JSON object gives the /check request a valid reply that changes nothing on
        // screen.
        answers.put("/check", "{}");
        // The answer to /linked is a merge: it adds a hint of "Word" to the existing EditText
        // "word" without rebuilding it.
        answers.put("/linked", "{\"modify\":\"merge\",\"tag\":\"EditText\",\"id\":\"word\",\"attributes\":[{\"name\":\"hint\",\"value\":\"Word\"}]}");
        // A screen node with zoomable set is wrapped in the zoom layout that the double tap at the
        // end works on.
        DynamicActivity activity = launchOn("/text", withChildren(node("screen", "s", "zoomable", "true", "zoom:enabled", "true"),
                withChildren(node("ConstraintLayout", "layout"),
                        node("EditText", "code", "condition", "length ge 3", "service", base + "/check", "serviceGroup", "g"),
                        node("EditText", "word", "condition", "length ge 3", "onAction", "dialog", "Dialog:msg", "Matched"),
                        node("TextView", "links", "textHtml", "true", "text",
                                "<a href='https://example.org/'>plain</a> <a href='help?Dialog:title=Locked%20out&Dialog:msg=Say%20the%20word'>ask</a> <a href='go?service=" + java.net.URLEncoder.encode(base + "/linked", "UTF-8") + "&serviceGroup=g'>act</a>"))));

        EditText code = view(activity, "code");
        // "ab" has length 2 and fails "length ge 3". "abc" has length 3 and passes. So exactly one
        // request reaches /check, as the count below checks.
        code.setText("ab");
        code.setText("abc");
        idleUntil(() -> !received.isEmpty() && received.get(received.size() - 1).path.equals("/check"));
        assertEquals(1, received.stream().filter(r -> r.path.equals("/check")).count());
        // The request body is JSON keyed by the field's id, here {"code":"abc"}.
        assertEquals("abc", new org.json.JSONObject(received.get(received.size() - 1).body).getString("code"));

        // Only the links with an action in their query keep a span; tapping one runs that action.
        TextView links = view(activity, "links");
        Spanned linked = (Spanned) links.getText();
        ClickableSpan[] spans = linked.getSpans(0, links.length(), ClickableSpan.class);
        // The plain https link has no action in its query, so it loses its span. The two remaining
        // spans are "ask" and "act", in text order.
        assertEquals(2, spans.length);
        assertEquals("ask", linked.subSequence(linked.getSpanStart(spans[0]), linked.getSpanEnd(spans[0])).toString());
        // The Dialog:title and Dialog:msg query values are URL-decoded, so "Say%20the%20word"
        // shows as "Say the word".
        spans[0].onClick(links);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Say the word", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("act", linked.subSequence(linked.getSpanStart(spans[1]), linked.getSpanEnd(spans[1])).toString());
        EditText word = view(activity, "word");
        // The service query value is the URL-encoded address of /linked. The test waits for that
        // answer's merge to set the hint on "word".
        spans[1].onClick(links);
        idleUntil(() -> "Word".equals(String.valueOf(word.getHint())));
        // The link shares serviceGroup "g" with the field "code", so its request body still
        // carries "code":"abc".
        assertEquals("abc", new org.json.JSONObject(received.get(received.size() - 1).body).getString("code"));

        // A field merged by an answer still acts once on a match.
        int shown = ShadowDialog.getShownDialogs().size();
        word.setText("abc");
        idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        // Exactly one new dialog is required: a count of shown + 2 would mean the match fired
        // twice after the merge.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // A double tap on the zoomable screen doubles the scale of its content.
        ViewGroup zoom = activity.findViewById(R.id.zoomLayoutWrapper);
        long time = SystemClock.uptimeMillis();
        // Sends DOWN, UP, DOWN at one timestamp and one point, (200, 300). The double tap is
        // recognized on the second DOWN, without a closing UP.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            zoom.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 200, 300, 0));
        }
        // A double tap takes the scale from 1 to 2, so the first child of the wrapper reads 2f.
        assertEquals(2f, zoom.getChildAt(0).getScaleX(), 0);
    }
}
