/*
 * Collects the current values of a dynamic form's fields and holds app-wide shared stores.
 * collectFormValues looks up the ids of one named service group in a ViewRegistry, reads each
 * field's tag and view id, finds the matching view in the activity and turns its state into a
 * string keyed by the field id. The state store, the activity registry and the stack of
 * KeyValueStore entries are static, so every caller shares the same instances for the life of the
 * process. The static block constructs a CacheTable when the class first loads, before any of
 * these members can be used.
 */
package com.zallato.core;

import android.os.Build;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zallato.activities.DynamicActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import app.activity.ActivityRegistry;
import app.model.CacheTable;
import app.model.KeyValueStore;
import app.model.StateStore;
import app.model.AttributeMap;
import app.model.ViewRegistry;

import java.util.HashMap;
import java.util.Stack;

//Provides access to values in a dynamic form
//Key/Value pairs are obtained from an Android Activity, for the fields of a named ServiceGroup (by their id)
//Holds shared global stores and a stack of stored values


public final class FormValues {

    static {
        //Constructed once on class load; the instance is not kept
        new CacheTable();
    }

    /**
     * Single global store for form values, created at class load; the public field and
     * getStateStore return the same instance.
     */
    public static final StateStore stateStore = new StateStore();
    /**
     * Shared registry that AppStreamApp.onCreate fills by calling loadActivities on it; the field
     * and getActivityRegistry return the same object.
     */
    public static final ActivityRegistry activityRegistry = new ActivityRegistry();

    //Provide access to global storage of form values
    public static StateStore getStateStore() {
        return stateStore;
    }

    //Provide access to the shared activity registry
    public static ActivityRegistry getActivityRegistry() {
        return activityRegistry;
    }

    //A stack of stored values
    public static final Stack<KeyValueStore> stack = new Stack<>();

    //Uses the ServiceGroup fields from the ViewRegistry to extract View Values from the Current Activity
    public static HashMap<String, String> collectFormValues(DynamicActivity activity, ViewRegistry registry, String text) {
        // Result map from field id to value string; it comes back empty when text is null or when
        // the group has no ids.
        HashMap<String, String> values = new HashMap<>();
        // A null group name skips all reading, so the caller gets an empty map.
        if(text != null) {
            // text must name a group present in the registry's service groups; its ids are read in
            // the order that group returns them.
            for(String id : registry.getServiceGroups().get(text).getIds()) {
                // The node map supplies the field's tag, which picks the branch below (matched
                // ignoring case), and its unique id, which is the view id passed to findViewById.
                AttributeMap field = registry.getNodeMap().get(id);
                String  type = field.getTag();
                int fieldId = field.getUniqueId();
                // Button and ImageButton fields add no entry at all, not even an empty string.
                if (type.equalsIgnoreCase("Button") || type.equalsIgnoreCase("ImageButton") ) {
                    //Do nothing - buttons carry no value
                } else if (type.equalsIgnoreCase("ToggleButton")) {
                    // Each cast assumes the view with this id really is of the tagged type; a
                    // mismatched tag makes the cast throw.
                    ToggleButton toggleButton = (ToggleButton) activity.findViewById(fieldId);
                    // Checked state is stored as the text "true" or "false" rather than as a
                    // boolean.
                    if (toggleButton.isChecked()) {
                        values.put(id, "true");
                    } else {
                        values.put(id, "false");
                    }

                } else if (type.equalsIgnoreCase("CheckBox")) {
                    CheckBox button = (CheckBox) activity.findViewById(fieldId);
                    if (button.isChecked()) {
                        values.put(id, "true");
                    } else {
                        values.put(id, "false");
                    }

                } else if (type.equalsIgnoreCase("RadioButton")) {
                    RadioButton button = (RadioButton) activity.findViewById(fieldId);
                    if (button.isChecked()) {
                        values.put(id, "true");
                    } else {
                        values.put(id, "false");
                    }

                } else if (type.equalsIgnoreCase("RadioGroup")) {
                    RadioGroup radioGroup = (RadioGroup) activity.findViewById(fieldId);
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    // getRadioValues maps the checked button's view id to the value stored for it;
                    // when no button is checked, or the checked one has no mapping, this is null
                    // and the field id is left out of the result.
                    String dynamicIndex = registry.getRadioValues().get(checkedId);
                    if (dynamicIndex == null) {
                        //If there is no known checked button, ignore this id and don't add it to values which we return
                    } else {
                        values.put(id, dynamicIndex);
                    }

                } else if (type.equalsIgnoreCase("ProgressBar")) {
                    ProgressBar progressBar = (ProgressBar) activity.findViewById(fieldId);
                    // Progress is stored as a decimal string, for example 42 becomes "42".
                    int val = progressBar.getProgress();
                    String value = Integer.toString(val);
                    values.put(id, value);

                } else if (type.equalsIgnoreCase("Spinner")) {
                    Spinner spinner = (Spinner) activity.findViewById(fieldId);
                    // The cast expects the spinner's adapter to hold String items.
                    String value = (String)spinner.getSelectedItem();
                    if (value == null) {
                        //Don't store values that are null
                    } else {
                        values.put(id, value);
                    }

                } else if (type.equalsIgnoreCase("TimePicker") ) {
                    if (Build.VERSION.SDK_INT >= 23 ) {
                        TimePicker timePicker = (TimePicker) activity.findViewById(fieldId);
                        // Hour and minute are not zero-padded: 9:05 is stored as "9:5", and 14:30
                        // as "14:30".
                        String value = Integer.toString(timePicker.getHour()) +
                                ":" + Integer.toString(timePicker.getMinute());
                        values.put(id, value);
                    } else {
                        //getHour/getMinute need API 23, so older versions are skipped
                    }
                } else if (type.equalsIgnoreCase("DatePicker")) {
                    DatePicker datePicker = (DatePicker)activity.findViewById(fieldId);
                    int day = datePicker.getDayOfMonth();
                    // getMonth is zero-based (0 to 11), so one is added: day 5 of the third month
                    // gives 5/3/<year>.
                    int month = datePicker.getMonth() + 1;
                    int year =  datePicker.getYear();
                    // The parts are joined without padding as day/month/year, for example
                    // 7/11/2023 for the seventh of November.
                    String value = Integer.toString(day) +
                            "/" + Integer.toString(month) +
                            "/" + Integer.toString(year);
                    values.put(id, value);

                } else if (type.equalsIgnoreCase("SeekBar")) {
                    SeekBar seekBar = (SeekBar) activity.findViewById(fieldId);
                    int val = seekBar.getProgress();
                    String value = Integer.toString(val);
                    values.put(id, value);

                } else if (type.equalsIgnoreCase("AlertDialog")) {
                    //AlertDialog values are not collected

                } else if (type.equalsIgnoreCase("Switch")) {
                    //Switch button
                    Switch switch_ = (Switch) activity.findViewById(fieldId);
                    if (switch_.isChecked()) {
                        values.put(id, "true");
                    } else {
                        values.put(id, "false");
                    }

                } else {
                    // Shared default for the remaining types; each branch below overwrites it
                    // before the single put at the end.
                    String value = "";

                    if (type.equalsIgnoreCase("RatingBar")) {
                        RatingBar ratingBar = (RatingBar) activity.findViewById(fieldId);
                        // Float.toString keeps a decimal point, so four stars are stored as "4.0"
                        // and three and a half as "3.5".
                        value = Float.toString(ratingBar.getRating());

                    } else {
                        if (type.equalsIgnoreCase("TextView")) {
                            TextView textview = (TextView) activity.findViewById(fieldId);
                            value = textview.getText().toString();

                        } else if (type.equalsIgnoreCase("EditText")) {
                            EditText edittext = (EditText) activity.findViewById(fieldId);
                            value = edittext.getText().toString();

                        } else if (type.equalsIgnoreCase("TextInputEditText")) {
                            TextInputEditText edittext = (TextInputEditText) activity.findViewById(fieldId);
                            value = edittext.getText().toString();

                        } else if (type.equalsIgnoreCase("AutoCompleteTextView")) {
                            AutoCompleteTextView edittext = (AutoCompleteTextView) activity.findViewById(fieldId);
                            value = edittext.getText().toString();

                        } else if ((type.equalsIgnoreCase("TabLayout"))) {
                            //Stores the selected tab's tag and label under two derived keys
                            TabLayout tabs = (TabLayout) activity.findViewById(fieldId);
                            // The selected tab's tag and text are stored under derived keys, for
                            // example a field with id "tabs" yields "tabs:selectedTabTag" and
                            // "tabs:selectedTabLabel".
                            TabLayout.Tab selectedTab = tabs.getTabAt(tabs.getSelectedTabPosition());
                            values.put(id+":selectedTabTag", selectedTab.getTag().toString());
                            values.put(id+":selectedTabLabel", selectedTab.getText().toString());
                            // continue skips the final put, so a TabLayout never gets an entry
                            // under its plain id.
                            continue;

                        } else {
                            //Unknown view types are skipped
                            continue;
                        }
                    }
                    //Save value
                    values.put(id, value);
                }
            }
        }

        return values;
    }

}//end class FormValues
