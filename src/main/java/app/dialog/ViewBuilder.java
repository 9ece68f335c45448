/*
 * Builds and updates an Android view hierarchy, with its menus, ads and media players, from a tree
 * of attribute nodes held in a ViewRegistry. loadScreen parses a screen document into a fresh
 * registry, and renderScreen then clears the activity's top layout and navigation menus, applies
 * screen-level settings and walks the node tree depth first. On that walk, addChildView turns each
 * node into a view through createWidget or createView, attaches it to its parent by the parent's
 * tag, and recurses into containers. Later JSON edits go through applyNodeTree and updateNode to
 * add, remove or merge nodes in place, and menu edits go through applyMenuTree. Lifecycle hooks
 * release, stop and rebuild PlayerView players, and pause, resume or destroy the banners collected
 * in adViews.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zallato.activities.DynamicActivity;
import com.zallato.appstream.vivlos.debugStaging.R;
import com.zallato.core.AppStreamApp;
import com.zallato.layouts.ZoomLayout;
import com.zallato.modules.AppGlide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.activity.TextChangeWatcher;
import app.attr.AttributeParser;
import app.attr.FontLoader;
import app.attr.LinkHandler;
import app.attr.ValueParser;
import app.bridge.JsBridge;
import app.model.AttributeMap;
import app.model.ViewRegistry;
import app.parse.ScreenParser;

import androidx.core.view.MenuItemCompat;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one activity and holds that activity's per-screen menu and ad state.
 * loadScreen and renderScreen post themselves to the UI thread; the other public methods touch
 * views directly, so they must be called on the UI thread.
 */
public class ViewBuilder {

  /**
   * Host activity: the context for most created views, the place where views are looked up by id,
   * and the receiver of widget, menu and editor actions. A view found through
   * activity.findViewById must already be attached under its content view.
   */
  private final DynamicActivity activity;
  /**
   * Node tree and id maps for the current screen. loadScreen replaces it with a new registry, and
   * every lookup here reads this field, so lookups follow the swap.
   */
  private ViewRegistry registry;
  /**
   * The most recent native ad handed to loadNativeAd's callback; each new load overwrites it.
   */
  private UnifiedNativeAd nativeAd;
  /**
   * Context menus built by registerContextMenu, keyed by menu node id. applyMenuModification looks
   * context menus up here, so only a menu that has been opened and built can be edited.
   */
  private HashMap<String, ContextMenu> contextMenus = new HashMap<>();
  /**
   * Popup menus made by attachPopupMenu, keyed by the popupid value. applyMenuModification edits
   * them through this map, and a later attach with the same id replaces the entry.
   */
  private HashMap<String, PopupMenu> popupMenus = new HashMap<>();
  /**
   * Banners created for the current screen. Its size gates MobileAds.initialize in createAdView
   * and createNativeAdView, and pauseAdViews, resumeAdViews and destroyAdViews walk it.
   */
  private List<AdView> adViews = new ArrayList<>();
  /**
   * Counts native ad views made so far; read only with adViews, to gate the one-time MobileAds.initialize call.
   */
  private int adLoaderCount = 0;
  /**
   * Set by buildMenuItems when an options item with node id search gets a SearchView; it stays
   * null until then.
   */
  private MenuItem searchMenuItem = null;

  /**
   * The connection attributes that applyConstraints reads, in the order it applies them. Each
   * entry needs a matching case in that method's switch. An entry without a case is still detected
   * and marks the layout as changed, but connects nothing.
   */
  private String[] constraintKeys =
      new String[]{
          "layout_constraintLeft_toLeftOf",
          "layout_constraintLeft_toRightOf",
          "layout_constraintRight_toLeftOf",
          "layout_constraintRight_toRightOf",
          "layout_constraintTop_toTopOf",
          "layout_constraintTop_toBottomOf",
          "layout_constraintBottom_toTopOf",
          "layout_constraintBottom_toBottomOf",
          "layout_constraintBaseline_toBaselineOf",
          "layout_constraintStart_toEndOf",
          "layout_constraintStart_toStartOf",
          "layout_constraintEnd_toStartOf",
          "layout_constraintEnd_toEndOf",
      };

  /**
   * The registry passed here is used until loadScreen swaps in a new one.
   */
  public ViewBuilder(DynamicActivity activity, ViewRegistry registry) {
    this.activity = activity;
    this.registry = registry;
  }

  /**
   * Maps player attributes onto the view in any order, since each key sets an independent
   * property. The second argument of each ValueParser call is the value used when the text can't
   * be parsed: 2000 ms for both seek steps, 0 for the controller timeout and true for
   * useController. Other keys are ignored.
   */
  private void applyPlayerAttributes(final PlayerView playerView, AttributeMap node) {

    HashMap<String, String> map = node.getAttributes();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();

      // Both seek steps are in milliseconds, so fastForwardIncr="5000" jumps five seconds.
      if (key.equalsIgnoreCase("fastForwardIncr")) {
        playerView.setFastForwardIncrementMs(ValueParser.parseInt(val, 2000));
      } else if (key.equalsIgnoreCase("rewindIncr")) {
        playerView.setRewindIncrementMs(ValueParser.parseInt(val, 2000));
      } else if (key.equalsIgnoreCase("showTimeout")) {
        playerView.setControllerShowTimeoutMs(ValueParser.parseInt(val, 0));
      } else if (key.equalsIgnoreCase("useController")) {
        playerView.setUseController(ValueParser.parseBoolean(val, true));
      }
    }
  }

  /**
   * Builds a TabLayout and adds it to parent. addViewPagerContent then adds a ViewPager right
   * after it in the same parent and links the two. The node's unique id names the tab strip; the
   * pager's generated id is kept in the node as siblingUniqueId instead.
   */
  private void addTabLayout(final AttributeMap node, final ViewGroup parent) {
    TabLayout tabLayout = new TabLayout(activity);

    // generateViewId exists from API 17. Below that level the view keeps View.NO_ID (-1), which
    // then becomes the node's unique id. The same guard recurs in every create method.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      tabLayout.setId(HorizontalScrollView.generateViewId());
    }
    node.setUniqueId(tabLayout.getId());

    // applyCommonAttributes also writes the node's unique id and sets the view's tag to the node
    // id; applyConstraints later finds views by that tag.
    applyCommonAttributes(tabLayout, node);

    // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour names, and throws
    // IllegalArgumentException for anything else, so an unreadable colour here stops the build.
    if (node.getAttributes().containsKey("tabIndicatorColor")) {
      tabLayout.setSelectedTabIndicatorColor(Color.parseColor(node.getAttribute("tabIndicatorColor")));
    }

    int tabTextColor;
    int tabSelectedTextColor;

    // Without tabSelectedTextColor both states use tabTextColor, so selected tabs are not told
    // apart by colour. For example, tabTextColor="#888888" alone gives grey for both states.
    if (node.getAttributes().containsKey("tabTextColor")) {
      if (node.getAttributes().containsKey("tabSelectedTextColor")) {
        tabTextColor = Color.parseColor(node.getAttribute("tabTextColor"));
        tabSelectedTextColor = Color.parseColor(node.getAttribute("tabSelectedTextColor"));
      } else {
        tabTextColor = Color.parseColor(node.getAttribute("tabTextColor"));
        tabSelectedTextColor = Color.parseColor(node.getAttribute("tabTextColor"));
      }
      tabLayout.setTabTextColors(tabTextColor, tabSelectedTextColor);
    }

    // scrollable tabs by default
    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    if (node.getAttributes().containsKey("tabMode")) {
      tabLayout.setTabMode(AttributeParser.parseTabMode(node.getAttribute("tabMode")));
    }

    // fill gravity by default
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    if (node.getAttributes().containsKey("tabGravity")) {
      int gravity = AttributeParser.parseTabGravity(node.getAttribute("tabGravity"));
      tabLayout.setTabGravity(gravity);
    }

    // The tabs go in first, so the pager that addViewPagerContent adds comes after them in the
    // parent's child order.
    parent.addView(tabLayout);

    addViewPagerContent(node, parent, tabLayout);
  }

  /**
   * Fills a popup menu from a menu node's children. Only item children with both id and title
   * count. An item with any child becomes a submenu, but its entries are read only when that first
   * child has tag menu. Any other item becomes a plain entry. Group checkability is set only for
   * nonzero group ids.
   */
  private void buildPopupMenuItems(PopupMenu popupMenu, AttributeMap menuNode) {

    if (menuNode != null) {

      AttributeMap menuChild;
      // Walks the sibling chain, so entries are added in document order; order values can still
      // rearrange them in the shown menu.
      for (menuChild = menuNode.getFirstChild(); menuChild != null; menuChild = menuChild.nextSibling) {
        if (menuChild.getTag().equalsIgnoreCase("item")) {
          HashMap<String, String> map = menuChild.getAttributes();
          if (map.containsKey("id") && map.containsKey("title")) {
            // An id that fails to parse becomes 0.
            int itemId = ValueParser.parseInt(map.get("id"), 0);
            String itemTitle = map.get("title");
            int groupId = 0;
            int itemOrder = 0;
            // checkableBehaviour value single makes the group exclusive and all makes it
            // non-exclusive. none, or any other value, leaves the group unchanged.
            String checkableBehavior = "none";
            SubMenu subMenu = null;

            if (map.containsKey("order")) {
              itemOrder = ValueParser.parseInt(map.get("order"), 0);
            }

            AttributeMap subMenuNode = menuChild.getFirstChild();
            if (subMenuNode != null) {

              // The submenu header is added in group 0 whatever groupid says, so the header item
              // is never part of a checkable group.
              subMenu = popupMenu.getMenu().addSubMenu(groupId, itemId, itemOrder, itemTitle);
              if (subMenuNode.getTag().equalsIgnoreCase("menu")) {

                AttributeMap subItem;
                // Sub-items are not filtered by tag and need no title or id. A missing id counts
                // as 0 and a missing title gives a null title.
                for (subItem = subMenuNode.getFirstChild();
                    subItem != null;
                    subItem = subItem.nextSibling) {

                  HashMap<String, String> subItemMap = subItem.getAttributes();
                  itemId = ValueParser.parseInt(subItemMap.get("id"), 0);
                  itemTitle = subItemMap.get("title");

                  // order, groupid and checkableBehaviour are reset for each sub-item, so one
                  // entry's values never carry into the next.
                  itemOrder = 0;
                  if (subItemMap.containsKey("order")) {
                    itemOrder = ValueParser.parseInt(subItemMap.get("order"), 0);
                  }

                  groupId = 0;
                  if (subItemMap.containsKey("groupid")) {
                    groupId = ValueParser.parseInt(subItemMap.get("groupid"), 0);
                  }

                  checkableBehavior = "none";
                  if (subItemMap.containsKey("checkableBehaviour")) {
                    checkableBehavior = subItemMap.get("checkableBehaviour");
                  }

                  MenuItem menuItem = subMenu.add(groupId, itemId, itemOrder, itemTitle);
                  applyMenuItemAttributes(menuItem, subItem);
                  // Each entry with a nonzero group reapplies checkability to the whole group. For
                  // example, two entries with groupid 3 and single end up in one exclusive group
                  // 3.
                  if (groupId != 0) {

                    if (checkableBehavior.equalsIgnoreCase("single")) {
                      subMenu.setGroupCheckable(groupId, true, true);
                    } else {

                      if (checkableBehavior.equalsIgnoreCase("all")) {
                        subMenu.setGroupCheckable(groupId, true, false);
                      }
                    }
                  }
                }
              }
            } else {
              groupId = 0;
              if (map.containsKey("groupid")) {
                groupId = ValueParser.parseInt(map.get("groupid"), 0);
              }
              MenuItem menuItem =
                  popupMenu.getMenu().add(groupId, itemId, itemOrder, itemTitle);
              applyMenuItemAttributes(menuItem, menuChild);

              checkableBehavior = "none";

              if (map.containsKey("checkableBehaviour")) {
                checkableBehavior = map.get("checkableBehaviour");
              }

              if (groupId != 0) {
                if (checkableBehavior.equalsIgnoreCase("single")) {
                  popupMenu.getMenu().setGroupCheckable(groupId, true, true);
                } else if (checkableBehavior.equalsIgnoreCase("all")) {
                  popupMenu.getMenu().setGroupCheckable(groupId, true, false);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Creates a TableLayout. AttributeParser applies stretchColumns and shrinkColumns after the
   * common attributes.
   */
  private TableLayout createTableLayout(final AttributeMap node) {
    TableLayout tableLayout = new TableLayout(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      tableLayout.setId(TableLayout.generateViewId());
    }
    node.setUniqueId(tableLayout.getId());
    applyCommonAttributes(tableLayout, node);
    if (node.getAttributes().containsKey("stretchColumns")) {
      AttributeParser.setStretchColumns(tableLayout, node.getAttribute("stretchColumns"));
    }
      if (node.getAttributes().containsKey("shrinkColumns"))
      {
          AttributeParser.setShrinkColumns(tableLayout, node.getAttribute("shrinkColumns"));
      }
    return tableLayout;
  }

  /**
   * Applies progress keys in HashMap order, so the order between keys is not fixed. setProgress
   * and setSecondaryProgress clamp to the range in force when they run: with max="200" and
   * progress="150", the bar shows 150 only if max is applied first, and otherwise 100 under the
   * default max. Also used for RatingBar.
   */
  private void applyProgressBarAttributes(final ProgressBar progressBar, AttributeMap node) {

    HashMap<String, String> map = node.getAttributes();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();

      if (key.equalsIgnoreCase("indeterminant")) {
        progressBar.setIndeterminate(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("max")) {
        progressBar.setMax(ValueParser.parseInt(val, 100));
      } else if (key.equalsIgnoreCase("min")) {
        // setMin exists only from API 26, so min is ignored on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) progressBar.setMin(ValueParser.parseInt(val, 0));
      } else if (key.equalsIgnoreCase("progress")) {
        progressBar.setProgress(ValueParser.parseInt(val, 10));
      } else if (key.equalsIgnoreCase("secondaryProgress")) {
        progressBar.setSecondaryProgress(ValueParser.parseInt(val, 5));
      } else if (key.equalsIgnoreCase("progressDrawableSrc")) {
        com.bumptech.glide.RequestBuilder glideRequest =
            AppGlide.with(activity.getApplicationContext()).load(val);
        final ProgressBar finalProgressBar = progressBar;
        glideRequest.into(
            new SimpleTarget<Drawable>() {
              @Override
              public void onResourceReady(
                  Drawable resource,
                  com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                finalProgressBar.setProgressDrawable(resource);
              }
            });
      }
    }
  }

  /**
   * Creates a TableRow. Its children are added by addChildView through the generic ViewGroup
   * branch, since no branch there names TableRow.
   */
  private TableRow createTableRow(final AttributeMap node) {
    TableRow tableRow = new TableRow(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      tableRow.setId(TableRow.generateViewId());
    }
    node.setUniqueId(tableRow.getId());
    applyCommonAttributes(tableRow, node);
    return tableRow;
  }

  private void applyRadioButtonAttributes(final RadioButton radioButton, final AttributeMap node) {

    if (node.getAttributes().containsKey("checked")) {
      radioButton.setChecked(ValueParser.parseBoolean(node.getAttributes().get("checked"), false));
    }

    int buttonColor;
    int[][] colorStates;
    int[] colors;
    ColorStateList colorStateList;
    if (node.getAttributes().containsKey("buttonColor")) {
      String buttonColorString = node.getAttributes().get("buttonColor");
      try {
        buttonColor = Color.parseColor(buttonColorString);
        colorStates =
            new int[][]{
                {-android.R.attr.state_checked, android.R.attr.state_checked}
            };

        colors = new int[]{buttonColor};
        colorStateList = new ColorStateList(colorStates, colors);
        radioButton.setButtonTintList(colorStateList);
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
    // buttonSrc replaces the radio button's graphic once Glide delivers the image; until then the
    // default graphic shows.
    if (node.getAttributes().containsKey("buttonSrc")) {
      String imagePath = node.getAttributes().get("buttonSrc");
      com.bumptech.glide.RequestBuilder glideRequest =
          AppGlide.with(activity.getApplicationContext()).load(imagePath);
      final RadioButton finalButton = radioButton;
      glideRequest.into(
          new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(
                Drawable resource,
                com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
              finalButton.setButtonDrawable(resource);
            }
          });
    }
  }

  /**
   * Unlike the other create methods, this one takes its context from parentView, so parentView
   * must be non-null. The unique id is set only inside applyCommonAttributes, and no click action
   * is attached.
   */
  private TextInputEditText createTextInputEditText(final AttributeMap node, final View parent) {

    System.out.println("Creating TextInputEditText");

    TextInputEditText textInputEditText = new TextInputEditText(parent.getContext());

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      textInputEditText.setId(EditText.generateViewId());
    }

    applyCommonAttributes(textInputEditText, node);
    applyTextAttributes(textInputEditText, node);

    return textInputEditText;
  }

  /**
   * Runs after applyProgressBarAttributes for a RatingBar, so these star settings come last. An
   * unreadable stepSize becomes 10 and an unreadable rating becomes 5.
   */
  private void applyRatingBarAttributes(RatingBar ratingBar, AttributeMap node) {
    HashMap<String, String> map = node.getAttributes();

    if (map.containsKey("isIndicator")) {
      ratingBar.setIsIndicator(
          ValueParser.parseBoolean(node.getAttributes().get("isIndicator"), true));
    }

    if (map.containsKey("numStars")) {
      ratingBar.setNumStars(ValueParser.parseInt(node.getAttributes().get("numStars"), 5));
    }

    // stepSize is the smallest change a rating can make; stepSize="0.5" allows half stars.
    if (map.containsKey("stepSize")) {
      ratingBar.setStepSize(ValueParser.parseFloat(node.getAttributes().get("stepSize"), 10));
    }

    if (map.containsKey("rating")) {
      ratingBar.setRating(ValueParser.parseFloat(node.getAttributes().get("rating"), 5));
    }
  }

  /**
   * Creates the floating-label container. Its edit field comes from a child node, which
   * addChildView adds through the generic ViewGroup branch.
   */
  private TextInputLayout createTextInputLayout(final AttributeMap node) {
    System.out.println("Creating TextInputLayout");

    TextInputLayout textInputLayout = new TextInputLayout(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      textInputLayout.setId(LinearLayout.generateViewId());
    }

    applyCommonAttributes(textInputLayout, node);
    applyTextInputAttributes(textInputLayout, node);

    return textInputLayout;
  }

  /**
   * Only gravity is read here; the placement of each child comes from applyRelativeLayoutRules.
   */
  private void applyRelativeLayoutAttributes(
      final RelativeLayout relativeLayout, final AttributeMap node) {

    if (node.getAttributes().containsKey("gravity")) {
      int gravity = AttributeParser.parseGravity(node.getAttributes().get("gravity"));
      relativeLayout.setGravity(gravity);
    }
  }

  /**
   * applyCommonAttributes runs first so the node id, tag and layout are set. applyClickAction runs
   * after it, so if the node also has an action without a condition, its click listener replaces a
   * popupid listener set in the common step.
   */
  private TextView createTextView(final AttributeMap node) {
    TextView textView = new TextView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      textView.setId(TextView.generateViewId());
    }

    node.setUniqueId(textView.getId());
    applyCommonAttributes(textView, node);
    applyClickAction(textView, node);
    applyTextAttributes(textView, node);

    return textView;
  }

  /**
   * Adds RelativeLayout rules to a child that has already been added to parent. The child's params
   * are cast to RelativeLayout.LayoutParams, so they must be of that type. Rules without an anchor
   * are added whenever their key is present, whatever its value. Anchored rules need a value that
   * names a registry node with a positive unique id: layout_toRightOf="12", where node 12 has
   * unique id 345, gives RIGHT_OF 345. Any other value leaves that rule out.
   */
  private void applyRelativeLayoutRules(
      RelativeLayout parent, AttributeMap map, View childView) {

    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) childView.getLayoutParams();

    for (Map.Entry<String, String> entry : map.getAttributes().entrySet()) {
      int uniqueId = -1;
      String key = entry.getKey();
      String val = entry.getValue();

      // isDigitsOnly means a value such as header is never looked up, so anchors must be given as
      // numeric node ids.
      if (TextUtils.isDigitsOnly(val)) {
        AttributeMap widgetNode = registry.getNodeMap().get(val);
        if (widgetNode != null) {
          uniqueId = widgetNode.getUniqueId();
        }
      }

      if (key.equalsIgnoreCase("layout_centerInParent")) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
      } else if (key.equalsIgnoreCase("layout_centerVertical")) {
        params.addRule(RelativeLayout.CENTER_VERTICAL);
      } else if (key.equalsIgnoreCase("layout_centerHorizontal")) {
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      } else if (key.equalsIgnoreCase("layout_alignParentLeft")) {
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      } else if (key.equalsIgnoreCase("layout_alignParentRight")) {
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      } else if (key.equalsIgnoreCase("layout_alignParentTop")) {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      } else if (key.equalsIgnoreCase("layout_alignParentBottom")) {
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      } else if (key.equalsIgnoreCase("layout_alignParentStart")) {
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
      } else if (key.equalsIgnoreCase("layout_alignParentEnd")) {
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
      } else if (key.equalsIgnoreCase("layout_above") && uniqueId > 0) {
        params.addRule(RelativeLayout.ABOVE, uniqueId);
      } else if (key.equalsIgnoreCase("layout_alignBaseline") && uniqueId > 0) {
        params.addRule(RelativeLayout.ALIGN_BASELINE, uniqueId);
      } else if (key.equalsIgnoreCase("layout_alignBottom") && uniqueId > 0) {
        params.addRule(RelativeLayout.ALIGN_BOTTOM, uniqueId);
      } else if (key.equalsIgnoreCase("layout_alignEnd") && uniqueId > 0) {
        params.addRule(RelativeLayout.ALIGN_END, uniqueId);
      } else if (key.equalsIgnoreCase("layout_alignLeft") && uniqueId > 0) {
        params.addRule(RelativeLayout.ALIGN_LEFT, uniqueId);
      } else if (key.equalsIgnoreCase("layout_alignRight") && uniqueId > 0) {
        params.addRule(RelativeLayout.ALIGN_RIGHT, uniqueId);
      } else if (key.equalsIgnoreCase("layout_alignStart") && uniqueId > 0) {
        params.addRule(RelativeLayout.ALIGN_START, uniqueId);
      } else if (key.equalsIgnoreCase("layout_alignBelow") && uniqueId > 0) {
        params.addRule(RelativeLayout.BELOW, uniqueId);
      } else if (key.equalsIgnoreCase("layout_toEndOf") && uniqueId > 0) {
        params.addRule(RelativeLayout.END_OF, uniqueId);
      } else if (key.equalsIgnoreCase("layout_toLeftOf") && uniqueId > 0) {
        params.addRule(RelativeLayout.LEFT_OF, uniqueId);
      } else if (key.equalsIgnoreCase("layout_toRightOf") && uniqueId > 0) {
        params.addRule(RelativeLayout.RIGHT_OF, uniqueId);
      } else if (key.equalsIgnoreCase("layout_toStartOf") && uniqueId > 0) {
        params.addRule(RelativeLayout.START_OF, uniqueId);
      }
    }

    // Setting the params again makes the child request a new layout with the added rules.
    childView.setLayoutParams(params);
  }

  /**
   * TimePicker is a FrameLayout, so group and frame attributes apply to it. No time values are
   * read.
   */
  private TimePicker createTimePicker(final AttributeMap node) {
    TimePicker timePicker = new TimePicker(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      timePicker.setId(TimePicker.generateViewId());
    }
    node.setUniqueId(timePicker.getId());
    applyCommonAttributes(timePicker, node);
    applyGroupAttributes(timePicker, node);
    applyFrameAttributes(timePicker, node);
    return timePicker;
  }

  /**
   * Shared by SearchView widgets and the search action view that buildMenuItems creates. Inner
   * parts are found by resource name through getIdentifier and styled only when found.
   * searchBackgroundColor and searchButtonsColor are read only inside the searchTextColor branch,
   * so they have no effect without it.
   */
  private void applySearchViewAttributes(final SearchView searchView, final AttributeMap node) {
    HashMap<String, String> map = node.getAttributes();

    if (map.containsKey("gravity")) {
      int gravity = AttributeParser.parseGravity(node.getAttributes().get("gravity"));
      searchView.setGravity(gravity);
    }

    if (map.containsKey("iconifiedByDefault")) {
      boolean iconified =
          ValueParser.parseBoolean(node.getAttributes().get("iconifiedByDefault"), false);
      searchView.setIconifiedByDefault(iconified);
    }

    if (map.containsKey("inputType")) {
      int inputType = AttributeParser.parseInputType(node.getAttributes().get("inputType"));
      searchView.setInputType(inputType);
    }

    // maxWidth is in pixels; an unreadable value becomes 300.
    if (map.containsKey("maxWidth")) {
      int maxWidth = ValueParser.parseInt(node.getAttributes().get("maxWidth"), 300);
      searchView.setMaxWidth(maxWidth);
    }

    if (map.containsKey("queryHint")) {
      CharSequence queryHint = node.getAttributes().get("queryHint");
      searchView.setQueryHint(queryHint.toString());
    }

    TextView searchText;
    ImageView searchIcon;
    int buttonsColor;

    if (map.containsKey("searchTextColor")) {
      searchText =
          (TextView)
              searchView.findViewById(
                  searchView
                      .getContext()
                      .getResources()
                      .getIdentifier("android:id/search_src_text", null, null));
      if (searchText != null) {
        System.out.println("*** Setting Search Item Text and HintText Colors to White");
        searchText.setTextColor(Color.parseColor(node.getAttribute("searchTextColor")));
        searchText.setHintTextColor(Color.parseColor(node.getAttribute("searchTextColor")));
        if (map.containsKey("searchBackgroundColor")) {
          searchText.setBackgroundColor(Color.parseColor(map.get("searchBackgroundColor")));
        }
      }
      if (map.containsKey("searchButtonsColor")) {
        buttonsColor = Color.parseColor(map.get("searchButtonsColor"));
        searchIcon =
            (ImageView)
                searchView.findViewById(
                    searchView
                        .getContext()
                        .getResources()
                        .getIdentifier("android:id/search_button", null, null));
        if (searchIcon != null) {
          // MULTIPLY scales each pixel's colour by the given colour, so a white icon takes that
          // colour exactly and keeps its shape.
          searchIcon.setColorFilter(buttonsColor, PorterDuff.Mode.MULTIPLY);
        }
        View searchPlate =
            searchView.findViewById(
                searchView
                    .getContext()
                    .getResources()
                    .getIdentifier("android:id/search_plate", null, null));
        if (searchPlate != null) {
          Drawable searchPlateBg = searchPlate.getBackground();
          searchPlateBg.setColorFilter(buttonsColor, PorterDuff.Mode.MULTIPLY);
        }
        searchIcon =
            (ImageView)
                searchView.findViewById(
                    searchView
                        .getContext()
                        .getResources()
                        .getIdentifier("android:id/search_close_btn", null, null));
        if (searchIcon != null) {
          searchIcon.setColorFilter(buttonsColor, PorterDuff.Mode.MULTIPLY);
        }
      }
    }
  }

  /**
   * applyTextAttributes runs before applyToggleButtonAttributes, so textOff or textOn overwrite a
   * plain text value to match the checked state. No click action is attached here, but
   * applyCommonAttributes may make this button show and hide another view through viewId.
   */
  private ToggleButton createToggleButton(final AttributeMap node) {
    ToggleButton toggleButton = new ToggleButton(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      toggleButton.setId(ToggleButton.generateViewId());
    }
    node.setUniqueId(toggleButton.getId());
    applyCommonAttributes(toggleButton, node);
    applyTextAttributes(toggleButton, node);
    applyToggleButtonAttributes(toggleButton, node);
    System.out.println(
        "--- ToggleButton text="
            + toggleButton.getText()
            + " offText="
            + toggleButton.getTextOff()
            + " onText="
            + toggleButton.getTextOn());
    return toggleButton;
  }

  /**
   * Builds a new adapter on every call, so a merge replaces the items and resets the selection
   * unless a saved preference restores it. Dropdown offsets and width are applied only from API
   * 16.
   */
  private void applySpinnerAttributes(final Spinner spinner, final AttributeMap node) {

    HashMap<String, String> map = node.getAttributes();
    if (map.containsKey("dropDownHorizontalOffset")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        spinner.setDropDownHorizontalOffset(
            ValueParser.parseInt(map.get("dropDownHorizontalOffset"), 0));
      }
    }

    if (map.containsKey("dropDownVerticalOffset")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        spinner.setDropDownVerticalOffset(
            ValueParser.parseInt(map.get("dropDownVerticalOffset"), 0));
      }
    }

    if (map.containsKey("dropDownWidth")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        int dropDownWidth = AttributeParser.parseLayoutSize(map.get("dropDownWidth"));
        spinner.setDropDownWidth(dropDownWidth);
      }
    }

    if (map.containsKey("gravity")) {
      int gravity = AttributeParser.parseGravity(map.get("gravity"));
      spinner.setGravity(gravity);
    }

    // items is split on sepChar, which String.split reads as a regular expression. The default ","
    // works as written, but a separator such as a pipe must be escaped with a backslash. For
    // example, items="Red,Green,Blue" gives three entries in that order.
    if (node.getAttributes().containsKey("items")) {
      String sepChar;

      ArrayList arrayList = new ArrayList();
      ArrayAdapter arrayAdapter =
          new ArrayAdapter(
              activity, android.R.layout.simple_list_item_1, arrayList);

      // The adapter is attached while empty; addAll then fills it and notifies the spinner.
      spinner.setAdapter(arrayAdapter);

      sepChar = ",";
      if (node.getAttributes().containsKey("sepChar")) {
        sepChar = node.getAttribute("sepChar");
      }

      String[] items = node.getAttribute("items").split(sepChar);
      arrayAdapter.addAll(items);

      // A stored choice is restored only when stateVariable is present and usePrefs parses as
      // true. With usePosition true, the stored value is a row index. Otherwise it is the item
      // text, matched exactly by getPosition, and a text that is no longer in the list leaves the
      // default first row selected.
      if (node.getAttributes().containsKey("stateVariable") && node.getAttributes().containsKey("usePrefs")) {
        boolean usePrefs = ValueParser.parseBoolean(node.getAttribute("usePrefs"), false);
        if (usePrefs) {
          boolean usePosition;

          String stateVariable = node.getAttribute("stateVariable");
          if (AppStreamApp.getPreferences().contains(stateVariable)) {
            int position;

            String selectedItem = AppStreamApp.getPreferences().getString(stateVariable, null);
            usePosition = ValueParser.parseBoolean(node.getAttribute("usePosition"), false);
            if (usePosition) {
              position = AppStreamApp.getPreferences().getInt(stateVariable, -1);
              // -1 means no index was found; any index of 0 or more is selected as it is.
              if (position > -1) {
                spinner.setSelection(position);
              }
            } else if (selectedItem != null) {

              position = arrayAdapter.getPosition(selectedItem);
              if (position >= 0) {
                spinner.setSelection(position);
                spinner.setSelected(true);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Maps leaf widget tags, compared without case, to their create methods. It returns null for any
   * other tag, so that addChildView can try createView next.
   */
  private View createWidget(final AttributeMap node, final View parentView) {

    String tag = node.getTag();

    if (tag.equalsIgnoreCase("TextView")) {
      return createTextView(node);
    }

    if (tag.equalsIgnoreCase("ImageView")) {
      return createImageView(node);
    }

    if (tag.equalsIgnoreCase("Button")) {
      return createButton(node);
    }

    if (tag.equalsIgnoreCase("EditText")) {
      return createEditText(node);
    }

    if (tag.equalsIgnoreCase("TextInputEditText")) {
      return createTextInputEditText(node, parentView);
    }

    if (tag.equalsIgnoreCase("TextInputLayout")) {
      return createTextInputLayout(node);
    }

    if (tag.equalsIgnoreCase("Spinner")) {
      return createSpinner(node);
    }

    if (tag.equalsIgnoreCase("CheckBox")) {
      return createCheckBox(node);
    }

    if (tag.equalsIgnoreCase("RadioButton")) {
      return createRadioButton(node);
    }

    if (tag.equalsIgnoreCase("RatingBar")) {
      return createRatingBar(node);
    }

    if (tag.equalsIgnoreCase("Switch")) {
      return createSwitch(node);
    }

    if (tag.equalsIgnoreCase("SearchView")) {
      return createSearchView(node);
    }

    if (tag.equalsIgnoreCase("ProgressBar")) {
      return createProgressBar(node);
    }

    if (tag.equalsIgnoreCase("ToggleButton")) {
      return createToggleButton(node);
    }

    if (tag.equalsIgnoreCase("DatePicker")) {
      return createDatePicker(node);
    }

    if (tag.equalsIgnoreCase("TimePicker")) {
      return createTimePicker(node);
    }

    if (tag.equalsIgnoreCase("AutoCompleteTextView")) {
      return createAutoCompleteTextView(node);
    }

    if (tag.equalsIgnoreCase("WebView")) {
      return createWebView(node);
    }

    if (tag.equalsIgnoreCase("PlayerView")) {
      return createPlayerView(node);
    }

    if (tag.equalsIgnoreCase("AdView")) {
      return createAdView(node);
    }

    return null;
  }

  /**
   * Links a Button named by viewId to this player. The button is found through
   * activity.findViewById, so it must already be attached, which with depth-first building means
   * earlier in the tree. Each press flips getPlayWhenReady, which pauses or resumes playback.
   */
  private void bindPlayerStartStopButton(final PlayerView playerView, final AttributeMap node) {

    if (node.getAttributes().containsKey("viewId")) {
      String widgetId = node.getAttribute("viewId");
      AttributeMap widgetNode = registry.getNodeMap().get(widgetId);
      if (widgetNode != null) {
        Button startStopButton = activity.findViewById(widgetNode.getUniqueId());
        startStopButton.setOnClickListener(
            new View.OnClickListener() {
              public void onClick(View v) {
                System.out.println(
                    " ---- Press Start/Stop Button associated with the Player ----- ");

                Player player = playerView.getPlayer();
                // A player that a toggle has not shown yet has none, and the press does nothing.
                if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
              }
            });
      }
    }
  }

  /**
   * MobileAds.initialize(activity) runs only while no banner is held and no native ad view has been made.
   * adLoaderCount only grows, so after the first native ad view this call never runs from here
   * again.
   */
  private UnifiedNativeAdView createNativeAdView(AttributeMap node) {
    UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      adView.setId(UnifiedNativeAdView.generateViewId());
    }
    node.setUniqueId(adView.getId());
    applyCommonAttributes(adView, node);

    if (adViews.size() == 0 && adLoaderCount == 0) {
      MobileAds.initialize(activity);
    }
    adLoaderCount++;

    return adView;
  }

  /**
   * Turns a ShapeDrawable into a dashed outline when all four shape stroke keys are present. The
   * STROKE style drops the fill, and the stroke colour replaces the colour the caller set. For
   * example, width 2, dash 6 and gap 3 draw 6-pixel dashes with 3-pixel gaps, 2 pixels thick.
   */
  private void applyStrokeDash(ShapeDrawable shapeDrawable, final AttributeMap node) {
    int strokeColor;
    float strokeWidth;
    float dashWidth;
    float dashGap;

    if (node.getAttributes().containsKey("shape:strokeColor")
        && node.getAttributes().containsKey("shape:strokeWidth")
        && node.getAttributes().containsKey("shape:strokeDashWidth")) {
      if (node.getAttributes().containsKey("shape:strokeDashGap")) {
        strokeColor = Color.parseColor(node.getAttribute("shape:strokeColor"));
        strokeWidth = ValueParser.parseFloat(node.getAttribute("shape:strokeWidth"), 1);
        dashWidth = ValueParser.parseFloat(node.getAttribute("shape:strokeDashWidth"), 1);
        dashGap = ValueParser.parseFloat(node.getAttribute("shape:strokeDashGap"), 1);

        Paint paint = shapeDrawable.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
      }
    }
  }

  /**
   * A standalone pager: passing no TabLayout makes the pager own the node's unique id and common
   * attributes.
   */
  private void addViewPager(final AttributeMap node, final ViewGroup parent) {

    addViewPagerContent(node, parent, null);
  }

  /**
   * Switch settings applied after the text step. showText and splitTrack need API 21, and the
   * sizes and thumb image need API 16. textStyle is applied to whatever typeface is current, so it
   * combines with a typeface set earlier.
   */
  private void applySwitchAttributes(final Switch toggle, final AttributeMap node) {

    HashMap<String, String> map = node.getAttributes();

    if (map.containsKey("checked")) {

      toggle.setChecked(ValueParser.parseBoolean(node.getAttributes().get("checked"), false));
    }

    if (map.containsKey("showText")) {

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        toggle.setShowText(ValueParser.parseBoolean(node.getAttributes().get("showText"), true));
      }
    }

    if (map.containsKey("splitTrack")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        toggle.setSplitTrack(ValueParser.parseBoolean(node.getAttributes().get("splitTrack"), true));
      }
    }

    if (map.containsKey("switchMinWidth")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        toggle.setSwitchMinWidth(ValueParser.parseInt(node.getAttributes().get("switchMinWidth"), 0));
      }
    }

    if (map.containsKey("switchPadding")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        toggle.setSwitchPadding(ValueParser.parseInt(node.getAttributes().get("switchPadding"), 0));
      }
    }

    if (map.containsKey("textOff")) {

      CharSequence textOff = node.getAttributes().get("textOff");
      toggle.setTextOff(textOff.toString());
    }

    if (map.containsKey("textOn")) {

      CharSequence textOn = node.getAttributes().get("textOn");
      toggle.setTextOn(textOn.toString());
    }

    if (map.containsKey("thumbSrc")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

        String imagePath = node.getAttributes().get("thumbSrc");
        com.bumptech.glide.RequestBuilder glideRequest =
            AppGlide.with(activity.getApplicationContext()).load(imagePath);
        final Switch finalSwitch = toggle;
        glideRequest.into(
            new SimpleTarget<Drawable>() {
              @Override
              public void onResourceReady(
                  Drawable drawable,
                  com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {

                finalSwitch.setThumbDrawable(drawable);
              }
            });
      }
    }

    if (map.containsKey("thumbTextPadding")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        toggle.setThumbTextPadding(
            ValueParser.parseInt(node.getAttributes().get("thumbTextPadding"), 5));
      }
    }

    if (map.containsKey("textStyle")) {
      CharSequence style = node.getAttributes().get("textStyle");
      int textStyle = AttributeParser.parseTextStyle(style.toString());
      toggle.setTypeface(toggle.getTypeface(), textStyle);
    }
  }

  /**
   * Builds a ViewPager whose pages are the node's children, each built only when the pager asks
   * for it. Widgets on a page not yet shown are therefore not in the view tree and can't be found
   * by id. With a TabLayout, each tab takes its title from the page's title attribute, and gets a
   * tag with the page node id, optional margins and an optional icon loaded by Glide.
   */
  private void addViewPagerContent(
      final AttributeMap node, final ViewGroup parent, final TabLayout tabLayout) {

    androidx.viewpager.widget.ViewPager viewPager = new androidx.viewpager.widget.ViewPager(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      viewPager.setId(ViewGroup.generateViewId());
    }

    int defaultId = viewPager.getId();
    // A standalone pager takes the node's unique id and its common attributes, such as layout
    // size.
    if (tabLayout == null) {
      node.setUniqueId(defaultId);
      applyCommonAttributes(viewPager, node);
    } else {
      // In tab mode the node's unique id stays the TabLayout's, so the pager's id is kept only in
      // this attribute.
      node.setAttribute("siblingUniqueId", Integer.toString(defaultId));
    }

    // Pages are collected once, so children added to this node later are not counted by getCount.
    final ArrayList<AttributeMap> pages = new ArrayList<AttributeMap>();
    // Every direct child becomes a page, whatever its tag.
    AttributeMap pageChild = node.firstChild;
    while (pageChild != null) {
      pages.add(pageChild);
      pageChild = pageChild.nextSibling;
    }

    viewPager.setAdapter(
        new androidx.viewpager.widget.PagerAdapter() {

          // The adapter count is the number of page nodes collected above.
          public int getCount() {
            return pages.size();
          }

          @Override
          public void destroyItem(ViewGroup container, int position, Object object) {

            System.out.println(
                "=== viewPager destroyItem called position=" + position + " ====");

            // State is synced with true before the page's players are stopped and its view
            // removed; position selects the players whose tabPosition matches it.
            activity.syncStateVariables(true);
            stopPlayers(position);
            container.removeView((View) object);
          }

          @Override
          public boolean isViewFromObject(View view, Object object) {
            return view == object;
          }

          public CharSequence getPageTitle(int position) {
            return pages.get(position).getAttribute("title");
          }

          // Builds only the first child of the page node, with its own subtree, so any further
          // children of a page are not drawn. The returned view is what isViewFromObject() compares against.
          public Object instantiateItem(ViewGroup container, int position) {

            System.out.println(
                "=== viewPager instantiateItem called position=" + position + " ====");

            AttributeMap pageNode = pages.get(position);
            // Pages still on show are saved first, so the restore below keeps their values.
            if (container.getChildCount() > 0) {
              activity.syncStateVariables(true);
            }
            // addChildView adds the page view to the container itself, so the adapter does not add
            // it again. A page whose first child is a TabLayout, ViewPager, menus or unknown tag
            // yields null.
            View childView = addChildView(container, pageNode, pageNode.firstChild);
            activity.syncStateVariables(false);
            return childView;
          }
        });

    // The pager is added before setupWithViewPager runs, and in tab mode it lands right after the
    // TabLayout.
    parent.addView(viewPager);

    if (tabLayout != null) {
      // setupWithViewPager creates one tab per page from the adapter, so getTabAt returns a tab
      // for every index below pages.size().
      tabLayout.setupWithViewPager(viewPager);
      for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {

        final TabLayout.Tab tab = tabLayout.getTabAt(pageIndex);
        // Each tab carries its page node's id as its tag.
        tab.setTag(pages.get(pageIndex).getId());

        if (node.getAttributes().containsKey("tabMargins")) {
          // Tab margins reach the tab views through the TabLayout's first child, the strip that
          // holds one view per tab. The four values from parseRectValues are used as left, top,
          // right and bottom.
          ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
          View tabView = slidingTabStrip.getChildAt(pageIndex);
          int[] margins = AttributeParser.parseRectValues(node.getAttribute("tabMargins"));
          if (tabView != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
            tabView.requestLayout();
          }
        }

        // Page icons load asynchronously and appear on their tab when Glide delivers them.
        if (pages.get(pageIndex).getAttributes().containsKey("icon")) {
          String icon = pages.get(pageIndex).getAttribute("icon");
          com.bumptech.glide.RequestBuilder glideRequest =
              AppGlide.with(activity.getApplicationContext()).load(icon);
          glideRequest.into(
              new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(
                    Drawable drawable,
                    com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {

                  tab.setIcon(drawable);
                }
              });
        }
      }
    }
  }

  /**
   * hint goes on the layout, which shows it as a floating label; passwordToggleEnabled adds the
   * show-password toggle.
   */
  private void applyTextInputAttributes(
      final TextInputLayout textInputLayout, final AttributeMap node) {

    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();
      if (key.equalsIgnoreCase("hint")) {
        textInputLayout.setHint(val);
      } else if (key.equalsIgnoreCase("passwordToggleEnabled")) {
        textInputLayout.setPasswordVisibilityToggleEnabled(
            ValueParser.parseBoolean(val, false));
      }
    }
  }

  /**
   * Common attributes are applied first; then applyWebViewAttributes installs the client and
   * starts loading.
   */
  private WebView createWebView(final AttributeMap node) {

    WebView webView = new WebView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      webView.setId(WebView.generateViewId());
    }
    node.setUniqueId(webView.getId());
    applyCommonAttributes(webView, node);
    applyWebViewAttributes(webView, node);

    return webView;
  }

  /**
   * Applies text keys in HashMap order, then two fixed steps. First, a saved preference can
   * replace the text for TextView, EditText and AutoCompleteTextView nodes. Second, HTML links are
   * turned into clickable spans. typeface, textStyle and fontPathAndName all set the typeface, so
   * when several are given the result follows HashMap order.
   */
  private void applyTextAttributes(final TextView textView, final AttributeMap node) {

    int autoLinkMask;
    int breakStrategy;
    int width;
    Typeface typeface;

    boolean bContainsHtml = false;

    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();

      // textHtml must be exactly "true", with matching case, unlike flags read through
      // ValueParser. It is looked up directly, so its place in the map does not matter.
      if (key.equalsIgnoreCase("text")) {

        String textHtml = node.getAttribute("textHtml");
        if (textHtml != null && textHtml.equals("true")) {
          // From API 24 fromHtml takes a flags argument; FROM_HTML_MODE_LEGACY keeps the behaviour
          // of the older one-argument form.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(val, Html.FROM_HTML_MODE_LEGACY));
          } else {
            textView.setText(Html.fromHtml(val));
          }
          bContainsHtml = true;
        } else {
          textView.setText(val);
        }
      } else if (key.equalsIgnoreCase("autoLink")) {
        autoLinkMask = AttributeParser.parseAutoLink(val);
        textView.setAutoLinkMask(autoLinkMask);
      } else if (key.equalsIgnoreCase("clickable")) {
        textView.setClickable(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("linksClickable")) {
        textView.setLinksClickable(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("breakStrategy")) {
        // The strategy is parsed on every version but applied only from API 23.
        breakStrategy = AttributeParser.parseBreakStrategy(val);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          textView.setBreakStrategy(breakStrategy);
        }
      } else if (key.equalsIgnoreCase("allCaps")) {
        textView.setAllCaps(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("typeface")) {
        typeface = AttributeParser.parseTypeface(val);
        textView.setTypeface(typeface);
      } else if (key.equalsIgnoreCase("textStyle")) {
        int textStyle = AttributeParser.parseTextStyle(val);
        textView.setTypeface(textView.getTypeface(), textStyle);
      } else if (key.equalsIgnoreCase("width")) {
        width = ValueParser.parseInt(val, 100);
        textView.setWidth(width);
      } else if (key.equalsIgnoreCase("height")) {
        int height = ValueParser.parseInt(val, 20);
        textView.setHeight(height);
      } else if (key.equalsIgnoreCase("inputType")) {
        int inputType = AttributeParser.parseInputType(val);
        textView.setInputType(inputType);
      } else if (key.equalsIgnoreCase("justification")) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          int justificationMode = AttributeParser.parseJustificationMode(val);
          textView.setJustificationMode(justificationMode);
        }
      } else if (key.equalsIgnoreCase("textColor")) {
        // textColor, textColorHighlight and backgroundColor all go through Color.parseColor, so an
        // unreadable value throws.
        int textColor = Color.parseColor(val);
        textView.setTextColor(textColor);
      } else if (key.equalsIgnoreCase("textColorHighlight")) {
        int textColorHighlight = Color.parseColor(val);
        textView.setHighlightColor(textColorHighlight);
      } else if (key.equalsIgnoreCase("backgroundColor")) {
        int backgroundColor = Color.parseColor(val);
        textView.setBackgroundColor(backgroundColor);
      } else if (key.equalsIgnoreCase("maxLines")) {
        // maxLines, minLines and lines fall back to 1. lines sets both limits, so it replaces
        // maxLines and minLines when it runs after them.
        int maxLines = ValueParser.parseInt(val, 1);
        textView.setMaxLines(maxLines);
      } else if (key.equalsIgnoreCase("minLines")) {
        int minLines = ValueParser.parseInt(val, 1);
        textView.setMinLines(minLines);
      } else if (key.equalsIgnoreCase("lines")) {
        int lines = ValueParser.parseInt(val, 1);
        textView.setLines(lines);
      } else if (key.equalsIgnoreCase("maxHeight")) {
        int maxHeight = ValueParser.parseInt(val, 20);
        textView.setMaxHeight(maxHeight);
      } else if (key.equalsIgnoreCase("minHeight")) {
        int minHeight = ValueParser.parseInt(val, 10);
        textView.setMinHeight(minHeight);
      } else if (key.equalsIgnoreCase("maxWidth")) {
        int maxWidth = ValueParser.parseInt(val, 10);
        textView.setMaxWidth(maxWidth);
      } else if (key.equalsIgnoreCase("minEms")) {
        int minEms = ValueParser.parseInt(val, 10);
        textView.setMinEms(minEms);
      } else if (key.equalsIgnoreCase("textSize")) {
        // The parsed dimension is applied as raw pixels; an unreadable value gives 50 px.
        float textSize = ValueParser.parseDimension(val, 50);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      } else if (key.equalsIgnoreCase("hint")) {
        textView.setHint(val);
      } else if (key.equalsIgnoreCase("gravity")) {
        int gravity = AttributeParser.parseGravity(val);
        textView.setGravity(gravity);
      } else if (key.equalsIgnoreCase("textIsSelectable")) {
        textView.setTextIsSelectable(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("fontPathAndName")) {
        // FontLoader loads the font with the application context. Typeface.NORMAL drops any bold
        // or italic that textStyle set earlier in the loop.
        Typeface tf = FontLoader.load(activity.getApplicationContext(), val);
        textView.setTypeface(tf, Typeface.NORMAL);
      }
    }

    final String tag = node.getTag();
    // Only these three tags restore saved text; Button, CheckBox and others ignore stateVariable
    // here.
    if (tag.equalsIgnoreCase("TextView")
        || tag.equalsIgnoreCase("EditText")
        || tag.equalsIgnoreCase("AutoCompleteTextView")) {
      // Check If there is a state variable for the Text
      if (node.getAttributes().containsKey("stateVariable") && node.getAttributes().containsKey("usePrefs")) {

        boolean usePrefs = ValueParser.parseBoolean(node.getAttribute("usePrefs"), false);
        if (usePrefs) {
          String stateVariable = node.getAttribute("stateVariable");
          // A saved string is set as plain text and replaces the text attribute, including HTML
          // text.
          if (AppStreamApp.getPreferences().contains(stateVariable)) {
            String text = AppStreamApp.getPreferences().getString(stateVariable, null);
            if (text != null) {
              textView.setText(text);
            }
          }
        }
      }
    }

    // fromHtml turns anchor tags into URLSpans. Each one is swapped for a ClickableSpan over the
    // same range, which hands the parsed link payload to LinkHandler and then notifies the
    // activity. A link whose payload parses empty loses its span and becomes plain text.
    if (bContainsHtml) {
      SpannableString spannableString = new SpannableString(textView.getText());
      URLSpan[] urls =
          spannableString.getSpans(0, spannableString.length(), URLSpan.class);
      if (urls != null && urls.length > 0) {
        for (final URLSpan urlSpan : urls) {
          int start = spannableString.getSpanStart(urlSpan);
          int end = spannableString.getSpanEnd(urlSpan);
          spannableString.removeSpan(urlSpan);
          final HashMap<String, String> linkPayload = LinkHandler.parseLinks(urlSpan.getURL());
          if (linkPayload.size() > 0) {
            spannableString.setSpan(
                new ClickableSpan() {
                  @Override
                  public void onClick(View view) {
                    try {
                      LinkHandler.handle(node, linkPayload);

                      activity.handleWidgetAction(textView, null, null);
                    } catch (ActivityNotFoundException e) {
                      System.out.println(
                          "***** ActivityNotFoundException:error=" + e.toString());
                    }
                  }
                },
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }

          textView.setText(spannableString);
        }
        // LinkMovementMethod sends taps to the ClickableSpans; without it, tapping a link does
        // nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }

  /**
   * Builds one node's view, attaches it to parent according to the parent node's tag, recurses
   * into containers, and returns the view or null. menus nodes, TabLayout and ViewPager nodes and
   * unknown tags return null; the tab and pager branches attach their own views. ConstraintLayout
   * and RelativeLayout children get their placement only after being added, since those steps look
   * the child up inside the layout or read its params.
   */
  private View addChildView(
      final View parent, final AttributeMap parentNode, final AttributeMap childNode) {

    if (childNode.getTag().equalsIgnoreCase("menus")) {
      return null;
    }

    // Leaf widgets are tried first and containers second. TabLayout and ViewPager tags match
    // neither table, so both calls return null for them.
    View widget = createWidget(childNode, parent);
    if (widget == null) {
      widget = createView(childNode);
    }

    if (childNode.getTag().equalsIgnoreCase("TabLayout")) {
      addTabLayout(childNode, (ViewGroup) parent);
      return null;
    }

    if (childNode.getTag().equalsIgnoreCase("ViewPager")) {
      addViewPager(childNode, (ViewGroup) parent);
      return null;
    }

    if (widget == null) {
      return null;
    }

    String parentType = parentNode.getTag();
    if (parentType.equalsIgnoreCase("ConstraintLayout")) {
      ConstraintLayout parentLayout = (ConstraintLayout) parent;
      parentLayout.addView(widget);
      applyConstraints(parentLayout, childNode);
    } else if (parentType.equalsIgnoreCase("LinearLayout")) {
      ((LinearLayout) parent).addView(widget);
    } else if (parentType.equalsIgnoreCase("TableLayout")) {
      ((TableLayout) parent).addView(widget);
    } else if (parentType.equalsIgnoreCase("RelativeLayout")) {
      RelativeLayout relativeLayout = (RelativeLayout) parent;
      relativeLayout.addView(widget);
      applyRelativeLayoutRules(relativeLayout, childNode, widget);
    } else if (parentType.equalsIgnoreCase("FrameLayout")) {
      ((FrameLayout) parent).addView(widget);
    } else if (parentType.equalsIgnoreCase("ListView")) {
      ((ListView) parent).addView(widget);
    } else if (parentType.equalsIgnoreCase("GridView")) {
      ((GridView) parent).addView(widget);
    } else if (parentType.equalsIgnoreCase("RadioGroup")) {
      ((RadioGroup) parent).addView(widget);
    } else {
      ((ViewGroup) parent).addView(widget);
    }

    // Children are built after the container is attached, so deeper widgets can find it through
    // activity.findViewById. A node tagged AdView never gets child views.
    if (widget instanceof ViewGroup && !childNode.getTag().equalsIgnoreCase("AdView")) {
      addChildViews((ViewGroup) widget, childNode);
    }

    // The native ad is requested only after the children exist, because binding looks the asset
    // views up inside this view.
    if (widget instanceof UnifiedNativeAdView) {
      loadNativeAd((UnifiedNativeAdView) widget, childNode);
    }

    return widget;
  }

  /**
   * checked is set first so the shown label can be matched to it. Setting textOff or textOn does
   * not change the text already shown, so the label for the current state is copied into the text.
   */
  private void applyToggleButtonAttributes(
      final ToggleButton toggleButton, final AttributeMap node) {
    HashMap<String, String> map = node.getAttributes();

    if (map.containsKey("checked")) {
      toggleButton.setChecked(ValueParser.parseBoolean(node.getAttributes().get("checked"), false));
    }

    if (map.containsKey("textOff")) {
      CharSequence textOff = node.getAttributes().get("textOff");
      toggleButton.setTextOff(textOff.toString());
      if (!toggleButton.isChecked()) {
        toggleButton.setText(toggleButton.getTextOff());
      }
    }

    if (map.containsKey("textOn")) {
      CharSequence textOn = node.getAttributes().get("textOn");
      toggleButton.setTextOn(textOn.toString());
      if (toggleButton.isChecked()) {
        toggleButton.setText(toggleButton.getTextOn());
      }
    }
  }

  /**
   * Handles two cases. A view with toggleButtonId is shown or hidden by that ToggleButton; a
   * ToggleButton with viewId shows or hides the named view. In both cases the other view is found
   * through activity.findViewById and must already be attached. Each press switches between
   * VISIBLE and GONE and leaves INVISIBLE alone. A PlayerView shown this way is initialized on its
   * first show, which the clicked attribute records.
   */
  private void bindToggleVisibility(final View toggle, final AttributeMap node) {

    if (node.getAttributes().containsKey("toggleButtonId")) {

      String widgetId = node.getAttribute("toggleButtonId");
      AttributeMap widgetNode = registry.getNodeMap().get(widgetId);
      if (widgetNode != null) {
        // toggleButtonId must name a ToggleButton. If that button is already checked, the view is
        // made visible at once.
        ToggleButton toggleButton = activity.findViewById(widgetNode.getUniqueId());
        if (toggleButton.isChecked()) {
          toggle.setVisibility(View.VISIBLE);
        }
        // setOnClickListener keeps a single listener, so this replaces any listener the button
        // had. The ToggleButton still flips its own checked state on each click.
        toggleButton.setOnClickListener(
            new View.OnClickListener() {
              public void onClick(View v) {

                int visibility = toggle.getVisibility();
                if (visibility == View.VISIBLE) {
                  toggle.setVisibility(View.GONE);
                } else if (visibility == View.GONE) {
                  toggle.setVisibility(View.VISIBLE);
                  if (node.getTag().equalsIgnoreCase("PlayerView")) {
                    if (!node.getAttributes().containsKey("clicked")) {
                      // clicked stops later shows from calling initializePlayer again.
                      // releasePlayers and stopPlayers remove it, so the next show initializes the
                      // player again.
                      node.setAttribute("clicked", "true");
                      System.out.println(" ---- initializePlayer deferred ------ ");

                      AttributeParser.initializePlayer((PlayerView) toggle, node, activity);
                    }
                  }
                }
              }
            });
      }

    } else {
      if (node.getTag().equalsIgnoreCase("ToggleButton")) {

        if (node.getAttributes().containsKey("viewId")) {
          String widgetId = node.getAttribute("viewId");
          final AttributeMap widgetNode = registry.getNodeMap().get(widgetId);
          if (widgetNode != null) {

            final View toggleView = activity.findViewById(widgetNode.getUniqueId());
            if (toggleView != null) {
              toggle.setOnClickListener(
                  new View.OnClickListener() {
                    public void onClick(View v) {

                      int visibility = toggleView.getVisibility();
                      if (visibility == View.VISIBLE) {

                        toggleView.setVisibility(View.GONE);
                      } else if (visibility == View.GONE) {
                        toggleView.setVisibility(View.VISIBLE);
                        if (widgetNode.getTag().equalsIgnoreCase("PlayerView")) {
                          if (!widgetNode.getAttributes().containsKey("clicked")) {
                            widgetNode.setAttribute("clicked", "true");
                            System.out.println(" ---- initializePlayer deferred ------ ");

                            AttributeParser.initializePlayer(
                                (PlayerView) toggleView, widgetNode, activity);
                          }
                        }
                      }
                    }
                  });
            }
          }
        }
      }
    }
  }

  /**
   * Creation path: layout params are built whenever both layout sizes are given.
   */
  private void applyCommonAttributes(final View view, final AttributeMap node) {
    applyCommonAttributes(view, node, false);
  }

  /**
   * Applies attributes shared by all views. It records the view's id as the node's unique id and
   * tags the view with the node id, then walks the attributes in HashMap order. Layout params are
   * created only when both layoutWidth and layoutHeight are given and skip is false; merges pass
   * true, so an existing view keeps its params. Toggle links, shape backgrounds and gradient
   * backgrounds follow in that order, so a gradient replaces a shape background.
   */
  private void applyCommonAttributes(
      final View view, final AttributeMap node, Boolean skip) {
    boolean bWidthSpecified = false;
    boolean bHeightSpecified = false;
    int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    int layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    int id = view.getId();
    node.setUniqueId(id);
    // applyConstraints finds views with findViewWithTag, so this tag must equal the node id.
    view.setTag(node.getId());
    AttributeMap parentNode = node.parent;

      for (Map.Entry<String, String> entry : node.getAttributes().entrySet())
      {
          String key = entry.getKey();
          String val = entry.getValue();
          if (key.equalsIgnoreCase("contentDescription")) {
              view.setContentDescription(val);
          } else if (key.equalsIgnoreCase("background")) {
              System.out.println("--- backgroundColor=" + val);
              // background sets a plain colour. backgroundGradient and the shape and gradient
              // steps after the loop may replace it, and a backgroundSrc image replaces whatever
              // is there when it arrives.
              view.setBackgroundColor(Color.parseColor(val));
          } else if (key.equalsIgnoreCase("backgroundGradient")) {
              GradientDrawable gradientDrawable =
                      new GradientDrawable(
                              GradientDrawable.Orientation.TOP_BOTTOM,
                              ValueParser.parseColors(val));
              view.setBackgroundDrawable(gradientDrawable);
          } else if (key.equalsIgnoreCase("visibility")) {
              // visibility is read as a boolean: false gives GONE, so the view takes no space.
              // INVISIBLE cannot be chosen here.
              boolean visibility = ValueParser.parseBoolean(val, true);
              if (visibility) {
                  view.setVisibility(View.VISIBLE);
              } else {
                  view.setVisibility(View.GONE);
              }
          } else if (key.equalsIgnoreCase("enabled")) {
              boolean enabled = ValueParser.parseBoolean(val, true);
              if (enabled) {
                  view.setEnabled(true);
              } else {
                  view.setEnabled(false);
              }
          } else if (key.equalsIgnoreCase("padding")) {
              // parseRectValues must give at least four values, read as left, top, right and
              // bottom.
              int[] padding = AttributeParser.parseRectValues(val);
              view.setPadding(padding[0], padding[1], padding[2], padding[3]);
          } else if (key.equalsIgnoreCase("layoutWidth")) {
              bWidthSpecified = true;
              // The sizes are only collected here. They become params after the loop, where
              // parentNode's tag chooses the params type.
              layoutWidth = AttributeParser.parseLayoutSize(val);
          } else if (key.equalsIgnoreCase("layoutHeight")) {
              bHeightSpecified = true;
              layoutHeight = AttributeParser.parseLayoutSize(val);
          } else if (key.equalsIgnoreCase("backgroundSrc")) {
              // Glide delivers the image later on the main thread, so this background replaces any
              // background set by the later steps once it arrives.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                  com.bumptech.glide.RequestBuilder glideRequest =
                          AppGlide.with(activity.getApplicationContext()).load(val);
                  final View finalView = view;
                  glideRequest.into(
                          new SimpleTarget<Drawable>() {
                              @Override
                              public void onResourceReady(
                                      Drawable resource,
                                      com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                  finalView.setBackground(resource);
                              }
                          });
              }
          } else if (key.equalsIgnoreCase("alpha")) {
              // alpha falls back to 0, so an unreadable value makes the view fully transparent.
              final float alpha = ValueParser.parseFloat(val, 0);
              view.setAlpha(alpha);
          } else if (key.equalsIgnoreCase("elevation")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  float elevation = ValueParser.parseDimension(val, 10);
                  view.setElevation(elevation);
              }
          } else if (key.equalsIgnoreCase("fitsSystemWindow")) {
              final boolean fitsSystemWindow = ValueParser.parseBoolean(val, true);
              view.setFitsSystemWindows(fitsSystemWindow);
          } else if (key.equalsIgnoreCase("focusable")) {
              final boolean focusable = ValueParser.parseBoolean(val, true);
              view.setFocusable(focusable);
          } else if (key.equalsIgnoreCase("foregroundSrc")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                  com.bumptech.glide.RequestBuilder glideRequest =
                          AppGlide.with(activity.getApplicationContext()).load(val);
                  final View finalView = view;
                  glideRequest.into(
                          new SimpleTarget<Drawable>() {
                              @Override
                              public void onResourceReady(
                                      Drawable resource,
                                      com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {

                                  finalView.setForeground(resource);
                              }
                          });
              }
          } else if (key.equalsIgnoreCase("foregroundGravity")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  // Here foregroundGravity is read as a plain integer, with Gravity.CENTER as
                  // fallback. For FrameLayouts, applyFrameAttributes runs afterwards and sets it
                  // again through AttributeParser.parseGravity.
                  int foregroundGravity =
                          ValueParser.parseInt(val, Gravity.CENTER);
                  view.setForegroundGravity(foregroundGravity);
              }
          } else if (key.equalsIgnoreCase("layoutDirection")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  int layoutDirection = AttributeParser.parseLayoutDirection(val);
                  view.setLayoutDirection(layoutDirection);
              }
          } else if (key.equalsIgnoreCase("layoutType")) {
              int layerType = AttributeParser.parseLayerType(val);
              view.setLayerType(layerType, null);
          } else if (key.equalsIgnoreCase("soundEffectEnabled")) {
              boolean soundEffectsEnabled = ValueParser.parseBoolean(val, false);
              view.setSoundEffectsEnabled(soundEffectsEnabled);
          } else if (key.equalsIgnoreCase("textAlignment")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  int textAlignment = AttributeParser.parseTextAlignment(val);
                  view.setTextAlignment(textAlignment);
              }
          } else if (key.equalsIgnoreCase("textDirection")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  int textDirection = AttributeParser.parseTextDirection(val);
                  view.setTextDirection(textDirection);
              }
          } else if (key.equalsIgnoreCase("minWidth")) {
              int minWidth = ValueParser.parseInt(val, 10);
              view.setMinimumWidth(minWidth);
          } else if (key.equalsIgnoreCase("minHeight")) {
              int minHeight = ValueParser.parseInt(val, 10);
              view.setMinimumHeight(minHeight);
          } else if (key.equalsIgnoreCase("rotation")) {
              float rotation = ValueParser.parseFloat(val, 0);
              view.setRotation(rotation);
          } else if (key.equalsIgnoreCase("rotationX")) {
              float rotationX = ValueParser.parseFloat(val, 0);
              view.setRotationX(rotationX);
          } else if (key.equalsIgnoreCase("rotationY")) {
              float rotationY = ValueParser.parseFloat(val, 0);
              view.setRotationY(rotationY);
          } else if (key.equalsIgnoreCase("scaleX")) {
              // scaleX and scaleY fall back to 0, so an unreadable value shrinks the view to
              // nothing on that axis.
              float scaleX = ValueParser.parseFloat(val, 0);
              view.setScaleX(scaleX);
          } else if (key.equalsIgnoreCase("scaleY")) {
              float scaleY = ValueParser.parseFloat(val, 0);
              view.setScaleY(scaleY);
          } else if (key.equalsIgnoreCase("translationX")) {
              float translationX = ValueParser.parseFloat(val, 0);
              view.setTranslationX(translationX);
          } else if (key.equalsIgnoreCase("translationY")) {
              float translationY = ValueParser.parseFloat(val, 0);
              view.setTranslationY(translationY);
          } else if (key.equalsIgnoreCase("translationZ")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  float translationZ = ValueParser.parseFloat(val, 0);
                  view.setTranslationZ(translationZ);
              }
          } else if (key.equalsIgnoreCase("toolTipText")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  view.setTooltipText(val);
              }
          } else if (key.equalsIgnoreCase("popupid")) {
              // Attaches a popup and sets the view's click listener. Create methods that call
              // applyClickAction afterwards replace this listener when the node also has an action
              // without a condition.
              attachPopupMenu(view, node);
          } else if (key.equalsIgnoreCase("contextmenuid")) {
              // Registration only marks the view; the menu itself is built when
              // registerContextMenu runs for it.
              activity.registerForContextMenu(view);
          }
      }

    // parentNode must be set whenever both sizes are given, since its tag chooses the params
    // class.
    if (!skip && bWidthSpecified && bHeightSpecified) {
      ViewGroup.LayoutParams params =
          AttributeParser.createLayoutParams(parentNode.getTag(), layoutWidth, layoutHeight, node);
      view.setLayoutParams(params);
    }

    // Toggle links are made here, as each view is created, so a link can only reach views already
    // attached.
    bindToggleVisibility(view, node);
    applyShapeBackground(view, node);
    applyGradientBackground(view, node);
  }

  /**
   * Returns the registry widget ids whose nodes are tagged PlayerView, in registry order. Every id
   * in getWidgetIds must have a node in getNodeMap.
   */
  private ArrayList<String> findPlayerWidgetIds() {

    ArrayList<String> widgetIdList = new ArrayList<String>();

    ArrayList<String> idList = registry.getWidgetIds();
    for (String id : idList) {
      AttributeMap widgetNode = registry.getNodeMap().get(id);
      if (widgetNode.getTag().equalsIgnoreCase("PlayerView")) {
        widgetIdList.add(id);
      }
    }
    return widgetIdList;
  }

  /**
   * Flags that apply to any ViewGroup, in HashMap order; boolean values fall back to false when
   * they can't be read.
   */
  private void applyGroupAttributes(final ViewGroup viewGroup, final AttributeMap node) {

    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();

      if (key.equalsIgnoreCase("addStatesFromChildren")) {
        viewGroup.setAddStatesFromChildren(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("clipChildren")) {
        viewGroup.setClipChildren(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("clipToPadding")) {
        viewGroup.setClipToPadding(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("persistentDrawingCache")) {

        int persistentDrawingCache = AttributeParser.parsePersistentDrawingCache(val);
        viewGroup.setPersistentDrawingCache(persistentDrawingCache);
      } else if (key.equalsIgnoreCase("splitMotionEvents")) {
        viewGroup.setMotionEventSplittingEnabled(ValueParser.parseBoolean(val, false));
      } else if (key.equalsIgnoreCase("descendantFocusability")) {
        int descendantFocusability = AttributeParser.parseDescendantFocusability(val);
        viewGroup.setDescendantFocusability(descendantFocusability);
      }
    }
  }

  /**
   * Does nothing unless loadUrl or loadData is given. Otherwise it sets the user agent and request
   * headers, optionally copies app cookies into the WebView, and optionally enables JavaScript
   * with a bridge object. It then installs a client that keeps every navigation inside the WebView
   * and loads the URL, or the data when there is no URL.
   */
  private void applyWebViewAttributes(final WebView webView, final AttributeMap node) {
    CookieManager cookieManager = null;

    HashMap<String, String> map = node.getAttributes();
    String loadUrl = null;
    String loadData = null;

    if (map.containsKey("loadUrl") || map.containsKey("loadData")) {

      loadUrl = node.getAttributes().get("loadUrl");
      loadData = node.getAttributes().get("loadData");

      // The agent string is the platform's http.agent property with the app's own prefix in front.
      String userAgent = System.getProperty("http.agent");
      webView
          .getSettings()
          .setUserAgentString("AppStream/0.9.6-demo-STAGE " + userAgent);

      // These headers go only with the first loadUrl; navigations through the client below call
      // loadUrl without them.
      final HashMap<String, String> requestHeaders = new HashMap<String, String>();
      requestHeaders.put("X-UUID", AppStreamApp.getDeviceUuid());
      requestHeaders.put("X-Appstream-Version", "0.9.6-demo-STAGE");

      // Cookies are copied before any load starts, so the first request carries them.
      if (map.containsKey("syncCookies")) {
        boolean syncCookies = ValueParser.parseBoolean(node.getAttributes().get("syncCookies"), false);
        if (syncCookies) {
          cookieManager = android.webkit.CookieManager.getInstance();
          cookieManager.setAcceptCookie(true);
          syncCookies(cookieManager);
        }
      }

      // bridge stays null when JavaScript is off, and updateBridgeForUrl then does nothing on
      // navigation.
      JsBridge bridge = null;
      if (map.containsKey("enableJavascript")) {
        boolean bJsEnabled =
            ValueParser.parseBoolean(node.getAttributes().get("enableJavascript"), false);
        if (bJsEnabled) {
          WebSettings webSettings = webView.getSettings();
          webSettings.setJavaScriptEnabled(true);
          webSettings.setDomStorageEnabled(true);
          JsBridge javaScriptInterface =
              new JsBridge(activity.getApplicationContext());
          javaScriptInterface.setActivity(activity);
          // addJavascriptInterface exposes the bridge's annotated methods to page scripts under a
          // fixed global name. That name must match the one updateBridgeForUrl adds and removes.
          webView.addJavascriptInterface(javaScriptInterface, "AppStream");
          bridge = javaScriptInterface;
        }
      }

      final JsBridge finalBridge = bridge;
      // The bridge is tied to the origin of the first URL. A page loaded from data has no such
      // origin, so any navigation from it removes the bridge.
      final String bridgeOrigin = loadUrl != null ? originOf(loadUrl) : null;

      WebViewClient webViewClient;

      // From API 24 the WebResourceRequest form is called, and older versions call the String
      // form; both paths share updateBridgeForUrl.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        webViewClient =
            new WebViewClient() {
              @Override
              public boolean shouldOverrideUrlLoading(
                  WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                updateBridgeForUrl(view, url, bridgeOrigin, finalBridge);
                // Loading the URL here and returning true keeps the navigation in this WebView,
                // and lets updateBridgeForUrl run before each new page.
                view.loadUrl(url);
                return true;
              }
            };
      } else {
        webViewClient =
            new WebViewClient() {
              @SuppressWarnings("deprecation")
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                updateBridgeForUrl(view, url, bridgeOrigin, finalBridge);
                view.loadUrl(url);
                return true;
              }
            };
      }
      webView.setWebViewClient(webViewClient);

      if (loadUrl != null) {
        webView.loadUrl(loadUrl, requestHeaders);
      } else if (loadData != null) {
        String mimeType = "text/html";
        if (map.containsKey("mimeType")) mimeType = map.get("mimeType");

        String encoding = "UTF-8";
        if (map.containsKey("encoding")) encoding = map.get("encoding");

        // With a null base URL the data page gets no real origin. mimeType and encoding default to
        // text/html and UTF-8.
        webView.loadDataWithBaseURL(null, loadData, mimeType, encoding, null);
      }
    }
  }

  private static String originOf(String url) {
    if (url == null) {
      return null;
    }
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    String host = uri.getHost();
    if (scheme == null || host == null) {
      return null;
    }
    return scheme + "://" + host + ":" + uri.getPort();
  }

  /**
   * Before each navigation, the bridge is exposed again when the target has the first URL's
   * origin, compared without case, and removed otherwise. Interface changes take effect on the
   * next page load, which is the one this call comes before.
   */
  private void updateBridgeForUrl(
      WebView view, String url, String bridgeOrigin, JsBridge bridge) {
    if (bridge == null) {
      return;
    }
    if (bridgeOrigin != null && bridgeOrigin.equalsIgnoreCase(originOf(url))) {
      view.addJavascriptInterface(bridge, "AppStream");
    } else {
      view.removeJavascriptInterface("AppStream");
    }
  }

  /**
   * Returns parentId for "parent", and -1 for null or for an id that is not in the registry.
   */
  private int resolveViewId(final String id, int parentId) {

    int uniqueId = -1;

    if (id != null) {
      if (id.equalsIgnoreCase("parent")) {
        uniqueId = parentId;
      } else {
        // Any other id is looked up as a node id, and the node's unique id is the Android id
        // recorded when its view was created.
        AttributeMap childNode = registry.getNodeMap().get(id);
        if (childNode != null) {
          uniqueId = childNode.getUniqueId();
        }
      }
    }
    return uniqueId;
  }

  /**
   * The request is sent inside applyAdViewAttributes, before common attributes are applied.
   * MobileAds.initialize(activity) runs for a banner whenever adViews is empty, which is true again after
   * destroyAdViews.
   */
  private AdView createAdView(final AttributeMap node) {
    AdView adView = new AdView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      adView.setId(AdView.generateViewId());
    }
    node.setUniqueId(adView.getId());
    applyAdViewAttributes(adView, node);
    applyCommonAttributes(adView, node);
    applyGroupAttributes(adView, node);

    if (adViews.size() == 0) {
      MobileAds.initialize(activity);
    }
    adViews.add(adView);

    return adView;
  }

  /**
   * Text attributes run before the completion settings; no click action is attached.
   */
  private AutoCompleteTextView createAutoCompleteTextView(final AttributeMap node) {
    AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      autoCompleteTextView.setId(AutoCompleteTextView.generateViewId());
    }

    node.setUniqueId(autoCompleteTextView.getId());
    applyCommonAttributes(autoCompleteTextView, node);
    applyTextAttributes(autoCompleteTextView, node);
    applyAutoCompleteAttributes(autoCompleteTextView, node);
    return autoCompleteTextView;
  }

  /**
   * Overwrites title and checked on an existing item; ids of 0 or less are ignored. checked
   * defaults to false in applyMenuChildren, so a merge that omits it unchecks the item.
   */
  private void mergeMenuItem(Menu menu, int itemId, String title, boolean checked) {
    if (itemId > 0) {
      MenuItem menuItem = menu.findItem(itemId);
      menuItem.setTitle(title);
      menuItem.setChecked(checked);
    }
  }

  /**
   * applyTextAttributes runs before applyButtonAttributes, so backgroundColor and gravity given
   * for a Button are applied twice, with the button step last.
   */
  private Button createButton(final AttributeMap node) {
    final Button button = new Button(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      button.setId(Button.generateViewId());
    }
    node.setUniqueId(button.getId());
    applyCommonAttributes(button, node);
    applyTextAttributes(button, node);
    applyClickAction(button, node);
    applyButtonAttributes(button, node);
    return button;
  }

  /**
   * Corner-overlap prevention and compat padding are turned on for every card. cardCornerRadius is
   * in pixels, and its fallback of 0 gives square corners.
   */
  private androidx.cardview.widget.CardView createCardView(final AttributeMap node) {
    androidx.cardview.widget.CardView cardView = new androidx.cardview.widget.CardView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      cardView.setId(FrameLayout.generateViewId());
    }

    node.setUniqueId(cardView.getId());
    cardView.setPreventCornerOverlap(true);
    cardView.setUseCompatPadding(true);

    applyCommonAttributes(cardView, node);
    applyGroupAttributes(cardView, node);
    applyFrameAttributes(cardView, node);
    applyClickAction(cardView, node);

    if (node.getAttributes().containsKey("cardCornerRadius")) {
      float cornerRadius =
          ValueParser.parseFloat(node.getAttributes().get("cardCornerRadius"), 0);
      cardView.setRadius(cornerRadius);
    }
    return cardView;
  }

  /**
   * Text and click action come before the checkbox step, which can replace the check mark with a
   * colour drawable or a Glide image.
   */
  private CheckBox createCheckBox(final AttributeMap node) {
    CheckBox checkBox = new CheckBox(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      checkBox.setId(CheckBox.generateViewId());
    }
    node.setUniqueId(checkBox.getId());
    applyCommonAttributes(checkBox, node);
    applyTextAttributes(checkBox, node);
    applyClickAction(checkBox, node);
    applyCheckBoxAttributes(checkBox, node);
    return checkBox;
  }

  /**
   * addChildView places each child in this layout through applyConstraints as the child is added.
   */
  private ConstraintLayout createConstraintLayout(final AttributeMap node) {
    ConstraintLayout constraintLayout = new ConstraintLayout(activity);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      constraintLayout.setId(ViewGroup.generateViewId());
    }
    node.setUniqueId(constraintLayout.getId());
    applyCommonAttributes(constraintLayout, node);

    return constraintLayout;
  }

  /**
   * DatePicker is a FrameLayout, so frame attributes are applied before the date range.
   */
  private DatePicker createDatePicker(final AttributeMap node) {
    DatePicker datePicker = new DatePicker(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      datePicker.setId(DatePicker.generateViewId());
    }
    node.setUniqueId(datePicker.getId());
    applyCommonAttributes(datePicker, node);
    applyGroupAttributes(datePicker, node);
    applyFrameAttributes(datePicker, node);
    applyDatePickerAttributes(datePicker, node);
    return datePicker;
  }

  /**
   * The click action is set before the text attributes here. With a condition, applyClickAction
   * watches the text rather than clicks.
   */
  private EditText createEditText(final AttributeMap node) {
    EditText editText = new EditText(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      editText.setId(EditText.generateViewId());
    }
    node.setUniqueId(editText.getId());
    applyCommonAttributes(editText, node);
    applyClickAction(editText, node);
    applyTextAttributes(editText, node);

    return editText;
  }

  /**
   * Registers the child views named by the *ViewId attributes as asset views, fills them from the
   * ad, and hands the ad to the view. Each id names a registry node whose unique id is searched
   * inside adView, so asset views must be its descendants. Headline, body, price, store and
   * advertiser must be TextViews, call to action a Button, the icon an ImageView and the stars a
   * RatingBar, and each of these must be registered.
   */
  private void bindNativeAdViews(
      UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, final AttributeMap node) {

    int uniqueId;
    AttributeMap widgetNode;

    String mediaViewId;
    String headlineViewId;
    String bodyViewId;
    String callToActionViewId;
    String iconViewId;
    String priceViewId;
    String starRatingViewId;
    String storeViewId;
    String advertiserViewId;

    if (node.getAttributes().containsKey("mediaViewId")) {
      mediaViewId = node.getAttribute("mediaViewId");
      widgetNode = registry.getNodeMap().get(mediaViewId);
      uniqueId = widgetNode.getUniqueId();
      // The media view is assigned to the SDK's MediaView type, so the named view must be one.
      com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(uniqueId);
      if (mediaView != null) {

        adView.setMediaView(mediaView);
      }
    }

    if (node.getAttributes().containsKey("headlineViewId")) {
      headlineViewId = node.getAttribute("headlineViewId");
      widgetNode = registry.getNodeMap().get(headlineViewId);
      uniqueId = widgetNode.getUniqueId();
      View headlineView = adView.findViewById(uniqueId);
      if (headlineView != null) {
        adView.setHeadlineView(headlineView);
      }
    }

    if (node.getAttributes().containsKey("bodyViewId")) {

      bodyViewId = node.getAttribute("bodyViewId");
      widgetNode = registry.getNodeMap().get(bodyViewId);
      uniqueId = widgetNode.getUniqueId();
      View bodyView = adView.findViewById(uniqueId);
      if (bodyView != null) {
        adView.setBodyView(bodyView);
      }
    }

    if (node.getAttributes().containsKey("callToActionViewId")) {
      callToActionViewId = node.getAttribute("callToActionViewId");
      widgetNode = registry.getNodeMap().get(callToActionViewId);
      uniqueId = widgetNode.getUniqueId();
      View callToActionView = adView.findViewById(uniqueId);
      if (callToActionView != null) {
        adView.setCallToActionView(callToActionView);
      }
    }

    if (node.getAttributes().containsKey("iconViewId")) {
      iconViewId = node.getAttribute("iconViewId");
      widgetNode = registry.getNodeMap().get(iconViewId);
      uniqueId = widgetNode.getUniqueId();
      View iconView = adView.findViewById(uniqueId);
      if (iconView != null) {
        adView.setIconView(iconView);
      }
    }

    if (node.getAttributes().containsKey("priceViewId")) {
      priceViewId = node.getAttribute("priceViewId");
      widgetNode = registry.getNodeMap().get(priceViewId);
      uniqueId = widgetNode.getUniqueId();
      View priceView = adView.findViewById(uniqueId);
      if (priceView != null) {
        adView.setPriceView(priceView);
      }
    }

    if (node.getAttributes().containsKey("callToActionViewId")) {
      callToActionViewId = node.getAttribute("callToActionViewId");
      widgetNode = registry.getNodeMap().get(callToActionViewId);
      uniqueId = widgetNode.getUniqueId();
      View callToActionView = adView.findViewById(uniqueId);
      if (callToActionView != null) {
        adView.setCallToActionView(callToActionView);
      }
    }

    if (node.getAttributes().containsKey("starRatingViewId")) {
      starRatingViewId = node.getAttribute("starRatingViewId");
      widgetNode = registry.getNodeMap().get(starRatingViewId);
      uniqueId = widgetNode.getUniqueId();
      View starRatingView = adView.findViewById(uniqueId);
      if (starRatingView != null) {
        adView.setStarRatingView(starRatingView);
      }
    }

    if (node.getAttributes().containsKey("storeViewId")) {
      storeViewId = node.getAttribute("storeViewId");
      widgetNode = registry.getNodeMap().get(storeViewId);
      uniqueId = widgetNode.getUniqueId();
      View storeView = adView.findViewById(uniqueId);
      if (storeView != null) {
        adView.setStoreView(storeView);
      }
    }

    if (node.getAttributes().containsKey("advertiserViewId")) {
      advertiserViewId = node.getAttribute("advertiserViewId");
      widgetNode = registry.getNodeMap().get(advertiserViewId);
      uniqueId = widgetNode.getUniqueId();
      View advertiserView = adView.findViewById(uniqueId);
      if (advertiserView != null) {
        adView.setAdvertiserView(advertiserView);
      }
    }

    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

    // A missing optional asset is hidden. INVISIBLE keeps its space in the layout, while a missing
    // icon is set GONE and takes no space.
    if (nativeAd.getBody() == null) {
      adView.getBodyView().setVisibility(View.INVISIBLE);
    } else {
      adView.getBodyView().setVisibility(View.VISIBLE);
      ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
    }

    if (nativeAd.getCallToAction() == null) {
      adView.getCallToActionView().setVisibility(View.INVISIBLE);
    } else {
      adView.getCallToActionView().setVisibility(View.VISIBLE);
      ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
    }

    if (nativeAd.getIcon() == null) {
      adView.getIconView().setVisibility(View.GONE);
    } else {
      ((ImageView) adView.getIconView())
          .setImageDrawable(nativeAd.getIcon().getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    if (nativeAd.getPrice() == null) {
      adView.getPriceView().setVisibility(View.INVISIBLE);
    } else {
      adView.getPriceView().setVisibility(View.VISIBLE);
      ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
    }

    if (nativeAd.getStore() == null) {
      adView.getStoreView().setVisibility(View.INVISIBLE);
    } else {
      adView.getStoreView().setVisibility(View.VISIBLE);
      ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
    }

    if (nativeAd.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.INVISIBLE);
    } else {
      adView.getStarRatingView().setVisibility(View.VISIBLE);

      ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
    }

    if (nativeAd.getAdvertiser() == null) {
      adView.getAdvertiserView().setVisibility(View.INVISIBLE);
    } else {
      adView.getAdvertiserView().setVisibility(View.VISIBLE);
      ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
    }

    // Assign native ad object to the native view.
    adView.setNativeAd(nativeAd);

    com.google.android.gms.ads.VideoController vc = nativeAd.getVideoController();

    if (vc.hasVideoContent()) {

      vc.setVideoLifecycleCallbacks(
          new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
              super.onVideoEnd();
            }
          });
    }
  }

  private FrameLayout createFrameLayout(final AttributeMap node) {
    FrameLayout frameLayout = new FrameLayout(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      frameLayout.setId(FrameLayout.generateViewId());
    }

    node.setUniqueId(frameLayout.getId());
    applyCommonAttributes(frameLayout, node);
    applyGroupAttributes(frameLayout, node);
    applyFrameAttributes(frameLayout, node);
    return frameLayout;
  }

  /**
   * Adds the item only when id is positive and title is present, so an add edit without a title
   * adds nothing.
   */
  private void addMenuItem(
      Menu menu, int id, int groupId, int order, String title, boolean checked) {
    if (id > 0) {
      if (title != null) {
        menu.add(groupId, id, order, title).setChecked(checked);
      }
    }
  }

  /**
   * List attributes, then grid settings, then the string adapter built from items.
   */
  private GridView createGridView(final AttributeMap node) {
    GridView gridView = new GridView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      gridView.setId(GridView.generateViewId());
    }
    node.setUniqueId(gridView.getId());
    applyCommonAttributes(gridView, node);
    applyGroupAttributes(gridView, node);
    applyListAttributes(gridView, node);
    applyGridAttributes(gridView, node);
    applyAdapterItems(gridView, node);

    return gridView;
  }

  /**
   * ids of 0 or less, including an absent id, are ignored; removing an id that is not in the menu
   * changes nothing.
   */
  private void removeMenuItem(Menu menu, int id) {
    if (id > 0) {
      menu.removeItem(id);
    }
  }

  /**
   * HorizontalScrollView is a FrameLayout, hence applyFrameAttributes. It accepts only one direct
   * child, so its node may have at most one child.
   */
  private HorizontalScrollView createHorizontalScrollView(final AttributeMap node) {
    HorizontalScrollView scrollView = new HorizontalScrollView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      scrollView.setId(ScrollView.generateViewId());
    }

    node.setUniqueId(scrollView.getId());
    applyCommonAttributes(scrollView, node);
    applyGroupAttributes(scrollView, node);
    applyFrameAttributes(scrollView, node);

    return scrollView;
  }

  /**
   * AbsListView settings shared by ListView and GridView, each applied only when its key is
   * present.
   */
  private void applyListAttributes(
      final AbsListView listView, final AttributeMap node) {

    if (node.getAttributes().containsKey("cacheColorHint")) {
      int color = Color.parseColor(node.getAttributes().get("cacheColorHint"));
      listView.setCacheColorHint(color);
    }
    if (node.getAttributes().containsKey("choiceMode")) {
      int mode = AttributeParser.parseChoiceMode(node.getAttributes().get("choiceMode"));
      listView.setChoiceMode(mode);
    }
    if (node.getAttributes().containsKey("drawSelectorOnTop")) {
      listView.setDrawSelectorOnTop(
          ValueParser.parseBoolean(node.getAttributes().get("drawSelectorOnTop"), false));
    }
    if (node.getAttributes().containsKey("fastScrollEnabled")) {
      listView.setFastScrollEnabled(
          ValueParser.parseBoolean(node.getAttributes().get("fastScrollEnabled"), true));
    }
    if (node.getAttributes().containsKey("scrollingCache")) {
      listView.setScrollingCacheEnabled(
          ValueParser.parseBoolean(node.getAttributes().get("scrollingCache"), true));
    }
    if (node.getAttributes().containsKey("smoothScrollbar")) {
      listView.setSmoothScrollbarEnabled(
          ValueParser.parseBoolean(node.getAttributes().get("smoothScrollbar"), true));
    }
    if (node.getAttributes().containsKey("stackFromBottom")) {
      listView.setStackFromBottom(
          ValueParser.parseBoolean(node.getAttributes().get("stackFromBottom"), false));
    }
    if (node.getAttributes().containsKey("textFilterEnabled")) {
      listView.setTextFilterEnabled(
          ValueParser.parseBoolean(node.getAttributes().get("textFilterEnabled"), false));
    }
    if (node.getAttributes().containsKey("transcriptMode")) {
      listView.setTranscriptMode(
          AttributeParser.parseTranscriptMode(node.getAttributes().get("transcriptMode")));
    }
  }

  /**
   * The click action is set before the image attributes; src loading is done by
   * AttributeParser.loadImage.
   */
  private ImageView createImageView(final AttributeMap node) {
    ImageView imageView = new ImageView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      imageView.setId(ImageView.generateViewId());
    }
    node.setUniqueId(imageView.getId());
    applyCommonAttributes(imageView, node);
    applyClickAction(imageView, node);
    applyImageAttributes(imageView, node);

    return imageView;
  }

  /**
   * Same items and saved-selection logic as applySpinnerAttributes, for ListView and GridView,
   * with each item shown in the platform's one-line text row.
   */
  private void applyAdapterItems(
      final AbsListView listView, final AttributeMap node) {
    if (node.getAttributes().containsKey("items")) {
      String sepChar;

      ArrayList arrayList = new ArrayList();
      ArrayAdapter arrayAdapter =
          new ArrayAdapter(
              activity, android.R.layout.simple_list_item_1, arrayList);
      listView.setAdapter(arrayAdapter);

      sepChar = ",";
      if (node.getAttributes().containsKey("sepChar")) {
        sepChar = node.getAttribute("sepChar");
      }

      String[] items = node.getAttribute("items").split(sepChar);
      arrayAdapter.addAll(items);

      if (node.getAttributes().containsKey("stateVariable") && node.getAttributes().containsKey("usePrefs")) {
        boolean usePrefs = ValueParser.parseBoolean(node.getAttribute("usePrefs"), false);
        if (usePrefs) {

          String stateVariable = node.getAttribute("stateVariable");
          if (AppStreamApp.getPreferences().contains(stateVariable)) {

            String selectedItem = AppStreamApp.getPreferences().getString(stateVariable, null);

            boolean usePosition = ValueParser.parseBoolean(node.getAttribute("usePosition"), false);
            if (usePosition) {
              int position = AppStreamApp.getPreferences().getInt(stateVariable, -1);
              if (position > -1) {
                listView.setSelection(position);
              }
            } else {
              if (selectedItem != null) {
                int position = arrayAdapter.getPosition(selectedItem);
                if (position >= 0) {
                  listView.setSelection(position);
                  listView.setSelected(true);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Container tags, compared without case. UnifiedNativeAdView is here because addChildView builds
   * its children first and then loads the ad into it.
   */
  private View createView(final AttributeMap node) {

    String tag = node.getTag();

    if (tag.equalsIgnoreCase("ConstraintLayout")) {
      return createConstraintLayout(node);
    }

    if (tag.equalsIgnoreCase("LinearLayout")) {
      return createLinearLayout(node);
    }
    if (tag.equalsIgnoreCase("TableLayout")) {
      return createTableLayout(node);
    }
    if (tag.equalsIgnoreCase("TableRow")) {
      return createTableRow(node);
    }
    if (tag.equalsIgnoreCase("RelativeLayout")) {
      return createRelativeLayout(node);
    }
    if (tag.equalsIgnoreCase("FrameLayout")) {
      return createFrameLayout(node);
    }
    if (tag.equalsIgnoreCase("ListView")) {
      return createListView(node);
    }
    if (tag.equalsIgnoreCase("GridView")) {
      return createGridView(node);
    }
    if (tag.equalsIgnoreCase("ScrollView")) {
      return createScrollView(node);
    }
    if (tag.equalsIgnoreCase("HorizontalScrollView")) {
      return createHorizontalScrollView(node);
    }

    if (tag.equalsIgnoreCase("CardView")) {
      return createCardView(node);
    }

    if (tag.equalsIgnoreCase("RadioGroup")) {
      return createRadioGroup(node);
    }

    if (tag.equalsIgnoreCase("UnifiedNativeAdView")) {
      return createNativeAdView(node);
    }

    return null;
  }

  /**
   * adSize and adUnitId are set on the view before adView.loadAd is called with a new request.
   */
  private void applyAdViewAttributes(final AdView adView, final AttributeMap node) {
    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();
      if (key.equalsIgnoreCase("adSize")) {
        adView.setAdSize(AttributeParser.parseAdSize(val));
      } else if (key.equalsIgnoreCase("adUnitId")) {
        adView.setAdUnitId(val);
      }
    }

    com.google.android.gms.ads.AdRequest adRequest =
        new com.google.android.gms.ads.AdRequest.Builder().build();

    adView.loadAd(adRequest);
  }

  /**
   * orientation comes from applyLinearAttributes; without it LinearLayout keeps its own default,
   * horizontal.
   */
  private LinearLayout createLinearLayout(final AttributeMap node) {
    LinearLayout linearLayout = new LinearLayout(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      linearLayout.setId(LinearLayout.generateViewId());
    }
    node.setUniqueId(linearLayout.getId());
    applyCommonAttributes(linearLayout, node);
    applyGroupAttributes(linearLayout, node);
    applyLinearAttributes(linearLayout, node);
    return linearLayout;
  }

  /**
   * A native ad is requested only when adUnitId is present. The callback binds into adView unless
   * the activity is destroyed, finishing or changing configuration. In those cases ad.destroy() is
   * called and nothing is bound. Before Jelly Bean MR1 the destroyed check always reads false.
   */
  private void loadNativeAd(final UnifiedNativeAdView adView, final AttributeMap node) {

    String adUnitId;

    if (node.getAttributes().containsKey("adUnitId")) {
      adUnitId = node.getAttribute("adUnitId");

      com.google.android.gms.ads.AdLoader.Builder builder =
          new com.google.android.gms.ads.AdLoader.Builder(activity, adUnitId);

      builder.forUnifiedNativeAd(
          new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
              boolean isDestroyed;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = activity.isDestroyed();
              } else {
                isDestroyed = false;
              }

              if (isDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                ad.destroy();
                return;
              }

              nativeAd = ad;

              bindNativeAdViews(nativeAd, adView, node);
            }
          });

      com.google.android.gms.ads.AdListener adListener =
          new com.google.android.gms.ads.AdListener() {};

      builder.withAdListener(adListener);
      com.google.android.gms.ads.AdLoader adLoader = builder.build();
      com.google.android.gms.ads.AdRequest adRequest =
          new com.google.android.gms.ads.AdRequest.Builder().build();

      adLoader.loadAd(adRequest);
    }
  }

  /**
   * Makes a view act on input when it has onAction, or both service and serviceGroup. TextView and
   * EditText nodes with a condition get a text watcher that calls handleEditorAction each time the
   * text matches. Every other case shares the activity's click listener. Nodes without these keys
   * keep whatever listener they had.
   */
  private void applyClickAction(final View view, final AttributeMap node) {

    boolean bOnAction = false;
    boolean bService = false;
    boolean bServiceGroup = false;

    // The loop only records which keys exist; their values are read elsewhere.
    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();

      if (key.equalsIgnoreCase("onAction")) {
        bOnAction = true;
      } else if (key.equalsIgnoreCase("service")) {
        bService = true;
      } else if (key.equalsIgnoreCase("serviceGroup")) {
        bServiceGroup = true;
      }
    }

    if (bOnAction || (bService && bServiceGroup)) {

      String nodeTag = node.getTag();
      final String condition = node.getAttribute("condition");

      // Tags are checked by name, so an AutoCompleteTextView or Button with a condition gets the
      // click listener instead.
      if (condition != null
          && (nodeTag.equalsIgnoreCase("TextView") || nodeTag.equalsIgnoreCase("EditText"))) {

        final TextView widget = (TextView) view;
        TextChangeWatcher conditionTextWatcher =
            new TextChangeWatcher(widget) {
              @Override
              public void onTextValueChanged(TextView textField, String text) {
                if (AttributeParser.matchesCondition(text, condition)) {
                  activity.handleEditorAction(textField);
                }
              }
            };

        // A merge applies the action again, so the watcher added before is taken off first.
        widget.removeTextChangedListener((TextWatcher) widget.getTag(R.id.condition_watcher));
        // The watcher is kept in a view tag under R.id.condition_watcher, so the next call can
        // find it.
        widget.setTag(R.id.condition_watcher, conditionTextWatcher);
        widget.addTextChangedListener(conditionTextWatcher);

      } else {
        view.setOnClickListener(activity.getClickListener());
      }
    }
  }

  /**
   * Items from the items attribute go through applyAdapterItems last.
   */
  private ListView createListView(final AttributeMap node) {
    ListView listView = new ListView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      listView.setId(ListView.generateViewId());
    }

    node.setUniqueId(listView.getId());
    applyCommonAttributes(listView, node);
    applyGroupAttributes(listView, node);
    applyListAttributes(listView, node);
    applyAdapterItems(listView, node);

    return listView;
  }

  /**
   * completionThreshold is how many typed characters start suggestions; an unreadable value
   * becomes 100. Dropdown sizes go through parseLayoutSize.
   */
  private void applyAutoCompleteAttributes(
      final AutoCompleteTextView autoCompleteTextView, final AttributeMap node) {

    HashMap<String, String> map = node.getAttributes();

    if (map.containsKey("completionHint")) {
      autoCompleteTextView.setCompletionHint(map.get("completionHint").toString());
    }

    if (map.containsKey("completionThreshold")) {
      autoCompleteTextView.setThreshold(
          ValueParser.parseInt(map.get("completionThreshold"), 100));
    }

    if (map.containsKey("dropDownHeight")) {
      autoCompleteTextView.setDropDownHeight(
          AttributeParser.parseLayoutSize(map.get("dropDownHeight")));
    }

    if (map.containsKey("dropDownHorizontalOffset")) {
      autoCompleteTextView.setDropDownHorizontalOffset(
          ValueParser.parseInt(map.get("dropDownHorizontalOffset"), 0));
    }

    if (map.containsKey("dropDownVerticalOffset")) {
      autoCompleteTextView.setDropDownVerticalOffset(
          ValueParser.parseInt(map.get("dropDownVerticalOffset"), 0));
    }

    if (map.containsKey("dropDownWidth")) {
      autoCompleteTextView.setDropDownWidth(
          AttributeParser.parseLayoutSize(map.get("dropDownWidth")));
    }
  }

  /**
   * Fills options, drawer and context menus from a menu node. Items need id and title. An item
   * with children becomes a submenu whose children must be item nodes directly, unlike popups,
   * which expect a menu node in between. Submenu entries keep their own groupid, or 0 when absent,
   * but checkability follows the parent item's groupid and checkableBehaviour.
   */
  private void buildMenuItems(Menu menu, AttributeMap menuNode) {

      if (menuNode != null) {

          for (AttributeMap menuChild = menuNode.getFirstChild(); menuChild != null; menuChild = menuChild.nextSibling)
          {

              if (menuChild.getTag().equalsIgnoreCase("item")) {
                  HashMap<String, String> map = menuChild.getAttributes();
                  if (map.containsKey("id") && map.containsKey("title")) {
                      int itemId = 0;

                      itemId = ValueParser.parseInt(map.get("id"), 0);
                      String itemTitle = map.get("title");
                      int itemOrder = 0;
                      if (map.containsKey("order")) {
                          itemOrder = ValueParser.parseInt(map.get("order"), 0);
                      }
                      int groupId = 0;
                      if (map.containsKey("groupid")) {
                          groupId = ValueParser.parseInt(map.get("groupid"), 0);
                      }

                      MenuItem menuItem;
                      String checkableBehavior = "none";
                      if (map.containsKey("checkableBehaviour")) {
                          checkableBehavior = map.get("checkableBehaviour");
                      }

                      if (menuChild.getFirstChild() != null) {
                          SubMenu subMenu = menu.addSubMenu(0, itemId, itemOrder, itemTitle);

                          if (groupId != 0) {
                              if (checkableBehavior.equalsIgnoreCase("single")) {
                                  subMenu.setGroupCheckable(groupId, true, true);
                              } else if (checkableBehavior.equalsIgnoreCase("all")) {
                                  subMenu.setGroupCheckable(groupId, true, false);
                              }
                          }

                          AttributeMap subItem = menuChild.getFirstChild();
                          // Only the first child's tag is checked; the loop then takes every
                          // sibling as an entry.
                          if (subItem.getTag().equalsIgnoreCase("item")) {
                              while (subItem != null) {

                                  HashMap<String, String> subItemMap = subItem.getAttributes();
                                  itemId = ValueParser.parseInt(subItemMap.get("id"), 0);
                                  itemTitle = subItemMap.get("title");
                                  itemOrder = 0;
                                  if (subItemMap.containsKey("order")) {
                                      itemOrder = ValueParser.parseInt(subItemMap.get("order"), 0);
                                  }
                                  int childGroupId = 0;
                                  if (subItemMap.containsKey("groupid")) {
                                      childGroupId = ValueParser.parseInt(subItemMap.get("groupid"), groupId); // Parent group ID when the child's value can't be parsed
                                  }

                                  menuItem = subMenu.add(childGroupId, itemId, itemOrder, itemTitle);

                                  applyMenuItemAttributes(menuItem, subItem);

                                  // Example: a parent with groupid 2 and checkableBehaviour
                                  // single, and an entry with groupid 5, makes group 5 exclusive
                                  // in the submenu. With a parent groupid of 0, nothing is made
                                  // checkable.
                                  if (groupId != 0) {
                                      if (checkableBehavior.equalsIgnoreCase("single")) {

                                          subMenu.setGroupCheckable(childGroupId, true, true);
                                      } else if (checkableBehavior.equalsIgnoreCase("all")) {
                                          subMenu.setGroupCheckable(childGroupId, true, false);
                                      }
                                  }

                                  subItem = subItem.nextSibling;
                              }
                          }
                      } else {
                          menuItem = menu.add(groupId, itemId, itemOrder, itemTitle);
                          // An item whose node id is search becomes an always-shown icon with a
                          // SearchView as its action view. Its colours come from
                          // applySearchViewAttributes on the item node.
                          if (menuChild.getId().equalsIgnoreCase("search")) {
                              MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                              menuItem.setIcon(R.drawable.ic_search_black_24dp);
                              applyActionItemTint(menuItem);

                              final SearchView searchView = new SearchView(activity);
                              setSearchMenuItem(menuItem);
                              applySearchViewAttributes(searchView, menuChild);
                              MenuItemCompat.setActionView(menuItem, searchView);

                              final MenuItem finalSearchMenuItem = menuItem;

                              // onQueryTextChange() only logs text changes. onQueryTextSubmit() hands the submitted query, with
                              // the search item, to handleMenuItemAction. Both return false.
                              SearchView.OnQueryTextListener searchListener =
                                      new SearchView.OnQueryTextListener() {
                                          @Override
                                          public boolean onQueryTextChange(String newText) {
                                              System.out.println("Changed: " + newText);
                                              return false;
                                          }

                                          @Override
                                          public boolean onQueryTextSubmit(String query) {
                                              activity.handleMenuItemAction(finalSearchMenuItem, query);
                                              return false;
                                          }
                                      };
                              searchView.setOnQueryTextListener(searchListener);

                          }
                          // Item attributes run last, so a showAsAction attribute on the search
                          // item overrides the always-show setting above.
                          applyMenuItemAttributes(menuItem, menuChild);

                          if (groupId != 0) {
                              if (checkableBehavior.equalsIgnoreCase("single")) {

                                  menu.setGroupCheckable(groupId, true, true);
                              } else if (checkableBehavior.equalsIgnoreCase("all")) {
                                  menu.setGroupCheckable(groupId, true, false);
                              }
                          }
                      }
                  }
              }
          }
      }
  }

  /**
   * Copies every cookie from the app's java.net cookie store into the WebView cookie manager, then
   * flushes. Flushing uses flush() from API 21 and CookieSyncManager before that.
   */
  private void syncCookies(CookieManager cookieManager) {
    List<HttpCookie> cookies =
        AppStreamApp.getInstance().getCookieManager().getCookieStore().getCookies();
    for (HttpCookie cookie : cookies) {
      // Each cookie is keyed by domain plus path: domain d with path /p is set under d/p.
      cookieManager.setCookie(cookie.getDomain() + cookie.getPath(), cookie.toString());
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.flush();
    } else {
      CookieSyncManager.createInstance(activity.getApplicationContext()).sync();
    }
  }

  /**
   * Runs after applyShapeBackground, so a gradient replaces a shape background; API 16 and up
   * only. backgroundGradient alone gives a top-to-bottom gradient and returns, ignoring every
   * gradient: key. Otherwise gradient:orientation and gradient:colors are both required. Corner
   * radius, size (which needs width and height) and a dashed stroke (which needs all four stroke
   * keys) are optional.
   */
  private void applyGradientBackground(final View view, final AttributeMap node) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

      GradientDrawable gradientDrawable;

      if (node.getAttributes().containsKey("backgroundGradient")) {
        gradientDrawable =
            new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                ValueParser.parseColors(node.getAttribute("backgroundGradient")));
        view.setBackground(gradientDrawable);
        return;
      }

      if (!node.getAttributes().containsKey("gradient:orientation")
          || !node.getAttributes().containsKey("gradient:colors")) {
        return;
      }

      GradientDrawable.Orientation orientation =
          AttributeParser.parseGradientOrientation(node.getAttribute("gradient:orientation"));

      gradientDrawable =
          new GradientDrawable(orientation, ValueParser.parseColors(node.getAttribute("gradient:colors")));

      float cornerRadius;
      if (node.getAttributes().containsKey("gradient:cornerRadius")) {
        cornerRadius =
            ValueParser.parseFloat(node.getAttribute("gradient:cornerRadius"), 0);
        gradientDrawable.setCornerRadius(cornerRadius);
      }

      int width;
      int height;
      if (node.getAttributes().containsKey("gradient:width")
          && node.getAttributes().containsKey("gradient:height")) {
        width = ValueParser.parseInt(node.getAttribute("gradient:width"), 10);
        height = ValueParser.parseInt(node.getAttribute("gradient:height"), 10);
        gradientDrawable.setSize(width, height);
      }

      if (node.getAttributes().containsKey("gradient:strokeWidth")
          && node.getAttributes().containsKey("gradient:strokeColor")
          && node.getAttributes().containsKey("gradient:strokeDashWidth")
          && node.getAttributes().containsKey("gradient:strokeDashGap")) {

        // The stroke width is in whole pixels and the dash sizes are floats. For example, width 2,
        // dash 4 and gap 2 draw a 2-pixel border of 4-pixel dashes.
        int strokeWidth = ValueParser.parseInt(node.getAttribute("gradient:strokeWidth"), 2);
        String strokeColor = node.getAttribute("gradient:strokeColor");
        float strokeDashWidth = ValueParser.parseFloat(node.getAttribute("gradient:strokeDashWidth"), 2);
        float strokeDashGap = ValueParser.parseFloat(node.getAttribute("gradient:strokeDashGap"), 1);

        gradientDrawable.setStroke(
            strokeWidth, Color.parseColor(strokeColor), strokeDashWidth, strokeDashGap);
      }
      view.setBackground(gradientDrawable);
    }
  }

  /**
   * Builds a StateListDrawable background from the shape: keys: a default drawable plus optional
   * pressed and hovered variants that share one Shape. An unknown shape:type, or a type missing
   * its required keys, sets nothing. Numbers here go through Float.parseFloat, which throws
   * NumberFormatException on bad input instead of falling back.
   */
  private void applyShapeBackground(final View view, final AttributeMap node) {

    String shapeType;
    Shape shape = null;
    int color;
    int pressedColor;
    int hoverColor;
    int[] padding = null;

    if (node.getAttributes().containsKey("shape:type")) {
      shapeType = node.getAttribute("shape:type");
      if (shapeType.equalsIgnoreCase("rect")) {

        shape = new RectShape();
      } else if (shapeType.equalsIgnoreCase("roundrect")) {
        if (node.getAttributes().containsKey("shape:radius")) {
          float radius = Float.parseFloat(node.getAttribute("shape:radius"));
          // The eight values are four corners times an x and a y radius, so shape:radius="8"
          // rounds every corner by 8.
          float[] roundRectRadius = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

          shape = new RoundRectShape(roundRectRadius, null, null);
        }
      } else if (shapeType.equalsIgnoreCase("oval")) {
        shape = new OvalShape();
      } else if (shapeType.equalsIgnoreCase("arc")) {
        if (node.getAttributes().containsKey("shape:startAngle")
            && node.getAttributes().containsKey("shape:sweepAngle")) {
          float startAngle = Float.parseFloat(node.getAttribute("shape:startAngle"));
          float sweepAngle = Float.parseFloat(node.getAttribute("shape:sweepAngle"));
          // ArcShape angles are in degrees, measured from 3 o'clock and sweeping clockwise;
          // startAngle 0 with sweepAngle 90 draws the lower-right quarter.
          shape = new ArcShape(startAngle, sweepAngle);
        }
      } else if (shapeType.equalsIgnoreCase("line")) {
        if (node.getAttributes().containsKey("shape:path")
            && node.getAttributes().containsKey("shape:stdWidth")
            && node.getAttributes().containsKey("shape:stdHeight")) {
          Path path = AttributeParser.parsePath(node.getAttribute("shape:path"));
          float stdWidth = Float.parseFloat(node.getAttribute("shape:stdWidth"));
          float stdHeight = Float.parseFloat(node.getAttribute("shape:stdHeight"));

          // PathShape scales the path from a stdWidth by stdHeight box to the drawable's bounds,
          // so path coordinates are given in that box.
          shape = new PathShape(path, stdWidth, stdHeight);
        }
      }
      if (shape != null
          && node.getAttributes().containsKey("shape:width")
          && node.getAttributes().containsKey("shape:height")) {

        float width = Float.parseFloat(node.getAttribute("shape:width"));
        float height = Float.parseFloat(node.getAttribute("shape:height"));
        // resize changes the shared Shape, so the pressed and hovered variants get the same size.
        shape.resize(width, height);
      }

      if (node.getAttributes().containsKey("shape:padding")) {
        padding = AttributeParser.parseRectValues(node.getAttribute("shape:padding"));
      }

      if (shape != null) {
        StateListDrawable stateList = new StateListDrawable();

        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        if (padding != null) {
          shapeDrawable.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        if (node.getAttributes().containsKey("shape:color")) {
          color = Color.parseColor(node.getAttribute("shape:color"));
          shapeDrawable.getPaint().setColor(color);
          applyStrokeDash(shapeDrawable, node);
        }

        if (node.getAttributes().containsKey("shape:pressedColor")) {
          pressedColor = Color.parseColor(node.getAttribute("shape:pressedColor"));
          ShapeDrawable pressedDrawable = new ShapeDrawable(shape);
          pressedDrawable.getPaint().setColor(pressedColor);

          if (padding != null) {
            pressedDrawable.setPadding(padding[0], padding[1], padding[2], padding[3]);
          }

          applyStrokeDash(pressedDrawable, node);
          // StateListDrawable uses the first entry whose states match, so the pressed and hovered
          // entries go before the default.
          stateList.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        }

        if (node.getAttributes().containsKey("shape:hoverColor")) {
          hoverColor = Color.parseColor(node.getAttribute("shape:hoverColor"));
          ShapeDrawable hoverDrawable = new ShapeDrawable(shape);
          hoverDrawable.getPaint().setColor(hoverColor);

          if (padding != null) {
            hoverDrawable.setPadding(padding[0], padding[1], padding[2], padding[3]);
          }

          applyStrokeDash(hoverDrawable, node);
          stateList.addState(new int[] {android.R.attr.state_hovered}, hoverDrawable);
        }

        // An empty state set matches every state, so the default must be added last or it would
        // hide the others.
        stateList.addState(new int[] {}, shapeDrawable);

        // Below API 16 the background is not set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          view.setBackground(stateList);
        }
      }
    }
  }

  /**
   * Uses the application context, unlike most views here. Common attributes run first and can link
   * the player to a toggle. Then come the player settings, the start/stop button link, and
   * initialization unless toggleButtonId defers it.
   */
  private PlayerView createPlayerView(final AttributeMap node) {
    System.out.println(" ---- createPlayerView ------ ");
    PlayerView playerView = new PlayerView(activity.getApplicationContext());

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      playerView.setId(FrameLayout.generateViewId());
    }
    node.setUniqueId(playerView.getId());
    System.out.println(
        " ---- Instantiated PlayView Id="
            + node.getId()
            + " uniqueId="
            + node.getUniqueId()
            + " Tag="
            + node.getTag());

    applyCommonAttributes(playerView, node);
    System.out.println(" ---- Assigned View Attributes ------ ");
    applyPlayerAttributes(playerView, node);
    System.out.println(" ---- Assigned PlayerView Attributes ------ ");
    bindPlayerStartStopButton(playerView, node);

    // players toggled by a button are initialized on first show
    if (!node.getAttributes().containsKey("toggleButtonId")) {
      AttributeParser.initializePlayer(playerView, node, activity);
    }
    System.out.println(" ---- initialized PlayerView  ------ ");
    return playerView;
  }

  /**
   * Routes one menu edit by menu id. options_menu goes to the activity's menu payload and
   * drawer_menu to the navigation drawer. Other ids go to a context or popup menu, chosen by the
   * type of the first entry in attributes. A missing id, an empty attributes array or any other
   * type is ignored.
   */
  private void applyMenuModification(JSONObject menuNode) throws JSONException {
    String menuId;

    if (menuNode.has("id")) {

      menuId = menuNode.getString("id");
      if (menuId.equals("options_menu")) {

        activity.updateMenuPayload(menuNode);
        return;
      }

      Menu menu = null;

      if (menuId.equals("drawer_menu")) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        menu = navigationView.getMenu();
      } else {

        JSONArray attributesArray = menuNode.getJSONArray("attributes");
        String menuType = null;
        if (attributesArray.length() > 0) {
          JSONObject attribute = attributesArray.getJSONObject(0);

          menuType = attribute.getString("type");
        }

        if (menuType == null) {
          return;
        }

        if (menuType.equalsIgnoreCase("contextmenu")) {
          menu = getContextMenus().get(menuId);
        } else if (menuType.equalsIgnoreCase("popupmenu")) {
          menu = getPopupMenus().get(menuId).getMenu();
        } else {
          return;
        }
      }

      applyMenuChildren(menu, menuNode);
    }
  }

  /**
   * Styles the bottom bar and the window's navigation bar. Text and icon colours are state lists
   * made from a normal colour plus optional selected, disabled, enabled and pressed colours, and
   * each list is built only when its normal colour is given.
   */
  private void applyBottomNavigationAttributes(
      final BottomNavigationView navigationView, final AttributeMap node) {

    int color;
    ColorDrawable colorDrawable;

    CharSequence colorValue;

    HashMap<String, String> map = node.getAttributes();
    if (map.containsKey("navBarColor")) {
      colorValue = node.getAttributes().get("navBarColor");

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        color = Color.parseColor(colorValue.toString());
        activity.getWindow().setNavigationBarColor(color);
      }
    }

    if (map.containsKey("backgroundColor")) {
      colorValue = node.getAttributes().get("backgroundColor");
      int bgColor = Color.parseColor(colorValue.toString());
      navigationView.setBackgroundColor(bgColor);
    }

    // A gradient replaces backgroundColor, since both set the background; the orientation defaults
    // to top to bottom.
    if (node.getAttributes().containsKey("backgroundGradient")) {
      GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
      if (node.getAttributes().containsKey("gradientOrientation")) {
        orientation =
            AttributeParser.parseGradientOrientation(node.getAttribute("gradientOrientation"));
      }
      GradientDrawable gradientDrawable =
          new GradientDrawable(orientation, ValueParser.parseColors(node.getAttribute("backgroundGradient")));
      navigationView.setBackground(gradientDrawable);
    }

    int[] colors;
    int[][] states;
    ColorStateList colorStateList;

    // The tint is a one-state list and is applied only from API 26.
    if (map.containsKey("backgroundTint")) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        states =
            new int[][]{
                {android.R.attr.state_enabled},
            };

        colors = new int[]{Color.parseColor(map.get("backgroundTint"))};

        colorStateList = new ColorStateList(states, colors);
        navigationView.setBackgroundTintList(colorStateList);
      }
    }

    if (map.containsKey("tintMode")) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        navigationView.setBackgroundTintMode(
            AttributeParser.parseBlendMode(map.get("tintMode")));
      }
    }

    if (map.containsKey("itemBackgroundColor")) {
      colorValue = node.getAttributes().get("itemBackgroundColor");
      color = Color.parseColor(colorValue.toString());
      colorDrawable = new ColorDrawable(color);
      navigationView.setItemBackground(colorDrawable);
    }

    if (map.containsKey("itemTextColor")) {
      String selectedTextColor = node.getAttributes().get("itemSelectedTextColor");
      String disabledTextColor = node.getAttributes().get("itemDisabledTextColor");
      String pressedTextColor = node.getAttributes().get("itemPressedTextColor");
      String enabledTextColor = node.getAttributes().get("itemEnabledTextColor");
      String normalTextColor = node.getAttributes().get("itemTextColor");

      colorStateList =
          AttributeParser.parseColorStateList(
              selectedTextColor,
              disabledTextColor,
              enabledTextColor,
              pressedTextColor,
              normalTextColor);
      navigationView.setItemTextColor(colorStateList);
    }

    if (map.containsKey("itemIconTintColor")) {
      String selectedIconTintColor = node.getAttribute("itemSelectedIconTintColor");
      String disabledIconTintColor = node.getAttribute("itemDisabledIconTintColor");
      String pressedIconTintColor = node.getAttribute("itemPressedIconTintColor");
      String enabledIconTintColor = node.getAttribute("itemEnabledIconTintColor");
      String normalIconTintColor = node.getAttributes().get("itemIconTintColor");

      colorStateList =
          AttributeParser.parseColorStateList(
              selectedIconTintColor,
              disabledIconTintColor,
              enabledIconTintColor,
              pressedIconTintColor,
              normalIconTintColor);
      navigationView.setItemIconTintList(colorStateList);
    }
  }

  /**
   * Builds a popup menu from the menus node child whose id matches popupid, compared without case.
   * It anchors the popup to view and shows it on click; item clicks go to handleWidgetAction. A
   * missing menus node or no match does nothing. The menu is stored by popupid for later edits.
   */
  private void attachPopupMenu(View view, final AttributeMap node) {

    final PopupMenu popupMenu;

    HashMap<String, String> map = node.getAttributes();
    if (map.containsKey("popupid")) {
      final String menuId = node.getAttributes().get("popupid");
      if (menuId == null) {
        return;
      }

      AttributeMap menusNode = registry.getRootNode().findNode("menus");
      if (menusNode == null) {
        return;
      }

      AttributeMap menuNode;
      // The loop leaves menuNode null when no child matches.
      for (menuNode = menusNode.getFirstChild();
          menuNode != null;
          menuNode = menuNode.nextSibling) {
        if (menuNode.getId().equalsIgnoreCase(menuId)) {
          break;
        }
      }

      // Each call makes a new PopupMenu, so reapplying popupid in a merge replaces the stored menu
      // and drops edits made to the old one.
      if (menuNode != null) {
        popupMenu = new PopupMenu(activity, view);

        buildPopupMenuItems(popupMenu, menuNode);

        view.setOnClickListener(
            new View.OnClickListener() {
              public void onClick(View v) {

                // The item listener is set before each show and returns false, so the click is not
                // reported as consumed.
                PopupMenu.OnMenuItemClickListener listener =
                    new PopupMenu.OnMenuItemClickListener() {
                      @Override
                      public boolean onMenuItemClick(MenuItem item) {

                        activity.handleWidgetAction(null, item, null);
                        return false;
                      }
                    };
                popupMenu.setOnMenuItemClickListener(listener);
                popupMenu.show();
              }
            });

        getPopupMenus().put(menuId, popupMenu);
      }
    }
  }

  /**
   * Applies the add, remove and merge edits listed under children; entries without modify, or with
   * another action, are skipped. A missing id, groupid or order becomes 0, title null and checked
   * false. For example, {"modify":"add","id":7,"title":"Help"} adds item 7 in group 0 at order 0,
   * unchecked.
   */
  private void applyMenuChildren(Menu menu, JSONObject parentObj) throws JSONException {

    if (parentObj.has("children")) {
      JSONArray childrenArray = parentObj.getJSONArray("children");
      for (int index = 0; index < childrenArray.length(); index++) {

        JSONObject menuNode = childrenArray.getJSONObject(index);

        if (menuNode.has("modify")) {

          String modifyAction = menuNode.getString("modify");
          int itemId = 0;
          int itemOrder = 0;
          int groupId = 0;
          boolean checked = false;
          String title = null;

          if (menuNode.has("id")) {
            itemId = menuNode.getInt("id");
          }
          if (menuNode.has("groupid")) {
            groupId = menuNode.getInt("groupid");
          }
          if (menuNode.has("order")) {
            itemOrder = menuNode.getInt("order");
          }

          if (menuNode.has("title")) {
            title = menuNode.getString("title");
          }
          if (menuNode.has("checked")) {
            checked = menuNode.getBoolean("checked");
          }

          if (modifyAction.equalsIgnoreCase("add")) {

            addMenuItem(menu, itemId, groupId, itemOrder, title, checked);
          } else if (modifyAction.equalsIgnoreCase("remove")) {

            removeMenuItem(menu, itemId);
          } else if (modifyAction.equalsIgnoreCase("merge")) {

            mergeMenuItem(menu, itemId, title, checked);
          }
        }
      }
    }
  }

  /**
   * Button-only keys applied after the text step; single_line falls back to true when it can't be
   * read.
   */
  private void applyButtonAttributes(final Button button, final AttributeMap node) {

    HashMap<String, String> map = node.getAttributes();
    if (map.containsKey("highlightColor")) {
      CharSequence colorString = node.getAttributes().get("highlightColor");
      int buttonHighlightColor = Color.parseColor(colorString.toString());
      button.setHighlightColor(buttonHighlightColor);
    }

    if (map.containsKey("backgroundColor")) {

      CharSequence colorString = node.getAttributes().get("backgroundColor");
      int backgroundColor = Color.parseColor(colorString.toString());
      button.setBackgroundColor(backgroundColor);
    }

    if (map.containsKey("gravity")) {
      int gravity = AttributeParser.parseGravity(node.getAttributes().get("gravity"));
      button.setGravity(gravity);
    }

    boolean value;
    if (map.containsKey("textAllCaps")) {
      value = ValueParser.parseBoolean(node.getAttribute("textAllCaps"), false);
      button.setAllCaps(value);
    }

    if (map.containsKey("single_line")) {
      value = ValueParser.parseBoolean(node.getAttributes().get("single_line"), true);
      button.setSingleLine(value);
    }
  }

  private ProgressBar createProgressBar(final AttributeMap node) {
    ProgressBar progressBar = new ProgressBar(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      progressBar.setId(ProgressBar.generateViewId());
    }
    node.setUniqueId(progressBar.getId());

    applyCommonAttributes(progressBar, node);
    applyProgressBarAttributes(progressBar, node);

    return progressBar;
  }

  /**
   * buttonColor replaces the check mark with a flat ColorDrawable, which looks the same checked or
   * not. buttonSrc replaces it again when its image arrives.
   */
  private void applyCheckBoxAttributes(final CheckBox checkBox, final AttributeMap node) {

    if (node.getAttributes().containsKey("checked")) {
      checkBox.setChecked(ValueParser.parseBoolean(node.getAttributes().get("checked"), false));
    }

    if (node.getAttributes().containsKey("buttonColor")) {
      String buttonColorString = node.getAttributes().get("buttonColor");
      checkBox.setButtonDrawable(new ColorDrawable(Color.parseColor(buttonColorString)));
    }
    if (node.getAttributes().containsKey("buttonSrc")) {
      String imagePath = node.getAttributes().get("buttonSrc");
      com.bumptech.glide.RequestBuilder glideRequest =
          AppGlide.with(activity.getApplicationContext()).load(imagePath);
      final CheckBox finalCheckBox = checkBox;
      glideRequest.into(
          new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(
                Drawable resource,
                com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
              finalCheckBox.setButtonDrawable(resource);
            }
          });
    }
  }

  private RadioButton createRadioButton(final AttributeMap node) {
    RadioButton radioButton = new RadioButton(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      radioButton.setId(RadioButton.generateViewId());
    }
    node.setUniqueId(radioButton.getId());
    applyCommonAttributes(radioButton, node);
    applyTextAttributes(radioButton, node);
    applyClickAction(radioButton, node);
    applyRadioButtonAttributes(radioButton, node);
    return radioButton;
  }

  /**
   * Called right after the child is added. It clones the layout's current constraints and finds
   * the child by its node-id tag. It then connects the sides named by constraintKeys to the parent
   * or to siblings found by tag, and sets margins, gone margins, biases and an optional circle.
   * The set is applied only when at least one of these keys was present.
   */
  private void applyConstraints(ConstraintLayout constraintLayout, AttributeMap childNode) {

    boolean bChangedLayout = false;

    int targetViewId;

    HashMap<String, String> map = childNode.getAttributes();

    int parentId = constraintLayout.getId();

    ConstraintSet constraintSet = new ConstraintSet();
    // clone copies the constraints of every current child, so applying the set keeps the
    // constraints of earlier siblings.
    constraintSet.clone(constraintLayout);

    // The child was tagged with its node id by applyCommonAttributes.
    View childView = constraintLayout.findViewWithTag(childNode.getId());
    int childId = childView.getId();

    for (String constraintKey : constraintKeys) {

      // Keys are checked in constraintKeys order rather than map order, so the result does not
      // depend on HashMap iteration.
      if (map.containsKey(constraintKey)) {

        bChangedLayout = true;

        String targetId = map.get(constraintKey);
        // parent, compared with case, targets the layout itself. Any other value is a node id, and
        // that target must already be in this layout, because findViewWithTag searches only views
        // added so far.
        if (targetId.equals("parent")) {
          targetViewId = parentId;
        } else {
          View targetChild = constraintLayout.findViewWithTag(targetId);
          targetViewId = targetChild.getId();
        }

        switch (constraintKey) {
          case "layout_constraintLeft_toLeftOf":
            constraintSet.connect(childId, ConstraintSet.LEFT, targetViewId, ConstraintSet.LEFT);
            break;
          case "layout_constraintLeft_toRightOf":
            constraintSet.connect(childId, ConstraintSet.LEFT, targetViewId, ConstraintSet.RIGHT);
            break;
          case "layout_constraintRight_toLeftOf":
            constraintSet.connect(childId, ConstraintSet.RIGHT, targetViewId, ConstraintSet.LEFT);
            break;
          case "layout_constraintRight_toRightOf":
            constraintSet.connect(childId, ConstraintSet.RIGHT, targetViewId, ConstraintSet.RIGHT);
            break;
          case "layout_constraintTop_toTopOf":
            constraintSet.connect(childId, ConstraintSet.TOP, targetViewId, ConstraintSet.TOP);
            break;
          case "layout_constraintTop_toBottomOf":
            constraintSet.connect(childId, ConstraintSet.TOP, targetViewId, ConstraintSet.BOTTOM);
            break;
          case "layout_constraintBottom_toTopOf":
            constraintSet.connect(childId, ConstraintSet.BOTTOM, targetViewId, ConstraintSet.TOP);
            break;
          case "layout_constraintBottom_toBottomOf":
            constraintSet.connect(childId, ConstraintSet.BOTTOM, targetViewId, ConstraintSet.BOTTOM);
            break;
          case "layout_constraintBaseline_toBaselineOf":
            constraintSet.connect(childId, ConstraintSet.BASELINE, targetViewId, ConstraintSet.BASELINE);
            break;
          case "layout_constraintStart_toEndOf":
            constraintSet.connect(childId, ConstraintSet.START, targetViewId, ConstraintSet.END);
            break;
          case "layout_constraintStart_toStartOf":
            constraintSet.connect(childId, ConstraintSet.START, targetViewId, ConstraintSet.START);
            break;
          case "layout_constraintEnd_toStartOf":
            constraintSet.connect(childId, ConstraintSet.END, targetViewId, ConstraintSet.START);
            break;
          case "layout_constraintEnd_toEndOf":
            constraintSet.connect(childId, ConstraintSet.END, targetViewId, ConstraintSet.END);
            break;
        }
      }
    }

    // Margins are in pixels and take effect only on sides that have a connection.
    if (map.containsKey("layout_marginStart")) {
      int marginStart = ValueParser.parseInt(map.get("layout_marginStart"), 0);
      constraintSet.setMargin(childId, ConstraintSet.START, marginStart);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_marginEnd")) {
      int marginEnd = ValueParser.parseInt(map.get("layout_marginEnd"), 0);
      constraintSet.setMargin(childId, ConstraintSet.END, marginEnd);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_marginLeft")) {
      int marginLeft = ValueParser.parseInt(map.get("layout_marginLeft"), 0);
      constraintSet.setMargin(childId, ConstraintSet.LEFT, marginLeft);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_marginRight")) {
      int marginRight = ValueParser.parseInt(map.get("layout_marginRight"), 0);
      constraintSet.setMargin(childId, ConstraintSet.RIGHT, marginRight);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_marginTop")) {
      int marginTop = ValueParser.parseInt(map.get("layout_marginTop"), 0);
      constraintSet.setMargin(childId, ConstraintSet.TOP, marginTop);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_marginBottom")) {
      int marginBottom = ValueParser.parseInt(map.get("layout_marginBottom"), 0);
      constraintSet.setMargin(childId, ConstraintSet.BOTTOM, marginBottom);
      bChangedLayout = true;
    }

    // A gone margin replaces the normal margin while the view that side connects to is GONE.
    if (map.containsKey("layout_goneMarginStart")) {
      int marginStart = ValueParser.parseInt(map.get("layout_goneMarginStart"), 0);
      constraintSet.setGoneMargin(childId, ConstraintSet.START, marginStart);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_goneMarginEnd")) {
      int marginEnd = ValueParser.parseInt(map.get("layout_goneMarginEnd"), 0);
      constraintSet.setGoneMargin(childId, ConstraintSet.END, marginEnd);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_goneMarginLeft")) {
      int marginLeft = ValueParser.parseInt(map.get("layout_goneMarginLeft"), 0);
      constraintSet.setGoneMargin(childId, ConstraintSet.LEFT, marginLeft);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_goneMarginRight")) {
      int marginRight = ValueParser.parseInt(map.get("layout_goneMarginRight"), 0);
      constraintSet.setGoneMargin(childId, ConstraintSet.RIGHT, marginRight);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_goneMarginTop")) {
      int marginTop = ValueParser.parseInt(map.get("layout_goneMarginTop"), 0);
      constraintSet.setGoneMargin(childId, ConstraintSet.TOP, marginTop);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_goneMarginBottom")) {
      int marginBottom = ValueParser.parseInt(map.get("layout_goneMarginBottom"), 0);
      constraintSet.setGoneMargin(childId, ConstraintSet.BOTTOM, marginBottom);
      bChangedLayout = true;
    }

    // Bias places the view between two opposite connections: 0 puts it against the left or top, 1
    // against the right or bottom, and 0.5 centres it. An unreadable value becomes 0.
    if (map.containsKey("layout_constraintHorizontalBias")) {
      float horizontalBias = ValueParser.parseFloat(map.get("layout_constraintHorizontalBias"), 0);
      constraintSet.setHorizontalBias(childId, horizontalBias);
      bChangedLayout = true;
    }

    if (map.containsKey("layout_constraintVerticalBias")) {
      float verticalBias = ValueParser.parseFloat(map.get("layout_constraintVerticalBias"), 0);
      constraintSet.setVerticalBias(childId, verticalBias);
      bChangedLayout = true;
    }

    // A circle constraint needs all three keys and a resolved centre.
    // layout_constraintCircle="parent", radius 80 and angle 45 place the view's centre 80 pixels
    // from the layout's centre, at 45 degrees clockwise from the top.
    int circleId = -1;
    if (map.containsKey("layout_constraintCircle")) {
      String circle = map.get("layout_constraintCircle");
      circleId = resolveViewId(circle, parentId);
    }
    int circleRadius = -1;
    if (map.containsKey("layout_constraintCircleRadius")) {
      circleRadius = ValueParser.parseInt(map.get("layout_constraintCircleRadius"), 100);
    }
    if (map.containsKey("layout_constraintCircleAngle")) {

      float circleAngle = ValueParser.parseFloat(map.get("layout_constraintCircleAngle"), 0);
      if (circleId > -1) {
        if (circleRadius > -1) {

          constraintSet.constrainCircle(childId, circleId, circleRadius, circleAngle);
          bChangedLayout = true;
        }
      }
    }

    // applyTo rewrites the constraints of every child and requests layout, so it runs only when
    // this child had constraint keys.
    if (bChangedLayout) {
      constraintSet.applyTo(constraintLayout);
    }
  }

  /**
   * RadioGroup is a LinearLayout, so linear attributes such as orientation apply; its buttons come
   * from the child nodes.
   */
  private RadioGroup createRadioGroup(final AttributeMap node) {
    RadioGroup radioGroup = new RadioGroup(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      radioGroup.setId(RadioGroup.generateViewId());
    }

    node.setUniqueId(radioGroup.getId());

    applyCommonAttributes(radioGroup, node);
    applyGroupAttributes(radioGroup, node);
    applyLinearAttributes(radioGroup, node);

    return radioGroup;
  }

  /**
   * setMinDate and setMaxDate take milliseconds since the epoch, so parseDate must return that.
   * firstDayOfWeek uses Calendar numbering, with 1 for Sunday, and needs API 21.
   */
  private void applyDatePickerAttributes(final DatePicker datePicker, final AttributeMap node) {

    HashMap<String, String> map = node.getAttributes();
    if (map.containsKey("minDate")) {
      Long date = AttributeParser.parseDate(node.getAttributes().get("minDate"));
      datePicker.setMinDate(date);
    }

    if (map.containsKey("maxDate")) {
      Long date = AttributeParser.parseDate(node.getAttributes().get("maxDate"));
      datePicker.setMaxDate(date);
    }

    if (map.containsKey("firstDayOfWeek")) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        datePicker.setFirstDayOfWeek(
            ValueParser.parseInt(node.getAttributes().get("firstDayOfWeek"), 1));
      }
    }
  }

  private RatingBar createRatingBar(final AttributeMap node) {
    RatingBar ratingBar = new RatingBar(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      ratingBar.setId(RatingBar.generateViewId());
    }

    node.setUniqueId(ratingBar.getId());
    applyCommonAttributes(ratingBar, node);
    applyProgressBarAttributes(ratingBar, node);
    applyRatingBarAttributes(ratingBar, node);
    return ratingBar;
  }

  /**
   * Called after applyCommonAttributes, so its parsed foregroundGravity replaces the integer value
   * set there.
   */
  private void applyFrameAttributes(final FrameLayout frameLayout, final AttributeMap node) {
    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();
      if (key.equalsIgnoreCase("foregroundGravity")) {

        int gravity = AttributeParser.parseGravity(val);
        frameLayout.setForegroundGravity(gravity);
      } else if (key.equalsIgnoreCase("measureAllChildren")) {
        boolean measureAll = ValueParser.parseBoolean(val, true);
        frameLayout.setMeasureAllChildren(measureAll);
      }
    }
  }

  private RelativeLayout createRelativeLayout(final AttributeMap node) {
    RelativeLayout relativeLayout = new RelativeLayout(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      relativeLayout.setId(RelativeLayout.generateViewId());
    }
    node.setUniqueId(relativeLayout.getId());
    applyCommonAttributes(relativeLayout, node);
    applyGroupAttributes(relativeLayout, node);
    applyRelativeLayoutAttributes(relativeLayout, node);
    return relativeLayout;
  }

  /**
   * Grid sizes are in pixels; numColumns falls back to 2 and columnWidth to 100 when they can't be
   * read.
   */
  private void applyGridAttributes(final GridView gridView, final AttributeMap node) {

    if (node.getAttributes().containsKey("columnWidth")) {
      int columnWidth = ValueParser.parseInt(node.getAttributes().get("columnWidth"), 100);
      gridView.setColumnWidth(columnWidth);
    }
    if (node.getAttributes().containsKey("gravity")) {
      int gravity = AttributeParser.parseGravity(node.getAttributes().get("gravity"));
      gridView.setGravity(gravity);
    }
    if (node.getAttributes().containsKey("horizontalSpacing")) {
      int horizontalSpacing = ValueParser.parseInt(node.getAttributes().get("horizontalSpacing"), 0);
      gridView.setHorizontalSpacing(horizontalSpacing);
    }
    if (node.getAttributes().containsKey("numColumns")) {
      int numColumns = ValueParser.parseInt(node.getAttributes().get("numColumns"), 2);
      gridView.setNumColumns(numColumns);
    }
    if (node.getAttributes().containsKey("verticalSpacing")) {
      int verticalSpacing = ValueParser.parseInt(node.getAttributes().get("verticalSpacing"), 0);
      gridView.setVerticalSpacing(verticalSpacing);
    }
    if (node.getAttributes().containsKey("stretchMode")) {
      int stretchMode = AttributeParser.parseStretchMode(node.getAttributes().get("stretchMode"));
      gridView.setStretchMode(stretchMode);
    }
  }

  /**
   * fillViewport stretches the single child to at least the scroll view's height; an unreadable
   * value counts as true.
   */
  private ScrollView createScrollView(final AttributeMap node) {
    ScrollView scrollView = new ScrollView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      scrollView.setId(ScrollView.generateViewId());
    }

    node.setUniqueId(scrollView.getId());
    applyCommonAttributes(scrollView, node);
    applyGroupAttributes(scrollView, node);
    applyFrameAttributes(scrollView, node);

    if (node.getAttributes().containsKey("fillViewport")) {
      boolean value = ValueParser.parseBoolean(node.getAttributes().get("fillViewport"), true);
      scrollView.setFillViewport(value);
    }

    return scrollView;
  }

  /**
   * Image keys in HashMap order. srcCompat looks a drawable up by resource name in the app
   * package, so srcCompat="ic_star" loads the drawable named ic_star.
   */
  private void applyImageAttributes(final ImageView imageView, final AttributeMap node) {
    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();

      if (key.equalsIgnoreCase("adjustViewBounds")) {
        boolean adjustViewBounds = ValueParser.parseBoolean(val, false);
        imageView.setAdjustViewBounds(adjustViewBounds);
      } else if (key.equalsIgnoreCase("baseline")) {
        int baseline = ValueParser.parseInt(val, 0);
        imageView.setBaseline(baseline);
      } else if (key.equalsIgnoreCase("baselineAlignBottom")) {
        boolean baselineAlignBottom = ValueParser.parseBoolean(val, false);
        imageView.setBaselineAlignBottom(baselineAlignBottom);
      } else if (key.equalsIgnoreCase("cropToPadding")) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
          boolean cropToPadding = ValueParser.parseBoolean(val, false);
          imageView.setCropToPadding(cropToPadding);
        }
      } else if (key.equalsIgnoreCase("maxHeight")) {
        int maxHeight = ValueParser.parseInt(val, 100);
        imageView.setMaxHeight(maxHeight);
      } else if (key.equalsIgnoreCase("maxWidth")) {
        int maxWidth = ValueParser.parseInt(val, 100);
        imageView.setMaxWidth(maxWidth);
      } else if (key.equalsIgnoreCase("src")) {
        // AttributeParser.loadImage handles src, using the application context.
        AttributeParser.loadImage(activity.getApplicationContext(), val, imageView);
      } else if (key.equalsIgnoreCase("scaleType")) {
        ImageView.ScaleType scaleType = AttributeParser.parseScaleType(val);
        imageView.setScaleType(scaleType);
      } else if (key.equalsIgnoreCase("srcCompat")) {
        int drawableId =
            activity.getResources().getIdentifier(val, "drawable", activity.getPackageName());
        if (drawableId > -1) {
          imageView.setImageResource(drawableId);
        }
      }
    }
  }

  private SearchView createSearchView(final AttributeMap node) {
    SearchView searchView = new SearchView(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      searchView.setId(ViewGroup.generateViewId());
    }

    node.setUniqueId(searchView.getId());
    applyCommonAttributes(searchView, node);
    applyGroupAttributes(searchView, node);
    applySearchViewAttributes(searchView, node);
    return searchView;
  }

  /**
   * orientation, gravity and weights are applied in HashMap order. baseAlignedChildIndex falls
   * back to 1 and weightSum to 0; a weightSum of 0 makes the layout add up the children's weights
   * itself.
   */
  private void applyLinearAttributes(final LinearLayout linearLayout, final AttributeMap node) {
    for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();

      if (key.equalsIgnoreCase("baseAligned")) {
        boolean baseAligned = ValueParser.parseBoolean(val, false);
        linearLayout.setBaselineAligned(baseAligned);
      } else if (key.equalsIgnoreCase("baseAlignedChildIndex")) {
        int baseAlignedChildIndex = ValueParser.parseInt(val, 1);
        linearLayout.setBaselineAlignedChildIndex(baseAlignedChildIndex);
      } else if (key.equalsIgnoreCase("gravity")) {
        int gravity = AttributeParser.parseGravity(val);
        linearLayout.setGravity(gravity);
      } else if (key.equalsIgnoreCase("measureWithLargestChild")) {
        boolean measureWithLargestChild = ValueParser.parseBoolean(val, true);
        linearLayout.setMeasureWithLargestChildEnabled(measureWithLargestChild);
      } else if (key.equalsIgnoreCase("orientation")) {
        int orientation = AttributeParser.parseOrientation(val);
        linearLayout.setOrientation(orientation);
      } else if (key.equalsIgnoreCase("weightSum")) {
        float weightSum = ValueParser.parseFloat(val, 0);
        linearLayout.setWeightSum(weightSum);
      }
    }
  }

  /**
   * Group attributes run before common attributes here, unlike the other create methods, and
   * merges keep the same order.
   */
  private Spinner createSpinner(final AttributeMap node) {
    Spinner spinner = new Spinner(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      spinner.setId(Spinner.generateViewId());
    }

    node.setUniqueId(spinner.getId());
    applyGroupAttributes(spinner, node);
    applyCommonAttributes(spinner, node);
    applySpinnerAttributes(spinner, node);
    return spinner;
  }

  /**
   * Shared by every menu builder. src wins over icon when both are given, and the image arrives
   * later through Glide, replacing any icon set before. iconTintColor tints the icon present at
   * call time, so the item needs an icon already. iconTintMode must be the exact name of a
   * PorterDuff.Mode constant, such as SRC_IN; an unknown name throws IllegalArgumentException.
   */
  private void applyMenuItemAttributes(MenuItem menuItem, AttributeMap menuChild) {

    HashMap<String, String> map = menuChild.getAttributes();

    if (map.containsKey("enabled")) {
      menuItem.setEnabled(ValueParser.parseBoolean(menuChild.getAttributes().get("enabled"), true));
    }

    if (map.containsKey("checked")) {

      menuItem.setChecked(ValueParser.parseBoolean(menuChild.getAttributes().get("checked"), false));
    }

    String imagePath;
    if (map.containsKey("src") || map.containsKey("icon")) {
      imagePath = menuChild.getAttributes().get("src");
      if (imagePath == null) {
        imagePath = menuChild.getAttributes().get("icon");
      }

      com.bumptech.glide.RequestBuilder glideRequest =
          AppGlide.with(activity.getApplicationContext()).load(imagePath);
      final MenuItem finalMenuItem = menuItem;
      glideRequest.into(
          new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(
                Drawable resource,
                com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
              finalMenuItem.setIcon(resource);
            }
          });
    }

    if (map.containsKey("showAsAction")) {
      AttributeParser.setShowAsAction(menuItem, menuChild.getAttributes().get("showAsAction"));
    }

    if (map.containsKey("iconTintColor")) {
      int iconTintColor = Color.parseColor(menuChild.getAttribute("iconTintColor"));
      PorterDuff.Mode tintMode;
      if (map.containsKey("iconTintMode")) {
        tintMode = PorterDuff.Mode.valueOf(map.get("iconTintMode"));
        menuItem.getIcon().setColorFilter(iconTintColor, tintMode);
      } else {
        menuItem.getIcon().setColorFilter(iconTintColor, PorterDuff.Mode.MULTIPLY);
      }
    }

    // Text and background colours reach only an action view that is a TextView; other action views
    // are left alone.
    if (map.containsKey("itemTextColor")) {
      final View actionView = MenuItemCompat.getActionView(menuItem);
      if (actionView instanceof TextView) {
        ((TextView) actionView).setTextColor(Color.parseColor(menuChild.getAttribute("itemTextColor")));
        ((TextView) actionView).setHintTextColor(Color.parseColor(menuChild.getAttribute("itemTextColor")));
      }
    }

    if (map.containsKey("itemBackgroundColor")) {
      final View actionView = MenuItemCompat.getActionView(menuItem);
      if (actionView instanceof TextView) {
        int color = Color.parseColor(map.get("itemBackgroundColor"));
        ((TextView) actionView).setBackgroundColor(color);
      }
    }

    if (map.containsKey("itemBackgroundImage")) {
      // The loaded image becomes both the icon and the action view's background, so the action
      // view must exist when the image arrives.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        String itemBackgroundImage = map.get("itemBackgroundImage");
        com.bumptech.glide.RequestBuilder glideRequest =
            AppGlide.with(activity.getApplicationContext()).load(itemBackgroundImage);
        final MenuItem finalMenuItem = menuItem;
        glideRequest.into(
            new SimpleTarget<Drawable>() {
              @Override
              public void onResourceReady(
                  Drawable resource,
                  com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                finalMenuItem.setIcon(resource);
                MenuItemCompat.getActionView(finalMenuItem).setBackgroundDrawable(resource);
              }
            });
      }
    }
  }

  private Switch createSwitch(final AttributeMap node) {
    Switch sw = new Switch(activity);

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
      sw.setId(Switch.generateViewId());
    }

    node.setUniqueId(sw.getId());
    applyCommonAttributes(sw, node);
    applyTextAttributes(sw, node);
    applyClickAction(sw, node);
    applySwitchAttributes(sw, node);
    return sw;
  }

  /**
   * Calls destroy() on every banner and empties the list, so pauseAdViews and resumeAdViews reach only
   * banners created after this.
   */
  public void destroyAdViews() {

    for (AdView adView : adViews) {
      adView.destroy();
    }
    adViews.clear();
  }

  public HashMap<String, ContextMenu> getContextMenus() {
    return contextMenus;
  }

  public HashMap<String, PopupMenu> getPopupMenus() {
    return popupMenus;
  }

  public MenuItem getSearchMenuItem() {
    return searchMenuItem;
  }

  /**
   * Parses a screen document into a new registry, which becomes the activity's widgetTree, after
   * releasing the players and banners of the screen before. Runs on the UI thread.
   */
  public void loadScreen(final JSONObject screen) {
    activity.runOnUiThread(
        new Runnable() {
          public void run() {
            // releasePlayers walks the old registry, so it must run before the swap below.
            releasePlayers();
            destroyAdViews();
            // The new registry is shared with the activity through widgetTree, so both read the
            // same tree.
            registry = activity.widgetTree = new ViewRegistry();
            try {
              registry.setRootNode(ScreenParser.parse(screen, registry));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
  }

  /**
   * Replaces the views and menus on show with those of the loaded screen. Runs on the UI thread,
   * after loadScreen.
   */
  public void renderScreen(JSONObject screen) {
    activity.runOnUiThread(
        new Runnable() {
          public void run() {
            ((ViewGroup) activity.findViewById(R.id.topConstraintLayout)).removeAllViews();
            BottomNavigationView bottomNavigationView = activity.findViewById(R.id.bottomNavigationView);
            // The bottom bar is cleared and shown here; setupBottomNavigation later fills it or
            // hides it again.
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.setVisibility(View.VISIBLE);

            NavigationView navigationView = activity.findViewById(R.id.nav_view);
            navigationView.getMenu().clear();
            // The drawer menu is rebuilt from the drawer_menu node. Without that node it stays
            // empty, since buildMenuItems ignores null.
            buildMenuItems(navigationView.getMenu(), registry.getRootNode().findNode("drawer_menu"));
            navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                  @Override
                  public boolean onNavigationItemSelected(MenuItem item) {
                    // Returning true shows the drawer item as selected.
                    activity.handleWidgetAction(null, item, null);
                    return true;
                  }
                });

            applyScreenAttributes();
            // invalidateOptionsMenu makes the activity rebuild its options menu for the new
            // screen.
            activity.invalidateOptionsMenu();
          }
        });
  }

  /**
   * Applies the root SCREEN node's settings to the activity and builds the view tree; a root with
   * any other tag is ignored. Title, icons, home-up, keep-screen-on and an optional dialog are set
   * on the activity. If the screen's first child is a ConstraintLayout, its attributes go onto the
   * existing top layout and its children are built into it.
   */
  public void applyScreenAttributes() {

    AttributeMap screenNode = registry.getRootNode();
    if (screenNode.getTag().equalsIgnoreCase("SCREEN")) {

      if (screenNode.getAttributes().containsKey("title")) {
        // The title may hold simple HTML, such as bold tags, which Html.fromHtml turns into styled
        // text.
        activity.getSupportActionBar().setTitle(Html.fromHtml(screenNode.getAttribute("title")));
      }
      if (screenNode.getAttributes().containsKey("showAppIcon")) {
        boolean showAppIcon = ValueParser.parseBoolean(screenNode.getAttribute("showAppIcon"), false);
        if (showAppIcon) {
          activity.getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }
      }

      // Glide loads the icon URL and sets the icon when it arrives, replacing the launcher icon
      // set by showAppIcon.
      if (screenNode.getAttributes().containsKey("icon")) {
        com.bumptech.glide.RequestBuilder glideRequest =
            AppGlide.with(activity.getApplicationContext()).load(screenNode.getAttribute("icon"));
        glideRequest.into(
            new SimpleTarget<Drawable>() {
              @Override
              public void onResourceReady(
                  Drawable resource,
                  com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                activity.getSupportActionBar().setIcon(resource);
              }
            });
      }

      if (screenNode.getAttributes().containsKey("zoomable")) {
        boolean zoomable =
            ValueParser.parseBoolean(screenNode.getAttributes().get("zoom:enabled"), false);
        if (zoomable) {
          ZoomLayout zoomLayout = activity.findViewById(R.id.zoomLayoutWrapper);
          zoomLayout.setEnabled(true);
          boolean interceptTouchEvents =
              ValueParser.parseBoolean(screenNode.getAttributes().get("zoom:intercept_events"), false);
          if (interceptTouchEvents) {
            zoomLayout.setInterceptTouchEvents(true);
          }
        }
      }

      // Home-up is offered only on screens without a drawer menu.
      if (screenNode.findNode("drawer_menu") == null) {
        if (screenNode.getAttributes().containsKey("homeUpEnabled")) {
          boolean homeUpEnabled =
              ValueParser.parseBoolean(screenNode.getAttributes().get("homeUpEnabled"), false);
          if (homeUpEnabled) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
          }
        }
      }

      boolean keepScreenOn = false;
      if (screenNode.getAttributes().containsKey("keepScreenOn")) {
        keepScreenOn =
            ValueParser.parseBoolean(screenNode.getAttributes().get("keepScreenOn"), false);
      }
      // The flag is cleared when keepScreenOn is false or absent, so the previous screen's setting
      // does not carry over.
      if (keepScreenOn) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      AttributeMap rootNode = screenNode.getFirstChild();
      if (rootNode.getTag().equalsIgnoreCase("ConstraintLayout")) {

        ConstraintLayout constraintLayout = activity.findViewById(R.id.topConstraintLayout);

        // The root layout view already exists, so only its attributes are applied. The bottom bar
        // is set up before the children are built.
        applyCommonAttributes(constraintLayout, rootNode);

        setupBottomNavigation();
        addChildViews(constraintLayout, rootNode);
      }

      String dialogMsg = screenNode.getAttribute("Dialog:msg");
      String dialogTitle = screenNode.getAttribute("Dialog:title");

      // A dialog is shown only when both Dialog:msg and Dialog:title are present.
      if (dialogMsg != null && dialogTitle != null) {
        activity.showDialogWidget(screenNode);
      }
    }
  }

  /**
   * Copies the attributes in treeObject onto the existing node, overwriting values with the same
   * name. It then reruns the appliers for the node's tag on its live view, with skip true so
   * layout params stay. Each applier reads the whole map, so older attributes are applied again
   * too. Tags without a branch here, such as WebView or the containers, only have their stored
   * attributes updated.
   */
  public void mergeNodeAttributes(JSONObject treeObject) throws JSONException {
    int uniqueId;

    String id = treeObject.getString("id");
    String tag = treeObject.getString("tag");

    if (id != null) {
      AttributeMap widgetNode = registry.getNodeMap().get(id);
      uniqueId = widgetNode.getUniqueId();

      JSONObject attributeObj;
      int attrCount = 0;
      JSONArray attrArray = treeObject.getJSONArray("attributes");
      for (int index = 0; index < attrArray.length(); index++) {
        attributeObj = attrArray.getJSONObject(index);
        String key = attributeObj.getString("name");
        String val = attributeObj.getString("value");
        // attrCount counts entries, so an empty attributes array stores nothing and reapplies
        // nothing.
        attrCount++;
        widgetNode.getAttributes().put(key, val);
      }

      if (attrCount > 0) {

        if (tag.equalsIgnoreCase("TextView")) {
          final TextView textView = activity.findViewById(uniqueId);
          // true keeps the view's current layout params; applyCommonAttributes still resets the
          // node's unique id and the view's tag.
          applyCommonAttributes(textView, widgetNode, true);
          applyClickAction(textView, widgetNode);
          applyTextAttributes(textView, widgetNode);

          return;

        } else if (tag.equalsIgnoreCase("ImageView")) {

          final ImageView imageView = activity.findViewById(uniqueId);
          applyCommonAttributes(imageView, widgetNode, true);
          applyClickAction(imageView, widgetNode);
          applyImageAttributes(imageView, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("Button")) {

          final Button button = activity.findViewById(uniqueId);
          applyCommonAttributes(button, widgetNode, true);
          applyTextAttributes(button, widgetNode);
          applyClickAction(button, widgetNode);
          applyButtonAttributes(button, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("EditText")) {

          final EditText editText = activity.findViewById(uniqueId);
          applyCommonAttributes(editText, widgetNode, true);
          applyClickAction(editText, widgetNode);
          applyTextAttributes(editText, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("Spinner")) {

          final Spinner spinner = activity.findViewById(uniqueId);
          // A merge replaces the spinner's adapter through applySpinnerAttributes, in the same
          // order that createSpinner uses.
          applyGroupAttributes(spinner, widgetNode);
          applyCommonAttributes(spinner, widgetNode, true);
          applySpinnerAttributes(spinner, widgetNode);
          return;
        }
        if (tag.equalsIgnoreCase("CheckBox")) {

          final CheckBox checkBox = activity.findViewById(uniqueId);
          applyCommonAttributes(checkBox, widgetNode, true);
          applyTextAttributes(checkBox, widgetNode);
          applyCheckBoxAttributes(checkBox, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("RadioButton")) {

          final RadioButton radioButton = activity.findViewById(uniqueId);
          applyCommonAttributes(radioButton, widgetNode, true);
          applyTextAttributes(radioButton, widgetNode);
          applyRadioButtonAttributes(radioButton, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("RatingBar")) {

          final RatingBar ratingBar = activity.findViewById(uniqueId);
          applyCommonAttributes(ratingBar, widgetNode, true);
          applyProgressBarAttributes(ratingBar, widgetNode);
          applyRatingBarAttributes(ratingBar, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("Switch")) {

          final Switch sw = activity.findViewById(uniqueId);
          applyCommonAttributes(sw, widgetNode, true);
          applyTextAttributes(sw, widgetNode);
          applySwitchAttributes(sw, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("SearchView")) {

          final SearchView searchView = activity.findViewById(uniqueId);
          applyCommonAttributes(searchView, widgetNode, true);
          applyGroupAttributes(searchView, widgetNode);
          applySearchViewAttributes(searchView, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("ProgressBar")) {

          final ProgressBar progressBar = activity.findViewById(uniqueId);
          applyCommonAttributes(progressBar, widgetNode, true);
          applyProgressBarAttributes(progressBar, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("ToggleButton")) {

          final ToggleButton toggleButton = activity.findViewById(uniqueId);
          applyCommonAttributes(toggleButton, widgetNode, true);
          applyTextAttributes(toggleButton, widgetNode);
          applyToggleButtonAttributes(toggleButton, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("DatePicker")) {

          final DatePicker datePicker = activity.findViewById(uniqueId);
          applyCommonAttributes(datePicker, widgetNode, true);
          applyGroupAttributes(datePicker, widgetNode);
          applyFrameAttributes(datePicker, widgetNode);
          applyDatePickerAttributes(datePicker, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("TimePicker")) {

          final TimePicker timePicker = activity.findViewById(uniqueId);
          applyCommonAttributes(timePicker, widgetNode, true);
          applyGroupAttributes(timePicker, widgetNode);
          applyFrameAttributes(timePicker, widgetNode);
          return;

        } else if (tag.equalsIgnoreCase("AutoCompleteTextView")) {

          final AutoCompleteTextView autoCompleteTextView =
              activity.findViewById(uniqueId);
          applyCommonAttributes(autoCompleteTextView, widgetNode, true);
          applyTextAttributes(autoCompleteTextView, widgetNode);
          applyAutoCompleteAttributes(autoCompleteTextView, widgetNode);
          return;
        }
      }
    }
  }

  /**
   * Fills and styles the activity's bottom bar from the bottom_navigation_menu node, or hides the
   * bar when there is no node or the node has no children. Items need id and title, and item
   * selections go to handleWidgetAction.
   */
  public void setupBottomNavigation() {

    AttributeMap bottomNavNode = registry.getRootNode().findNode("bottom_navigation_menu");
    BottomNavigationView bottomNavigationView =
        activity.findViewById(R.id.bottomNavigationView);

    if (bottomNavNode != null) {
      applyBottomNavigationAttributes(bottomNavigationView, bottomNavNode);

      System.out.println("--- Bottom Navigation Menu Widget IS NOT NULL ---");
      if (bottomNavigationView != null) {
        System.out.println("--- Bottom Navigation View is NOT NULL ---");
        Menu menu = bottomNavigationView.getMenu();
        if (menu != null) {
          System.out.println("--- Bottom Navigation Menu is NOT NULL ---");

          if (bottomNavNode.getFirstChild() != null) {

            AttributeMap menuChild;
            for (menuChild = bottomNavNode.getFirstChild();
                menuChild != null;
                menuChild = menuChild.nextSibling) {

              if (menuChild.getTag().equalsIgnoreCase("item")) {
                HashMap<String, String> map = menuChild.getAttributes();
                if (map.containsKey("id") && map.containsKey("title")) {

                  int itemId = ValueParser.parseInt(map.get("id"), 0);
                  String itemTitle = map.get("title");

                  int groupId;
                  int itemOrder = 0;
                  String checkableBehavior;

                  if (map.containsKey("order")) {
                    itemOrder = ValueParser.parseInt(map.get("order"), 0);
                  }

                  groupId = 0;
                  if (map.containsKey("groupid")) {
                    groupId = ValueParser.parseInt(map.get("groupid"), 0);
                  }

                  checkableBehavior = "none";
                  if (map.containsKey("checkableBehaviour")) {
                    checkableBehavior = map.get("checkableBehaviour");
                  }

                  MenuItem menuItem = menu.add(groupId, itemId, itemOrder, itemTitle);
                  applyMenuItemAttributes(menuItem, menuChild);

                  // When several items are marked selected, the last one added wins.
                  if (map.containsKey("selected")) {
                    boolean bSelected =
                        ValueParser.parseBoolean(map.get("selected"), false);
                    if (bSelected) {
                      bottomNavigationView.setSelectedItemId(itemId);
                    }
                  }

                  if (groupId != 0) {
                    if (checkableBehavior.equalsIgnoreCase("single")) {

                      menu.setGroupCheckable(groupId, true, true);
                    } else if (checkableBehavior.equalsIgnoreCase("all")) {
                      menu.setGroupEnabled(groupId, true);
                    }
                  }
                }
              }
            }

          } else {

            System.out.println("--- Bottom Navigation Menu is NULL ---");
            bottomNavigationView.getMenu().close();
            bottomNavigationView.setVisibility(View.GONE);
          }

          // Returning true tells the bar to show the tapped item as selected.
          bottomNavigationView.setOnNavigationItemSelectedListener(
              new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                  activity.handleWidgetAction(null, item, null);
                  return true;
                }
              });

        } else {
          System.out.println("--- Bottom Navigation Menu is NULL ---");
        }

      } else {
        System.out.println("--- Bottom Navigation View is NULL ---");
      }
    } else {
      System.out.println("--- Bottom Navigation Menu Widget IS NULL ---");
      if (bottomNavigationView == null) {
        return;
      }
      bottomNavigationView.getMenu().close();
      bottomNavigationView.setVisibility(View.GONE);
      System.out.println("--- Bottom Navigation view GONE ---");
    }
  }

  /**
   * Dispatches one node edit by its modify value: add, remove or merge, compared without case.
   * Objects lacking id or modify, or with any other modify value, are ignored.
   */
  public void updateNode(JSONObject treeObject) throws JSONException {

    if (treeObject.has("id") && treeObject.has("modify")) {

      treeObject.getString("id");
      String modify = treeObject.getString("modify");

      if (modify.equalsIgnoreCase("add")) {

        addNode(treeObject);
      } else if (modify.equalsIgnoreCase("remove")) {

        removeNode(treeObject);
      } else if (modify.equalsIgnoreCase("merge")) {

        mergeNodeAttributes(treeObject);
      }
    }
  }

  /**
   * When Util.SDK_INT is 23 or less, players are released here and rebuilt in initializePlayersOnResume.
   * Above 23 the same happens on stop and start instead.
   */
  public void releasePlayersOnPause() {

    System.out.println(" ------ onPauseReleasePlayers ---------- ");
    if (Util.SDK_INT <= 23) releasePlayers();
  }

  /**
   * When Util.SDK_INT is 23 or less, every attached player is initialized again. Above 23 only views
   * whose getPlayer() is null are, since initializePlayersOnStart handles the rest.
   */
  public void initializePlayersOnResume() {

    System.out.println(" ------ onResumeInitializePlayers ---------- ");

    ArrayList<String> widgetIds = findPlayerWidgetIds();

    for (String widgetId : widgetIds) {
      System.out.println(" --------- onResumeInitializePlayers widgetId=" + widgetId);

      AttributeMap widgetNode = registry.getNodeMap().get(widgetId);

      System.out.println(
          " --------- onResumeInitializePlayers Tag="
              + widgetNode.getTag()
              + " uniqueId="
              + widgetNode.getUniqueId());

      PlayerView playerView =
          activity.findViewById(widgetNode.getUniqueId());
      if (playerView != null) {
        if (Util.SDK_INT <= 23 || playerView.getPlayer() == null) {
          AttributeParser.initializePlayer(playerView, widgetNode, activity);
        }
      }
    }
  }

  /**
   * The start half of the pairing used when Util.SDK_INT is above 23: players released by
   * releasePlayersOnStop are initialized here for every attached PlayerView.
   */
  public void initializePlayersOnStart() {

    System.out.println(" ------ onStartInitializePlayers ---------- ");
    if (Util.SDK_INT > 23) {
      ArrayList<String> widgetIds = findPlayerWidgetIds();
      for (String widgetId : widgetIds) {
        AttributeMap widgetNode = registry.getNodeMap().get(widgetId);
        PlayerView playerView =
            activity.findViewById(widgetNode.getUniqueId());
        if (playerView != null) {
          AttributeParser.initializePlayer(playerView, widgetNode, activity);
        }
      }
    }
  }

  /**
   * Builds the context menu for a view registered through contextmenuid. The view's id is mapped
   * back to its node, and views not in that map are ignored. The menu node is matched by id with
   * exact case, unlike popups. Its items are added to the given menu, which is stored by menu id
   * for applyMenuModification.
   */
  public void registerContextMenu(ContextMenu menu, View view) {

    String contextMenuId;

    int id = view.getId();
    // getViewIdMap maps Android view ids to node ids.
    String widgetId = registry.getViewIdMap().get(id);
    if (widgetId == null) return;
    AttributeMap widgetNode = registry.getRootNode().findNode(widgetId);
    HashMap<String, String> map = widgetNode.getAttributes();
    contextMenuId = map.get("contextmenuid");

    AttributeMap menusNode = registry.getRootNode().findNode("menus");
    AttributeMap menuNode = menusNode.getFirstChild();
    boolean bMatchingNode = false;
    for (; menuNode != null; menuNode = menuNode.nextSibling) {

      if (menuNode.getId().equals(contextMenuId)) {
        bMatchingNode = true;
        break;
      }
    }

    if (bMatchingNode) {
      buildMenuItems(menu, menuNode);
      getContextMenus().put(menuNode.getId(), menu);
    }
  }

  /**
   * When Util.SDK_INT is above 23, players are released on stop; initializePlayersOnStart rebuilds
   * them.
   */
  public void releasePlayersOnStop() {

    System.out.println(" ------ onStopReleasePlayers ---------- ");
    if (Util.SDK_INT > 23) {
      releasePlayers();
    }
  }

  /**
   * Pauses banners only; native ad views are not kept in adViews.
   */
  public void pauseAdViews() {
    for (AdView adView : adViews) {
      adView.pause();
    }
  }

  /**
   * An always-visible item with the launcher icon and a fixed resource id.
   */
  public void addHomeMenuItem(Menu menu) {

    MenuItem menuItem =
        menu.add(
            Menu.NONE,
            R.id.appstream_home,
            Menu.NONE,
            "AppStream");
    menuItem.setIcon(R.mipmap.ic_launcher);
    MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  /**
   * Two items with fixed ids for starting and stopping tracking. No setShowAsAction call is made,
   * so they go in the overflow menu.
   */
  public void addLocationMenuItems(Menu menu) {

    MenuItem menuItem =
        menu.add(
            Menu.NONE,
            R.id.start_location_tracking,
            Menu.NONE,
            "Start Tracking Service");
    menuItem.setIcon(R.drawable.ic_share_dark);

    menuItem =
        menu.add(
            Menu.NONE,
            R.id.stop_location_tracking,
            Menu.NONE,
            "Stop Tracking Service");
    menuItem.setIcon(R.drawable.ic_share_dark);
  }

  /**
   * Stores player.getCurrentPosition() in the position attribute and removes clicked, so a player behind a toggle
   * button is initialized again when next shown. Only views still attached and of type PlayerView are
   * touched.
   */
  public void releasePlayers() {

    System.out.println(" ------ releasePlayers ---------- ");

    ArrayList<String> widgetIds = findPlayerWidgetIds();
    for (String widgetId : widgetIds) {

      AttributeMap widgetNode = registry.getNodeMap().get(widgetId);
      if (activity.findViewById(widgetNode.getUniqueId()) instanceof PlayerView) {
        PlayerView playerView =
            activity.findViewById(widgetNode.getUniqueId());

        if (widgetNode != null && playerView != null) {
          Player player = playerView.getPlayer();
          if (player != null) {
            widgetNode.setAttribute("position", Long.toString(player.getCurrentPosition()));
            widgetNode.getAttributes().remove("clicked");
            player.release();
          }
        }
      }
    }
  }

  /**
   * Adds a parsed subtree under the node named by parentid and builds its views into the parent's
   * view. The parent view must be attached and must be a ViewGroup of the type its tag names.
   * Objects without parentid are ignored.
   */
  public void addNode(JSONObject treeObject) throws JSONException {

    int uniqueId;

    if (treeObject.has("parentid")) {

      String parentId = treeObject.getString("parentid");
      AttributeMap node = ScreenParser.parseScreen(treeObject, registry);

      AttributeMap parentNode = registry.getNodeMap().get(parentId);
      parentNode.addChild(node);

      uniqueId = parentNode.getUniqueId();
      final View parentView = activity.findViewById(uniqueId);

      addChildView(parentView, parentNode, node);
    }
  }

  /**
   * Builds the children in sibling order, so earlier siblings are attached before later ones look
   * them up.
   */
  public void addChildViews(final ViewGroup parentView, final AttributeMap parentNode) {

    AttributeMap node = parentNode.getFirstChild();
    while (node != null) {
      addChildView(parentView, parentNode, node);
      node = node.nextSibling;
    }
  }

  /**
   * Removes a node from the registry maps and from the tree, then removes its view from the view's
   * parent.
   */
  public void removeNode(JSONObject treeObject) throws JSONException {

    int uniqueId;
    String id = treeObject.getString("id");

    AttributeMap node = registry.getNodeMap().get(id);
    uniqueId = node.getUniqueId();

    registry.getNodeMap().remove(id);
    registry.getWidgetIds().remove(id);
    registry.getWidgetIds().remove(new Integer(uniqueId));

    node.detach();

    final View view = activity.findViewById(uniqueId);
    ViewParent viewParent = view.getParent();
    // ViewGroup implements ViewManager, so this first branch handles ordinary parents.
    if (viewParent instanceof ViewManager) {
      ViewManager viewManager = (ViewManager) viewParent;
      viewManager.removeView(view);
    } else if (viewParent instanceof ViewGroup) {
      ((ViewGroup) viewParent).removeView(view);
    }
  }

  /**
   * A share item shown as an action-bar icon and tinted with the screen's actionItemColor.
   */
  public void addShareMenuItem(Menu menu) {

    MenuItem menuItem =
        menu.add(
            Menu.NONE,
            R.id.share_via,
            Menu.NONE,
            "Share");
    menuItem.setIcon(R.drawable.ic_share_dark);
    applyActionItemTint(menuItem);
    MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  public void resumeAdViews() {
    for (AdView adView : adViews) {
      adView.resume();
    }
  }

  /**
   * Tints a menu icon with the root node's actionItemColor. setIconTintList needs API 26, so older
   * devices keep the icon's own colours.
   */
  public void applyActionItemTint(MenuItem menuItem) {

    String actionItemColor = registry.getRootNode().getAttribute("actionItemColor");

    if (actionItemColor != null) {

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        int colorVal = Color.parseColor(actionItemColor);
        int[][] states =
            new int[][] {
              new int[] {android.R.attr.state_enabled}, // enabled
            };

        int[] colors = new int[] {colorVal};

        ColorStateList actionItemTint = new ColorStateList(states, colors);

        menuItem.setIconTintList(actionItemTint);
      }
    }
  }

  public void setSearchMenuItem(MenuItem menuItem) {
    searchMenuItem = menuItem;
  }

  /**
   * Stops only players whose tabPosition attribute equals position. A missing or unreadable
   * tabPosition counts as 0, so players outside any pager are treated as page 0. stop() is called
   * only when getPlayWhenReady() is true.
   */
  public void stopPlayers(int position) {
    System.out.println(
        " ------ stopPlayers ---------- position=" + position);

    ArrayList<String> widgetIds = findPlayerWidgetIds();
    for (String widgetId : widgetIds) {

      AttributeMap widgetNode = registry.getNodeMap().get(widgetId);
      if (activity.findViewById(widgetNode.getUniqueId()) instanceof PlayerView) {
        PlayerView playerView =
            activity.findViewById(widgetNode.getUniqueId());

        if (widgetNode != null && playerView != null) {

          int tabPosition = ValueParser.parseInt(widgetNode.getAttribute("tabPosition"), 0);
          if (tabPosition == position) {
            Player player = playerView.getPlayer();
            if (player != null) {
              widgetNode.setAttribute("position", Long.toString(player.getCurrentPosition()));
              widgetNode.getAttributes().remove("clicked");

              if (player.getPlayWhenReady()) {
                player.stop();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds the options menu for a SCREEN root: the home, share and location items come first when
   * their flags are true, then the items of the options_menu node.
   */
  public void buildOptionsMenu(Menu menu) {

    AttributeMap screenNode = registry.getRootNode();
    if (screenNode.getTag().equalsIgnoreCase("SCREEN")) {
      AttributeMap menuNode = screenNode.findNode("options_menu");

      if (screenNode.getAttributes().containsKey("showAppStreamHome")) {
        boolean showAppStreamHome =
            ValueParser.parseBoolean(screenNode.getAttributes().get("showAppStreamHome"), false);
        if (showAppStreamHome) {
          addHomeMenuItem(menu);
        }
      }

      if (screenNode.getAttributes().containsKey("showShareIcon")) {
        boolean showShareIcon =
            ValueParser.parseBoolean(screenNode.getAttributes().get("showShareIcon"), false);
        if (showShareIcon) {
          addShareMenuItem(menu);
        }
      }

      if (screenNode.getAttributes().containsKey("showLocationService")) {
        boolean showLocationServiceMenu =
            ValueParser.parseBoolean(screenNode.getAttributes().get("showLocationService"), false);
        if (showLocationServiceMenu) {
          addLocationMenuItems(menu);
        }
      }

      if (menuNode != null) {

        buildMenuItems(menu, menuNode);
      }
    }
  }

  /**
   * Walks an edit tree depth first, parent before children. Every object goes through updateNode
   * except one whose tag is exactly screen, which only passes its children on. For example, {tag:
   * screen, children: [{id: a, modify: merge}]} merges node a and nothing else.
   */
  public void applyNodeTree(JSONObject parentObj) throws JSONException {

    boolean bUpdate = true;
    String parentTag = null;

    if (parentObj.has("tag")) {
      parentTag = parentObj.getString("tag");
      if (parentTag.equals("screen")) bUpdate = false;
    }

    if (bUpdate) updateNode(parentObj);

    if (parentObj.has("children")) {
      JSONArray childrenArray = parentObj.getJSONArray("children");
      for (int index = 0; index < childrenArray.length(); index++) {
        JSONObject childObj = childrenArray.getJSONObject(index);
        applyNodeTree(childObj);
      }
    }
  }

  /**
   * Menu edits are read from the children of this same object, not from inside menus; menus only
   * has to be a JSON object for them to be read. Each child is routed by applyMenuModification.
   */
  public void applyMenuTree(JSONObject parentObj) throws JSONException {

    if (parentObj.has("menus")) {

      JSONObject menusObject = parentObj.getJSONObject("menus");
      if (menusObject != null) {

        if (parentObj.has("children")) {
          JSONArray childrenArray = parentObj.getJSONArray("children");
          for (int index = 0; index < childrenArray.length(); index++) {
            JSONObject childObj = childrenArray.getJSONObject(index);
            applyMenuModification(childObj);
          }
        }
      }
    }
  }

  /**
   * Applies the add, remove and merge edits under menuObject's children straight to the given
   * menu.
   */
  public void applyMenuObject(Menu menu, JSONObject menuObject) throws JSONException {

    applyMenuChildren(menu, menuObject);

  }

  /**
   * Records each attached player's position in its node's position attribute, or 0 when bOnStart
   * is true. Players are neither stopped nor released, and clicked is left unchanged.
   */
  public void savePlayerPositions(boolean bOnStart) {

    ArrayList<String> widgetIds = findPlayerWidgetIds();

    for (String widgetId : widgetIds) {
      AttributeMap widgetNode = registry.getNodeMap().get(widgetId);
      PlayerView playerView = activity.findViewById(widgetNode.getUniqueId());
      if (playerView != null) {
        Player player = playerView.getPlayer();
        if (player != null) {
          widgetNode.setAttribute("position", Long.toString(bOnStart ? 0L : player.getCurrentPosition()));
        }
      }
    }
  }
}
