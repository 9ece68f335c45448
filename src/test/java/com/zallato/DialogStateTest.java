/*
 * Drives screens whose nodes carry Dialog:* attributes through the dialogs they open. It also
 * checks widgets bound to a stateVariable across a pager rebuilding its pages, across screens and
 * across a simulated process restart. Dialogs are reached through ShadowDialog and answered by
 * clicking their real buttons, with the main looper idled after each click. forgetMemory runs
 * before every test and again mid-test, so the StateStore starts empty and only values with
 * usePrefs survive a restart.
 */
package com.zallato;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.model.StateStore;
import com.google.android.material.tabs.TabLayout;
import com.zallato.activities.DynamicActivity;
import com.zallato.core.FormValues;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Dialogs opened by a screen or a tap, and state variables kept across pager pages and restarts. */
public class DialogStateTest extends AppTest {

    /** A new process starts with an empty StateStore; only preferences outlive it. */
    @Before
    public void forgetMemory() throws Exception {
        // The store's private map is cleared by reflection on the shared instance FormValues hands
        // out. Preferences are left alone, which is what separates usePrefs values from
        // memory-only ones.
        Field values = StateStore.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<?, ?>) values.get(FormValues.getStateStore())).clear();
    }

    /**
     * Advances the main looper's clock by time and runs every task due by then; Duration.ZERO runs
     * only what is already due.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A button that opens the dialog its Dialog:* pairs describe. */
    private static String button(String id, String... dialog) {
        // The first four slots make the button's text its id and its action "dialog", and the
        // dialog pairs are copied in after them. Example: button("pick", "Dialog:title", "Colour")
        // gives text, pick, onAction, dialog, Dialog:title, Colour.
        String[] attributes = Arrays.copyOf(new String[] {"text", id, "onAction", "dialog"}, 4 + dialog.length);
        System.arraycopy(dialog, 0, attributes, 4, dialog.length);
        return node("Button", id, attributes);
    }

    private static String page(String title, String... views) {
        // Node ids are built from the title, so page titles must differ within one screen.
        return withChildren(node("Page", "page" + title, "title", title),
                withChildren(node("LinearLayout", "views" + title, "orientation", "vertical"), views));
    }

    private static String tabs(String... pages) {
        return withChildren(node("TabLayout", "tabs"), pages);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T open(DynamicActivity activity, String id) {
        view(activity, id).performClick();
        idle(Duration.ZERO);
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int which) {
        // Date and time pickers are platform AlertDialogs, while the app's other dialogs are
        // androidx ones, so both kinds are handled.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle(Duration.ZERO);
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The position is also passed as the item id; the list must already have a child at that
        // position.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String text(DynamicActivity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Taps the tab and lets the pager settle; Robolectric draws no frames, so they are run here. */
    private static void showPage(DynamicActivity activity, int index) {
        TabLayout tabs = view(activity, "tabs");
        ViewGroup parent = (ViewGroup) tabs.getParent();
        // The pager is taken to be the sibling right after the TabLayout in the same parent.
        ViewPager pager = (ViewPager) parent.getChildAt(parent.indexOfChild(tabs) + 1);
        tabs.getTabAt(index).view.performClick();
        // Five 200 ms steps, each followed by computeScroll, move the pager's scroll to its end;
        // the final idle runs what the settled page posts.
        for (int frame = 0; frame < 5; frame++) {
            idle(Duration.ofMillis(200));
            pager.computeScroll();
        }
        idle(Duration.ofMillis(200));
        assertEquals(index, pager.getCurrentItem());
    }

    @Test
    public void userAnswersDialogsAndFindsHisNoteAfterRestart() throws Exception {
        // The screen node's own Dialog:* pairs make a dialog open as soon as the screen shows.
        // Type "ok" gives it a single neutral button. The note is a usePrefs state variable, so it
        // should outlive the cleared store.
        answers.put("/home", withChildren(node("screen", "s", "title", "Home", "Dialog:type", "ok", "Dialog:title", "Hello", "Dialog:msg", "Welcome back"),
                withChildren(node("ConstraintLayout", "layout"), node("EditText", "note", "stateVariable", "dlgNote", "usePrefs", "true"),
                        node("TextView", "colour", "text", "none"),
                        button("pick", "Dialog:title", "Colour", "Dialog:items", "Red,Green,Blue", "Dialog:targetComponentId", "colour"))));
        ActivityController<DynamicActivity> controller = start(new Intent().putExtra("context", base + "/home"));
        DynamicActivity activity = controller.get();
        // start has already idled until the tree was built, so the welcome dialog is the latest
        // one shown.
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome back", ((TextView) welcome.findViewById(android.R.id.message)).getText().toString());
        press(welcome, BUTTON_NEUTRAL);
        assertFalse(welcome.isShowing());

        // The first item is shown selected, so it is the answer without a tap.
        press(open(activity, "pick"), BUTTON_POSITIVE);
        assertEquals("Red", text(activity, "colour"));
        AlertDialog colours = open(activity, "pick");
        choose(colours, 2);
        press(colours, BUTTON_POSITIVE);
        assertEquals("Blue", text(activity, "colour"));

        ((TextView) view(activity, "note")).setText("Pier 9 at noon");
        // The full teardown, followed by clearing the in-memory store, stands for the process
        // being killed; launch then builds the screen anew.
        controller.pause().stop().destroy();
        forgetMemory();
        DynamicActivity again = launch(base + "/home");
        assertEquals("Pier 9 at noon", text(again, "note"));
    }

    @Test
    public void eachDialogAnswerReachesItsTargetAndNoChangesNothing() throws Exception {
        DynamicActivity activity = launchOn("/dialogs", screen(
                node("TextView", "colour", "text", "none"),
                node("TextView", "extras", "text", "none"),
                node("DatePicker", "day"),
                node("TimePicker", "time"),
                button("pick", "Dialog:msg", "Colour?", "Dialog:type", "confirmation", "Dialog:items", "Red,Green,Blue",
                        "Dialog:positiveLabel", "Take", "Dialog:negativeLabel", "Keep", "Dialog:targetComponentId", "colour"),
                button("pickMany", "Dialog:title", "Extras", "Dialog:items", "Sugar,Milk,Lemon,Ice", "Dialog:mask", "true,false,true,false",
                        "Dialog:targetComponentId", "extras"),
                button("pickDay", "Dialog:title", "Day", "Dialog:type", "DatePicker", "Dialog:targetComponentId", "day"),
                button("pickTime", "Dialog:title", "Time", "Dialog:type", "TimePicker", "Dialog:targetComponentId", "time")));

        AlertDialog colour = open(activity, "pick");
        // Dialog:positiveLabel replaces the positive button's text.
        assertEquals("Take", colour.getButton(BUTTON_POSITIVE).getText().toString());
        choose(colour, 1);
        // The negative button, labelled "Keep" here, leaves the target untouched even after an
        // item was chosen.
        press(colour, BUTTON_NEGATIVE);
        assertFalse(colour.isShowing());
        assertEquals("none", text(activity, "colour"));

        // The items ticked when the button is pressed arrive: the mask's, less Lemon, and Ice.
        AlertDialog extras = open(activity, "pickMany");
        choose(extras, 2);
        choose(extras, 3);
        press(extras, BUTTON_POSITIVE);
        // Choosing a multi-choice item toggles its tick: Lemon, ticked by the mask, goes off and
        // Ice goes on. The ticked items arrive in list order, joined by commas.
        assertEquals("Sugar,Ice", text(activity, "extras"));

        DatePickerDialog date = open(activity, "pickDay");
        // Months are zero-based both in updateDate and in DatePicker.getMonth, so the assertion
        // compares the same numbers that were set.
        date.updateDate(2020, 2, 5);
        press(date, BUTTON_POSITIVE);
        DatePicker day = view(activity, "day");
        assertEquals("2020-2-5", day.getYear() + "-" + day.getMonth() + "-" + day.getDayOfMonth());
        date = open(activity, "pickDay");
        date.updateDate(2021, 0, 1);
        // The negative button leaves the picker at the date set by the earlier accepted dialog.
        press(date, BUTTON_NEGATIVE);
        assertEquals("2020-2-5", day.getYear() + "-" + day.getMonth() + "-" + day.getDayOfMonth());

        TimePickerDialog time = open(activity, "pickTime");
        time.updateTime(21, 5);
        press(time, BUTTON_POSITIVE);
        TimePicker clock = view(activity, "time");
        // The minute is printed without padding, so 5 reads as "5".
        assertEquals("21:5", clock.getHour() + ":" + clock.getMinute());
    }

    @Test
    public void stateVariablesComeBackWhenTheirPageIsBuiltAgain() throws Exception {
        // Every widget on page One is bound to a state variable. The buttons react to the checkbox
        // sharing their variable, and start in the opposite state to the one the checked values
        // should give them.
        DynamicActivity activity = launchOn("/pager", screen(tabs(
                page("One", node("EditText", "name", "stateVariable", "dlgName"),
                        node("CheckBox", "off", "stateVariable", "dlgOff", "checked", "true"),
                        node("Button", "hide", "stateVariable", "dlgOff", "onStateChanged", "hideIfFalse"),
                        node("Button", "disable", "stateVariable", "dlgOff", "onStateChanged", "disableIfFalse"),
                        node("CheckBox", "on", "stateVariable", "dlgOn"),
                        node("Button", "show", "stateVariable", "dlgOn", "onStateChanged", "showIfTrue", "visibility", "false"),
                        node("Button", "enable", "stateVariable", "dlgOn", "onStateChanged", "enableIfTrue", "enabled", "false"),
                        node("Button", "focus", "stateVariable", "dlgOn", "onStateChanged", "focusIfTrue", "focusable", "false"),
                        withChildren(node("RadioGroup", "choice", "stateVariable", "dlgChoice"),
                                node("RadioButton", "optA", "text", "A"), node("RadioButton", "optB", "text", "B")),
                        node("RatingBar", "stars", "stateVariable", "dlgStars", "numStars", "5")),
                page("Two"), page("Three"))));
        ((TextView) view(activity, "name")).setText("Ada");
        ((CheckBox) view(activity, "off")).setChecked(false);
        ((CheckBox) view(activity, "on")).setChecked(true);
        view(activity, "optB").performClick();
        ((RatingBar) view(activity, "stars")).setRating(2);
        // ViewPager keeps only pages next to the current one, so showing page Three destroys page
        // One. Returning to it builds its widgets again from the document, and their values can
        // only come back from the state store.
        showPage(activity, 2);
        showPage(activity, 0);

        assertEquals("Ada", text(activity, "name"));
        assertFalse(((CheckBox) view(activity, "off")).isChecked());
        // dlgOff was unchecked, so hideIfFalse gives GONE and disableIfFalse disables, both
        // against the buttons' defaults.
        assertEquals(View.GONE, view(activity, "hide").getVisibility());
        assertFalse(view(activity, "disable").isEnabled());
        // dlgOn was checked, so the buttons that started hidden, disabled and not focusable are
        // shown, enabled and made FOCUSABLE_AUTO.
        assertEquals(View.VISIBLE, view(activity, "show").getVisibility());
        assertTrue(view(activity, "enable").isEnabled());
        assertEquals(View.FOCUSABLE_AUTO, view(activity, "focus").getFocusable());
        assertTrue(((RadioButton) view(activity, "optB")).isChecked());
        assertEquals(2f, ((RatingBar) view(activity, "stars")).getRating(), 0f);

        // A second edit is kept too: building the far page must not bring back the first value.
        ((TextView) view(activity, "name")).setText("Bob");
        showPage(activity, 2);
        showPage(activity, 0);
        assertEquals("Bob", text(activity, "name"));

        // A later screen with a pager shows the kept value in a widget outside its pages.
        DynamicActivity next = launchOn("/next", screen(node("TextView", "shown", "stateVariable", "dlgName"), tabs(page("One"), page("Two"))));
        // The store is cleared only before each test, so the value from the earlier screen is
        // still held when this screen binds the same variable.
        assertEquals("Bob", text(next, "shown"));
    }
}
