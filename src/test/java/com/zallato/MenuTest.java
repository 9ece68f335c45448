/*
 * Builds screens whose menu nodes sit beside the layout and reaches each kind of menu through the
 * framework: the action bar Toolbar, the latest PopupMenu, the context-menu dialog,
 * BottomNavigationView and NavigationView. Each item built by item carries the service url base +
 * "/" + its node id and the "form" service group. Activating an item therefore posts the form's
 * values to its own path, which lastRequest reads back. Answers stored before launch add, remove
 * or merge items of a menu named by id, and the tests wait until the menu shows the change.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.zallato.activities.DynamicActivity;
import com.zallato.appstream.vivlos.debugStaging.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Options, popup, context, bottom-navigation and drawer menus, and menu changes from answers. */
public class MenuTest extends AppTest {

    /** A screen whose layout holds views, followed by menu nodes. */
    private static String screenWithMenus(String[] screenAttributes, String[] views, String... menus) {
        // The layout comes first and the menus follow it; two menus give an array of length 3 with
        // the layout at index 0.
        String[] all = new String[menus.length + 1];
        all[0] = withChildren(node("ConstraintLayout", "layout"), views);
        System.arraycopy(menus, 0, all, 1, menus.length);
        // The screen attributes are passed to node unchanged, as alternating names and values.
        return withChildren(node("screen", "s", screenAttributes), all);
    }

    private String item(String nodeId, int id, String title, String... more) {
        // The eight head entries are four name/value pairs (id, title, service, serviceGroup), and
        // the extra pairs go after them; for example, four extra entries give twelve in all.
        String[] attributes = new String[more.length + 8];
        // The per-node path sends each item's request somewhere different. For example, item
        // "refresh" posts to /refresh.
        String[] head = {"id", String.valueOf(id), "title", title, "service", base + "/" + nodeId, "serviceGroup", "form"};
        System.arraycopy(head, 0, attributes, 0, 8);
        System.arraycopy(more, 0, attributes, 8, more.length);
        return node("item", nodeId, attributes);
    }

    /** The options menu as the action bar shows it. */
    private static Menu optionsMenu(DynamicActivity activity) {
        // Running the main looper's pending tasks first lets queued menu rebuilds finish, so the
        // returned menu shows the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    /**
     * Waits until some request to the path has arrived. The reduce then keeps the last match, so a
     * repeated request gives the newest body.
     */
    private Received lastRequest(String path) throws InterruptedException {
        idleUntil(() -> received.stream().anyMatch(r -> r.path.equals(path)));
        return received.stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void optionsItemSendsRequestAndAnswerChangesMenu() throws Exception {
        // The answer changes options_menu: it adds item 12, removes item 11, and merges a new
        // title and checked state into item 13. The empty "menus" object comes with it.
        answers.put("/refresh", "{\"menus\":{},\"children\":[{\"id\":\"options_menu\",\"children\":["
                + "{\"id\":12,\"title\":\"More\",\"modify\":\"add\"},"
                + "{\"id\":11,\"modify\":\"remove\"},"
                + "{\"id\":13,\"title\":\"Sorted\",\"checked\":true,\"modify\":\"merge\"}]}]}");
        // showShareIcon adds the share item next to the served items.
        DynamicActivity activity = launchOn("/opt", screenWithMenus(new String[] {"title", "Test", "showShareIcon", "true"},
                new String[] {node("EditText", "name", "serviceGroup", "form", "text", "Ada")},
                withChildren(node("menu", "options_menu"), item("refresh", 11, "Refresh"), item("sort", 13, "Sort"))));
        Menu menu = optionsMenu(activity);
        assertNotNull(menu.findItem(R.id.share_via));
        assertEquals("Refresh", menu.findItem(11).getTitle().toString());

        // Activating item 11 posts the form group's values, so the EditText's text appears under
        // its node id "name".
        menu.performIdentifierAction(11, 0);
        assertEquals("Ada", new JSONObject(lastRequest("/refresh").body).getString("name"));

        // The options menu is fetched again on each poll and afterwards, because the answer may
        // leave the earlier Menu reference stale.
        idleUntil(() -> optionsMenu(activity).findItem(12) != null);
        menu = optionsMenu(activity);
        assertEquals("More", menu.findItem(12).getTitle().toString());
        assertNull(menu.findItem(11));
        assertEquals("Sorted", menu.findItem(13).getTitle().toString());
        assertTrue(menu.findItem(13).isChecked());
    }

    @Test
    public void popupMenuShowsItsItemsRunsThemAndTakesChanges() throws Exception {
        // The popupmenu type attribute marks the change as aimed at the popup menu "more".
        answers.put("/pick", "{\"menus\":{},\"children\":[{\"id\":\"more\",\"attributes\":[{\"type\":\"popupmenu\"}],\"children\":["
                + "{\"id\":23,\"title\":\"Third\",\"modify\":\"add\"},{\"id\":22,\"modify\":\"remove\"}]}]}");
        // The button's popupid names a menu held under "menus". Items get groupid and
        // checkableBehaviour, and item 24 holds a submenu with item 25.
        DynamicActivity activity = launchOn("/popup", screenWithMenus(new String[] {"title", "Test"},
                new String[] {node("EditText", "name", "serviceGroup", "form", "text", "Ada"), node("Button", "open", "text", "Open", "popupid", "more")},
                withChildren(node("menus", "menus"), withChildren(node("menu", "more"),
                        item("pick", 21, "Pick", "groupid", "5", "checkableBehaviour", "single"),
                        item("drop", 22, "Drop", "groupid", "6", "checkableBehaviour", "all"),
                        withChildren(item("sub", 24, "Sub"), withChildren(node("menu", "subMenu"),
                                item("deep", 25, "Deep", "groupid", "7", "checkableBehaviour", "all")))))));
        view(activity, "open").performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The click shows the popup, and the shadow hands back the latest one created.
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        assertEquals("Pick", menu.findItem(21).getTitle().toString());
        assertTrue(menu.findItem(21).isCheckable());
        assertTrue(menu.findItem(22).isCheckable());
        // checkableBehaviour applies inside the nested submenu as well as at the top level.
        assertTrue(menu.findItem(25).isCheckable());

        menu.performIdentifierAction(21, 0);
        assertEquals("Ada", new JSONObject(lastRequest("/pick").body).getString("name"));
        // The popup's Menu is changed in place, so the same reference shows the added and removed
        // items.
        idleUntil(() -> menu.findItem(23) != null);
        assertEquals("Third", menu.findItem(23).getTitle().toString());
        assertNull(menu.findItem(22));
    }

    @Test
    public void optionsMenuBuiltInsSearchSubmenusAndGroups() throws Exception {
        // The three show attributes add built-in items. The location flag adds both a start item
        // and a stop item.
        DynamicActivity activity = launchOn("/opts", screenWithMenus(
                new String[] {"title", "Test", "showAppStreamHome", "true", "showShareIcon", "true", "showLocationService", "true"},
                new String[] {node("EditText", "name", "serviceGroup", "form", "text", "Ada")},
                withChildren(node("menu", "options_menu"), item("search", 31, "Search"),
                        item("one", 32, "One", "groupid", "3", "checkableBehaviour", "single"),
                        item("many", 33, "Many", "groupid", "4", "checkableBehaviour", "all"),
                        withChildren(item("sub", 34, "Sub", "groupid", "5", "checkableBehaviour", "all"),
                                item("a", 35, "A", "groupid", "6"), item("b", 36, "B", "groupid", "6")))));
        Menu menu = optionsMenu(activity);
        assertNotNull(menu.findItem(R.id.start_location_tracking));
        assertNotNull(menu.findItem(R.id.stop_location_tracking));
        assertTrue(menu.findItem(32).isCheckable());
        assertTrue(menu.findItem(33).isCheckable());
        // Item 35 sets no checkableBehaviour of its own, yet it is checkable inside submenu 34.
        assertTrue(menu.findItem(35).isCheckable());
        menu.findItem(35).setChecked(true);
        // Checking 36 after 35 leaves 35 checked, so group 6 does not work as a single choice.
        menu.findItem(36).setChecked(true);
        assertTrue(menu.findItem(35).isChecked());

        // The item built from node "search" carries a SearchView as its action view.
        SearchView search = (SearchView) menu.findItem(31).getActionView();
        // Passing true submits the query. The request holds the query under "search" together with
        // the form group's values.
        search.setQuery("tea", true);
        JSONObject values = new JSONObject(lastRequest("/search").body);
        assertEquals("tea", values.getString("search"));
        assertEquals("Ada", values.getString("name"));

        // Share starts a chooser wrapping an ACTION_SEND intent whose text is the share_text
        // string.
        menu.performIdentifierAction(R.id.share_via, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // The home item replaces the screen with one holding a "welcome" view. The wait watches
        // the action bar title for that screen's arrival.
        menu.performIdentifierAction(R.id.appstream_home, 0);
        idleUntil(() -> "AppStream Home".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        assertNotNull(view(activity, "welcome"));
    }

    @Test
    public void contextMenuShowsItsItemsAndRunsThem() throws Exception {
        // contextmenuid on the EditText names the menu "edit" held under "menus".
        DynamicActivity activity = launchOn("/ctx", screenWithMenus(new String[] {"title", "Test"},
                new String[] {node("EditText", "name", "serviceGroup", "form", "text", "Ada", "contextmenuid", "edit")},
                withChildren(node("menus", "menus"), withChildren(node("menu", "edit"),
                        item("copy", 41, "Copy"), item("paste", 42, "Paste")))));
        // A long click shows the context menu as an AlertDialog list with one row per item, in
        // order.
        view(activity, "name").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Copy", ((MenuItem) list.getAdapter().getItem(0)).getTitle().toString());
        assertEquals("Paste", ((MenuItem) list.getAdapter().getItem(1)).getTitle().toString());
        // Clicking row 1 runs Paste, which posts the form values to /paste.
        shadowOf(list).performItemClick(1);
        assertEquals("Ada", new JSONObject(lastRequest("/paste").body).getString("name"));
    }

    @Test
    public void bottomNavigationShowsItemsSelectionAndColours() throws Exception {
        // Items in bottom_navigation_menu go to the bottom navigation view, which takes its text
        // colours from the three colour attributes. Item 52 starts selected.
        DynamicActivity activity = launchOn("/bottom", screenWithMenus(new String[] {"title", "Test"},
                new String[] {node("EditText", "name", "serviceGroup", "form", "text", "Ada")},
                withChildren(node("menu", "bottom_navigation_menu", "itemTextColor", "#FF000000",
                                "itemEnabledTextColor", "#FF00FF00", "itemPressedTextColor", "#FFFF0000"),
                        item("home", 51, "Home"), item("news", 52, "News", "selected", "true"))));
        BottomNavigationView bottom = activity.findViewById(R.id.bottomNavigationView);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(2, bottom.getMenu().size());
        assertEquals(52, bottom.getSelectedItemId());
        ColorStateList text = bottom.getItemTextColor();
        // The first state set resolves to itemEnabledTextColor (#FF00FF00) and the pressed set
        // resolves to itemPressedTextColor (#FFFF0000). The default 0 would show that neither
        // matched.
        int[] enabled = {android.R.attr.state_enabled, android.R.attr.state_active, android.R.attr.state_checkable};
        assertEquals(0xFF00FF00, text.getColorForState(enabled, 0));
        assertEquals(0xFFFF0000, text.getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_activated}, 0));

        // Each item view has its menu item id as its view id, so findViewById(51) reaches Home.
        bottom.findViewById(51).performClick();
        assertEquals("Ada", new JSONObject(lastRequest("/home").body).getString("name"));
        // Clicking moves the selection to the clicked item, as well as sending its request.
        assertEquals(51, bottom.getSelectedItemId());
    }

    @Test
    public void drawerShowsItemsRunsThemAndTakesChanges() throws Exception {
        answers.put("/inbox", "{\"menus\":{},\"children\":[{\"id\":\"drawer_menu\",\"children\":["
                + "{\"id\":63,\"title\":\"Sent\",\"modify\":\"add\"},{\"id\":62,\"modify\":\"remove\"}]}]}");
        DynamicActivity activity = launchOn("/drawer", screenWithMenus(new String[] {"title", "Test"},
                new String[] {node("EditText", "name", "serviceGroup", "form", "text", "Ada")},
                withChildren(node("menu", "drawer_menu"), item("inbox", 61, "Inbox"), item("spam", 62, "Spam"))));
        // The screen has no bottom navigation menu, so that view stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigationView).getVisibility());
        // Items of drawer_menu fill the NavigationView's menu.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Inbox", menu.findItem(61).getTitle().toString());
        menu.performIdentifierAction(61, 0);
        assertEquals("Ada", new JSONObject(lastRequest("/inbox").body).getString("name"));
        // The drawer menu is changed in place, like the popup's.
        idleUntil(() -> menu.findItem(63) != null);
        assertEquals("Sent", menu.findItem(63).getTitle().toString());
        assertNull(menu.findItem(62));
    }
}
