/*
 * Copies values between dynamically built Android widgets and a shared in-memory StateStore,
 * optionally mirrored in app preferences. Each method looks up the widget by the AttributeMap's
 * unique id and branches on its tag name, compared case-insensitively. syncStateToMemory reads a
 * widget's current value as a string, or as an int for progress and rating bars, and stores it
 * under the state variable name. syncStateToWidget reads that name back, letting a stored
 * preference win when usePrefs is set, then applies the value to the widget. The two must agree on
 * formats such as "hour:minute" and "day/month/year" for the round trip to work.
 */
package app.model;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import app.attr.ValueParser;
import com.zallato.activities.DynamicActivity;
import com.zallato.core.AppStreamApp;
import com.zallato.core.FormValues;

public abstract class StateSync{
	/**
	 * Acts only when the widget declares an onStateChanged attribute, and only in one direction
	 * per keyword. A "true" value can show, enable or focus the view, and a "false" value can hide
	 * or disable it. A "true" value never re-shows a view hidden by hideIfFalse, and a "false"
	 * value never hides a view marked showIfTrue.
	 */
	private static void applyVisibility(AppCompatActivity mainAppActivity, AttributeMap attributes, Object value) {
		if(attributes.getAttributes().containsKey("onStateChanged")) {
			String onStateChanged = attributes.getAttribute("onStateChanged");
			// A null lookup means the view is not in the activity's current layout, so nothing is
			// changed.
			View view = mainAppActivity.findViewById(attributes.getUniqueId());
			if(view != null) {
				// only the string values "true" and "false" change the view
				Boolean hasState = false;
				Boolean isTrue = false;
				if(value!=null && value instanceof String) {
					String stringValue = (String)value;
					if(stringValue.toLowerCase().equalsIgnoreCase("true")) {
						isTrue = true;
						hasState = true;
					} else if(stringValue.toLowerCase().equalsIgnoreCase("false")) {
						isTrue = false;
						hasState = true;
					}
				}
				if(hasState) {
					// Keywords that do not match the value's direction are ignored, e.g.
					// "hideIfFalse" with "true" leaves the view as it is.
					if(isTrue) {
						
						if(onStateChanged.equalsIgnoreCase("showIfTrue")) {
							view.setVisibility(View.VISIBLE);
						} else if(onStateChanged.equalsIgnoreCase("enableIfTrue")) {
							view.setEnabled(true);
						} else if(onStateChanged.equalsIgnoreCase("focusIfTrue")) {
							// View.FOCUSABLE_AUTO exists only from Android O, so on older releases
							// focusIfTrue has no effect.
							if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1) {
								view.setFocusable(View.FOCUSABLE_AUTO);
							}
						} 
						
					} else {
						if(onStateChanged.equalsIgnoreCase("hideIfFalse")) {
							view.setVisibility(View.GONE);
						} else if(onStateChanged.equalsIgnoreCase("disableIfFalse")) {
							view.setEnabled(false);
						} 
					}
				}
				
			}
		}
	}
	
	/**
	 * Writes a string into a text-like widget. The isText flag decides which picker may take the
	 * string: only a TimePicker accepts it when isText is false, and only a DatePicker when it is
	 * true. Any other tag, or a picker whose flag does not match, is left untouched.
	 */
	public static void setWidgetText(AppCompatActivity mainAppActivity, String stringValue, AttributeMap attributes, boolean isText) {
		   String widgetType = attributes.getTag();  
	 	   if (widgetType.equalsIgnoreCase("TextView")==true) {
	 		   TextView view = (TextView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			  view.setText(stringValue);
	 		   }
	 	   } else if (widgetType.equalsIgnoreCase("EditText")==true) {
	 		   EditText view = (EditText)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setText(stringValue);
	 		   }      
	 	   } else if (widgetType.equalsIgnoreCase("AutoCompleteTextView")==true) {
	 		   AutoCompleteTextView view = (AutoCompleteTextView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setText(stringValue);
	 		   }  
	 	   } else if(widgetType.equalsIgnoreCase("TimePicker")==true && isText==false) {
	 		   TimePicker view = (TimePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   // setHour and setMinute exist only from API 23 (M), so older devices skip the
	 			   // update.
	 			   if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return;
	 			   // Expects "hour:minute", e.g. "14:30" becomes hour 14 and minute 30; any string
	 			   // that does not split into exactly two parts is ignored.
	 			   String array[] = stringValue.split(":");
	 			   if(array!=null && array.length==2) {
	 				   view.setHour(ValueParser.parseInt(array[0], 1));
	 				   view.setMinute(ValueParser.parseInt(array[1], 0));
	 			   }
	 			   
	 		   }
	 	   } else if(widgetType.equalsIgnoreCase("DatePicker")==true && isText==true) {
	 		   DatePicker view = (DatePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   // Expects "day/month/year" as syncStateToMemory writes it, so "12/2/2024" calls
	 			   // updateDate(2024, 2, 12), where the month is zero-based as in DatePicker.
	 			   String array[] = stringValue.split("/");
	 			   if(array!=null && array.length==3) {
	 				   view.updateDate(ValueParser.parseInt(array[2], 2018), ValueParser.parseInt(array[1], 1), ValueParser.parseInt(array[0], 1));
	 			   }
	 		   }
	 	   }
	}
	
	/**
	 * Applies a string value to any supported widget type, not only text fields. Checkable widgets
	 * take "true" or "false", pickers take the same formats as setWidgetText, and a SearchView
	 * gets the string as its query. Tags not listed here, such as RadioGroup, ProgressBar,
	 * ListView or Spinner, are ignored.
	 */
	public static void setWidgetValue(AppCompatActivity mainAppActivity, String stringValue, AttributeMap attributes) {
		 String widgetType = attributes.getTag();  
	 	   if (widgetType.equalsIgnoreCase("TextView")==true) {
	 		   TextView view = (TextView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			  view.setText(stringValue);
	 		   }
	 	   } else if (widgetType.equalsIgnoreCase("EditText")==true) {
	 		   EditText view = (EditText)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setText(stringValue);
	 		   }      
	 	   } else if (widgetType.equalsIgnoreCase("AutoCompleteTextView")==true) {
	 		   AutoCompleteTextView view = (AutoCompleteTextView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setText(stringValue);
	 		   }  
	 	   } else if (widgetType.equalsIgnoreCase("CheckBox")==true) {
	 		   CheckBox view = (CheckBox)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   // Only an exact "true" or "false", ignoring case, changes the check state; any
	 			   // other string leaves it as it was.
	 			   if(stringValue.equalsIgnoreCase("true")==true) {
	 				   view.setChecked(true);
	 			   } else if(stringValue.equalsIgnoreCase("false")==true) {
	 				   view.setChecked(false);
	 			   }
	 		   }      
	 	   } else if (widgetType.equalsIgnoreCase("RadioButton")==true) {
	 		   RadioButton view = (RadioButton)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   if(stringValue.equalsIgnoreCase("true")==true) {
	 				   view.setChecked(true);
	 			   } else if(stringValue.equalsIgnoreCase("false")==true) {
	 				   view.setChecked(false);
	 			   }
	 		   }      
	 	   }  else if (widgetType.equalsIgnoreCase("ToggleButton")==true) {
	 		   ToggleButton view = (ToggleButton)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   if(stringValue.equalsIgnoreCase("true")==true) {
	 				   view.setChecked(true);
	 			   } else if(stringValue.equalsIgnoreCase("false")==true) {
	 				   view.setChecked(false);
	 			   }
	 		   }      
	 	   } else if (widgetType.equalsIgnoreCase("Switch")==true) {
	 		  Switch view = (Switch)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   if(stringValue.equalsIgnoreCase("true")==true) {
	 				   view.setChecked(true);
	 			   } else if(stringValue.equalsIgnoreCase("false")==true) {
	 				   view.setChecked(false);
	 			   }
	 		   }      
	 	   } else if(widgetType.equalsIgnoreCase("TimePicker")==true) {
	 		   TimePicker view = (TimePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   // As in setWidgetText, TimePicker values are applied only on API 23 and above.
	 			   if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return;
	 			   String array[] = stringValue.split(":");
	 			   if(array!=null && array.length==2) {
	 				   view.setHour(ValueParser.parseInt(array[0], 1));
	 				   view.setMinute(ValueParser.parseInt(array[1], 0));
	 			   }
	 			   
	 		   }
	 	   } else if(widgetType.equalsIgnoreCase("DatePicker")==true) {
	 		   DatePicker view = (DatePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   String array[] = stringValue.split("/");
	 			   if(array!=null && array.length==3) {
	 				   view.updateDate(ValueParser.parseInt(array[2], 2018), ValueParser.parseInt(array[1], 1), ValueParser.parseInt(array[0], 1));
	 			   }
	 		   }
	 	   } else if(widgetType.equalsIgnoreCase("SearchView")==true) {
	 		   SearchView view = (SearchView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   // Passing false sets the query text without submitting it, so no search
	 			   // listener fires.
	 			   view.setQuery(stringValue, false);
	 		   }
	 	   }
	}
	
	/**
	 * Reads the widget's current value into the shared StateStore under stateVarName, and also
	 * into app preferences when the usePrefs attribute parses as true. The reserved name "clear"
	 * stores nothing. A missing view ends the call with nothing stored. For TextView, a failing
	 * view lookup simply skips both writes.
	 */
	public static void syncStateToMemory(DynamicActivity mainAppActivity, String stateVarName, AttributeMap attributes) {
		// The store comes from FormValues, so every activity using this class reads and writes the
		// same values.
		StateStore stateRegistry = FormValues.getStateStore();
  	    String widgetType = attributes.getTag();  
 		System.out.println("=== syncStateVariableToMemory: StateVarName="+stateVarName);
 		if(stateVarName.equalsIgnoreCase("clear")) {
 			return;
 		} else if (widgetType.equalsIgnoreCase("TextView")==true) {
	 		   TextView view = (TextView)mainAppActivity.findViewById(attributes.getUniqueId());
	  		   // TextView writes preferences before memory and checks that the usePrefs key exists
	  		   // first. The other branches write memory first and return early when usePrefs is
	  		   // false or absent.
	  		   if(view != null && attributes.getAttributes().containsKey("usePrefs") && ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==true) {
	  			AppStreamApp.getPreferences().edit().putString(stateVarName, view.getText().toString()).apply();
	  		   }
	  		   if(view != null) {
	  			  stateRegistry.put(stateVarName, view.getText().toString());
	  		   }
	 	   } else if (widgetType.equalsIgnoreCase("EditText")==true) {
		   		   EditText view = (EditText)mainAppActivity.findViewById(attributes.getUniqueId());
			   		   if(view == null) {
			   			   return;
		   		   }
		   		   stateRegistry.put(stateVarName, view.getText().toString());
		   		   if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		   		   AppStreamApp.getPreferences().edit().putString(stateVarName, view.getText().toString()).apply();
	 	   } else if (widgetType.equalsIgnoreCase("AutoCompleteTextView")==true) {
	 		   AutoCompleteTextView view = (AutoCompleteTextView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   stateRegistry.put(stateVarName, view.getText().toString());
	 		   if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
	 		   AppStreamApp.getPreferences().edit().putString(stateVarName, view.getText().toString()).apply();
	 	   } else if (widgetType.equalsIgnoreCase("CheckBox")==true) {
	 		   CheckBox view = (CheckBox)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   // Checkable widgets are stored as the strings "true" or "false", the form
	 		   // syncStateToWidget and setWidgetValue look for.
	 		   String newValue = "true";
       		   if(!view.isChecked()) {
       			   newValue = "false"; 
       		   }
       		   stateRegistry.put(stateVarName, newValue);
		       if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		       AppStreamApp.getPreferences().edit().putString(stateVarName, newValue).apply();
	 		  
	 	   } else if (widgetType.equalsIgnoreCase("RadioButton")==true) {
	 		   RadioButton view = (RadioButton)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   String newValue = "true";
       		   if(!view.isChecked()) {
       			   newValue = "false"; 
       		   }
       		   stateRegistry.put(stateVarName, newValue);
		       if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		       AppStreamApp.getPreferences().edit().putString(stateVarName, newValue).apply();
	 		 
	 	   } else if (widgetType.equalsIgnoreCase("RadioGroup")==true) {
	 		  RadioGroup view = (RadioGroup)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }		
	 		   // With no button checked, the id is -1, which View.findViewById resolves to null,
	 		   // so nothing is stored.
	 		   int selectedId = view.getCheckedRadioButtonId(); 	
	 		   View checkedButton = view.findViewById(selectedId);
	 		   if(checkedButton == null) {
	 			   return;
	 		   }
	 		   // The stored value comes from the activity's widget tree, keyed by the checked
	 		   // button's id, not from the button's label. syncStateToWidget later treats its
	 		   // first ':'-separated part as a node-map key.
	 		   String newValue = mainAppActivity.widgetTree.getRadioValues().get(selectedId);
	 		   System.out.print("===> Persisting to Memory for RadioGroup for StateVariable:"+stateVarName+"="+newValue);
	 		   stateRegistry.put(stateVarName, newValue);
		       if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		       AppStreamApp.getPreferences().edit().putString(stateVarName, newValue).apply();
	 	   } else if (widgetType.equalsIgnoreCase("ToggleButton")==true) {
	 		   ToggleButton view = (ToggleButton)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   String newValue = "true";
       		   if(!view.isChecked()) {
       			   newValue = "false"; 
       		   }
       		   stateRegistry.put(stateVarName, newValue);
		       if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		      System.out.print("===> Persisting to Memory StateVariable:"+stateVarName+"="+newValue);
		       AppStreamApp.getPreferences().edit().putString(stateVarName, newValue).apply();
	 		 
	 	   } else if (widgetType.equalsIgnoreCase("Switch")==true) {
	 		  Switch view = (Switch)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   String newValue = "true";
       		   if(!view.isChecked()) {
       			   newValue = "false"; 
       		   }
       		   stateRegistry.put(stateVarName, newValue);
		       if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		       AppStreamApp.getPreferences().edit().putString(stateVarName, newValue).apply();
	 		  
	 	   } else if (widgetType.equalsIgnoreCase("ProgressBar")==true) {
	 		   ProgressBar view = (ProgressBar)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   // The progress is stored as a boxed Integer and saved with putInt, so
	 		   // syncStateToWidget must read it back as an int.
	 		   stateRegistry.put(stateVarName, view.getProgress());
		       if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		       AppStreamApp.getPreferences().edit().putInt(stateVarName, view.getProgress()).apply();
	 	   } else if (widgetType.equalsIgnoreCase("RatingBar")==true) {
	 		   RatingBar view = (RatingBar)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   stateRegistry.put(stateVarName, view.getProgress());
		       if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
		       AppStreamApp.getPreferences().edit().putInt(stateVarName, view.getProgress()).apply();
	 	   } else if(widgetType.equalsIgnoreCase("TimePicker")==true) {
	 		   TimePicker view = (TimePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   // getHour and getMinute need API 23, so on older devices nothing is stored.
	 		   if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return;
	 		  // Values are not zero-padded, e.g. 9:05 is stored as "9:5", which the parsing in the
	 		  // restore path still accepts.
	 		  stateRegistry.put(stateVarName, view.getHour()+":"+view.getMinute());
	 		 if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
	 		AppStreamApp.getPreferences().edit().putString(stateVarName, view.getHour()+":"+view.getMinute()).apply();
	 	   } else if(widgetType.equalsIgnoreCase("DatePicker")==true) {
	 		   DatePicker view = (DatePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   // getMonth is zero-based, e.g. 12 March 2024 is stored as "12/2/2024", matching the
	 		   // zero-based month that updateDate takes on restore.
	 		   stateRegistry.put(stateVarName, view.getDayOfMonth()+"/"+view.getMonth()+"/"+view.getYear());
	 		   if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
	 		   AppStreamApp.getPreferences().edit().putString(stateVarName, view.getDayOfMonth()+"/"+view.getMonth()+"/"+view.getYear()).apply();
	 	   } else if(widgetType.equalsIgnoreCase("SearchView")==true) {
	 		   SearchView view = (SearchView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   stateRegistry.put(stateVarName, view.getQuery().toString());
	 		   if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==false) return;
	 		   AppStreamApp.getPreferences().edit().putString(stateVarName, view.getQuery().toString()).apply();
	 	   } else if(widgetType.equalsIgnoreCase("ListView")==true) {
	 		   AbsListView view = (AbsListView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   // Nothing is stored unless the view itself reports a selected state.
	 		   if(view.isSelected()==false) return;
	 		   String selectedValue=null; int position = -1;
	 		   if(view.isSelected()==true) {
	 			   // With an items attribute the adapter items are cast to String; otherwise the
	 			   // text is read from the selected row, if that row is a TextView.
	 			   if(attributes.getAttributes().containsKey("items")==true) {
	 				   selectedValue = (String)view.getSelectedItem();
	 				   position = view.getSelectedItemPosition();
	 			   } else {
	 				   if(view.getSelectedView() instanceof TextView) {
	 					   selectedValue = ((TextView)view.getSelectedView()).getText().toString();
	 					   position = view.getSelectedItemPosition();
	 				   }
	 			   }	 			   
	 		   }
	 		  if(selectedValue == null) {
				   return;
			   }
	 		  // With usePosition, preferences get the int position rather than the text, while
	 		  // memory still holds the text. On restore, a preference present under this name
	 		  // replaces the memory value, so the widget then receives the int.
	 		  if(attributes.getAttributes().containsKey("usePrefs")==true && ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==true) {
	 			  if(ValueParser.parseBoolean(attributes.getAttribute("usePosition"), false)==true) {
	 				 AppStreamApp.getPreferences().edit().putInt(stateVarName, position).apply();
	 			  } else {
	 				 AppStreamApp.getPreferences().edit().putString(stateVarName, selectedValue).apply();
	 			  }
	 		  }	 		  
	 		  // Preferences are written before the memory store here, the reverse of most other
	 		  // branches.
	 		  stateRegistry.put(stateVarName, selectedValue);
	 	   } else if(widgetType.equalsIgnoreCase("Spinner")==true) {
	 		   Spinner view = (Spinner)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   // Same logic as the ListView branch, applied to a Spinner.
	 		   if(view.isSelected()==false) return;
	 		   String selectedValue=null; int position = -1;
	 		   if(view.isSelected()==true) {
	 			   if(attributes.getAttributes().containsKey("items")==true) {
	 				   selectedValue = (String)view.getSelectedItem();
	 				   position = view.getSelectedItemPosition();
	 			   } else {
	 				   if(view.getSelectedView() instanceof TextView) {
	 					   selectedValue = ((TextView)view.getSelectedView()).getText().toString();
	 					   position = view.getSelectedItemPosition();
	 				   }
	 			   }	 			   
	 		   }
	 		  if(selectedValue == null) {
				   return;
			   }
	 		  if(attributes.getAttributes().containsKey("usePrefs")==true && ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==true) {
	 			  if(ValueParser.parseBoolean(attributes.getAttribute("usePosition"), false)==true) {
	 				 AppStreamApp.getPreferences().edit().putInt(stateVarName, position).apply();
	 			  } else {
	 				 AppStreamApp.getPreferences().edit().putString(stateVarName, selectedValue).apply();
	 			  }
	 		  }
	 		  stateRegistry.put(stateVarName, selectedValue);
	 		
	 	   }
	 		  
	}
	
	/**
	 * Loads stateVarName from the store, overrides it with a stored preference when usePrefs is
	 * true, and applies the result to the widget and to its onStateChanged visibility rule. The
	 * reserved name "clear" instead empties a TextView and drops its "text" attribute. When no
	 * value is found the widget is left untouched.
	 */
	public static void syncStateToWidget(DynamicActivity mainAppActivity, String stateVarName, AttributeMap attributes) {
		Object value = null; StateStore stateRegistry = FormValues.getStateStore();
 	    String widgetType = attributes.getTag();
 		System.out.println("=== syncStateVariableToWidget: StateVarName="+stateVarName);
 		
		if(!stateVarName.equalsIgnoreCase("clear")) {
		   value = stateRegistry.get(stateVarName);
		   // A stored preference takes priority over the in-memory value and is copied back into
		   // the store, so later reads agree.
		   if(ValueParser.parseBoolean(attributes.getAttribute("usePrefs"), false)==true) {
			if(AppStreamApp.getPreferences().contains(stateVarName)) {
				// SharedPreferences throws ClassCastException when the key holds an int, as with
				// progress bars or usePosition lists, so the int is read next.
				try {
					value = AppStreamApp.getPreferences().getString(stateVarName, null);
				} catch(ClassCastException e) {
					// the preference was stored as an int
					value = null;
				}
				if(value==null) {
					// contains() was true, so a null string means the key holds another type. The
					// 0 default is used only if the key is not an int either.
					value = AppStreamApp.getPreferences().getInt(stateVarName, 0);
				}
				if(value!=null) {
					stateRegistry.put(stateVarName, value);
				}
			}
			System.out.println("=== syncStateVariableToWidget: StateVarName="+stateVarName+":StoreValue="+stateRegistry);
		   }
		   // Visibility rules run even when value is null; applyVisibility then changes nothing.
		   applyVisibility(mainAppActivity, attributes, value);
		} 	else 	if (widgetType.equalsIgnoreCase("TextView")==true) {
			TextView view = (TextView)mainAppActivity.findViewById(attributes.getUniqueId());
			if(view != null) {
				view.setText(null);
			}
			attributes.getAttributes().remove("text");
		} 
		
		// Text, checkable, picker, search and radio branches need a String value here. Progress
		// and rating bars need an Integer, and so do lists and spinners when usePosition is set.
		if(value!=null){	 
	 	   if (widgetType.equalsIgnoreCase("TextView")==true) {
	 		   TextView view = (TextView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			  view.setText((String)value);
	 		   }
	 	   } else if (widgetType.equalsIgnoreCase("EditText")==true) {
	 		   EditText view = (EditText)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setText((String)value);
	 		   }      
	 	   } else if (widgetType.equalsIgnoreCase("AutoCompleteTextView")==true) {
	 		   AutoCompleteTextView view = (AutoCompleteTextView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setText((String)value);
	 		   }  
	 	   } else if (widgetType.equalsIgnoreCase("CheckBox")==true) {
	 		   CheckBox view = (CheckBox)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   // endsWith is used rather than equals, so "true" and "TRUE" do not behave
	 			   // alike: only the lowercase endings match.
	 			   if(((String)value).endsWith("true")==true) {
	 				   view.setChecked(true);
	 			   } else if(((String)value).endsWith("false")==true) {
	 				   view.setChecked(false);
	 			   }
	 		   }      
	 	   } else if (widgetType.equalsIgnoreCase("RadioButton")==true) {
	 		   RadioButton view = (RadioButton)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   if(((String)value).endsWith("true")==true) {
 				   view.setChecked(true);
 			   } else if(((String)value).endsWith("false")==true) {
 				   view.setChecked(false);
 			   }
	 	   } else if (widgetType.equalsIgnoreCase("RadioGroup")==true) {
	 		  RadioGroup view = (RadioGroup)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }		
		       System.out.println("===> Extracting from Memory StateVariable: "+stateVarName+"="+(String)value);
		       // The part before the first ':' names the radio button in the widget tree's node
		       // map, e.g. "optA:..." checks the button registered as "optA". Checking that button
		       // lets the RadioGroup uncheck its siblings.
		       String tokens[] = ((String)value).split(":");
		       if(tokens == null) {
		    	   return;
		       }
		       AttributeMap radioGroupNamedAttributes = mainAppActivity.widgetTree.getNodeMap().get(tokens[0]);
		       if(radioGroupNamedAttributes == null) {
		    	   return;
		       }
	 		   RadioButton radioButton = mainAppActivity.findViewById(radioGroupNamedAttributes.getUniqueId());
	 		   if(radioButton==null) return;
	 	       radioButton.setChecked(true);
	 	   } else if (widgetType.equalsIgnoreCase("ToggleButton")==true) {
	 		   ToggleButton view = (ToggleButton)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   if(((String)value).endsWith("true")==true) {
 				   view.setChecked(true);
 			   } else if(((String)value).endsWith("false")==true) {
 				   view.setChecked(false);
 			   }
	 	   } else if (widgetType.equalsIgnoreCase("Switch")==true) {
	 		  Switch view = (Switch)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view == null) {
	 			   return;
	 		   }
	 		   if(((String)value).endsWith("true")==true) {
 				   view.setChecked(true);
 			   } else if(((String)value).endsWith("false")==true) {
 				   view.setChecked(false);
 			   }
	 	   } else if (widgetType.equalsIgnoreCase("ProgressBar")==true) {
	 		   ProgressBar view = (ProgressBar)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   // The cast unboxes the Integer stored by syncStateToMemory or read with getInt
	 			   // from preferences.
	 			   view.setProgress(((int)value));
	 		   }
	 	   } else if (widgetType.equalsIgnoreCase("RatingBar")==true) {
	 		   RatingBar view = (RatingBar)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setProgress(((int)value));
	 		   }
	 	   } else if(widgetType.equalsIgnoreCase("TimePicker")==true) {
	 		   TimePicker view = (TimePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return;
	 			   String array[] = ((String)value).split(":");
	 			   if(array!=null && array.length==2) {
	 				   view.setHour(ValueParser.parseInt(array[0], 1));
	 				   view.setMinute(ValueParser.parseInt(array[1], 0));
	 			   }
	 			   
	 		   }
	 	   } else if(widgetType.equalsIgnoreCase("DatePicker")==true) {
	 		   DatePicker view = (DatePicker)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   String array[] = ((String)value).split("/");
	 			   if(array!=null && array.length==3) {
	 				   view.updateDate(ValueParser.parseInt(array[2], 2018), ValueParser.parseInt(array[1], 1), ValueParser.parseInt(array[0], 1));
	 			   }
	 		   }
	 	   } else if(widgetType.equalsIgnoreCase("SearchView")==true) {
	 		   SearchView view = (SearchView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   view.setQuery((String)value, false);
	 		   }
	 	   } else if(widgetType.equalsIgnoreCase("ListView")==true) {
	 		   ListView view = (ListView)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   ListAdapter listAdapter = view.getAdapter();
	 			   // With usePosition the value is the saved int position; without it, the value
	 			   // is matched against adapter items as text.
	 			   if(ValueParser.parseBoolean(attributes.getAttribute("usePosition"), false)) {
	 				   view.setSelection((int)value);
	 			   } else {
	 				  // Items are compared as Strings ignoring case, and the first match is
	 				  // selected. If nothing matches, the current selection stays.
	 				  for(int index=0;index<listAdapter.getCount();index++) {
	 					  if(((String)(listAdapter.getItem(index))).equalsIgnoreCase((String)value)) {
	 						view.setSelection(index);
	 						break;
	 					  }
	 				  }
	 			   }
	 		   }
	 	   }  else if(widgetType.equalsIgnoreCase("Spinner")==true) {
	 		   Spinner view = (Spinner)mainAppActivity.findViewById(attributes.getUniqueId());
	 		   if(view != null) {
	 			   SpinnerAdapter adapter = view.getAdapter();
	 			   if(ValueParser.parseBoolean(attributes.getAttribute("usePosition"), false)) {
	 				   // Same position-or-text rule as the ListView branch, using the Spinner's
	 				   // adapter.
	 				   view.setSelection((int)value);
	 			   } else {
	 				  for(int index=0;index<adapter.getCount();index++) {
	 					  if(((String)(adapter.getItem(index))).equalsIgnoreCase((String)value)) {
	 						view.setSelection(index);
	 						break;
	 					  }
	 				  }
	 			   }
	 		   }
	 	   }	 	   
	 	}
	}
	
}
