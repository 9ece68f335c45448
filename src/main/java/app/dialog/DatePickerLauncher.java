/*
 * Shows a DatePickerDialog preset to today and reports the picked date to the DynamicActivity in a
 * Bundle. show fills the bundle with the launching widget id, the DatePicker type and an optional
 * target id, then connects the parts. The date-set listener writes Dialog:selectedDate, the
 * buttons confirm or cancel, and the dismiss listener calls handleDialogResult. Because dismissal
 * follows either button, the activity is also called after a cancel, and then the bundle has no
 * selectedDate key.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import app.model.AttributeMap;
import com.zallato.activities.DynamicActivity;

import java.util.Calendar;

public class DatePickerLauncher {
    private DynamicActivity activity;
	private AttributeMap request;
	
	public DatePickerLauncher(DynamicActivity activity, AttributeMap request) {
                this.activity = activity;
		this.request = request;
	}
	
	
    public void show() {
                        
            String title      = request.getAttributes().get("Dialog:title");
            String msg        = request.getAttributes().get("Dialog:msg");                
            String yesLabel   = request.getAttributes().get("Dialog:positiveLabel");
            String noLabel    = request.getAttributes().get("Dialog:negativeLabel");       
            String targetCompId    = request.getAttributes().get("Dialog:targetComponentId");
                                                
            // Shared by the listeners below; the activity receives whatever they have written by
            // the time the dialog closes.
            final Bundle bundle = new Bundle();

            bundle.putString("Dialog:launchingWidgetId", request.getId());                                                 
            bundle.putString("Dialog:type", "DatePicker");
            
            
                
            if (targetCompId != null) {
                bundle.putString("Dialog:targetComponentId", targetCompId);
            }
            
            
            // Labels default to OK and Cancel when the request supplies none.
            if(yesLabel==null) {
                yesLabel = "OK";
            }

            if(noLabel==null) {
                noLabel = "Cancel";
            }
                              
           
            
            // date picker
            
            final Calendar c = Calendar.getInstance();
            
            // Runs on every close, whether through OK, Cancel or the back key, so this is the one
            // place the result leaves the dialog.
            final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {                 
                                                
                    activity.handleDialogResult(bundle);
                }
            };
        
                    
              
            // The month is zero-based and nothing is padded, so March 5th is stored as "5/2/...".
            final DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
                // Called only when the positive button forwards to the dialog's own click
                // handling; Cancel never reaches it.
                public void onDateSet(DatePicker view, int year, int month, int day) {                                                                  
                    bundle.putString("Dialog:selectedDate", 
                                        day + "/" + 
                                        month + "/" +
                                        year
                                    );
                }        
            };            
            
            
              
            // Calendar.MONTH is zero-based, the same as the month the dialog expects, so today's
            // date is preset without adjustment.
            DatePickerDialog mDatePicker = new DatePickerDialog(
			activity, 
                        onDateSet,
			c.get(Calendar.YEAR), 
			c.get(Calendar.MONTH), 
			c.get(Calendar.DAY_OF_MONTH)   
                        );
            
            
            
            if (title != null) {
                 mDatePicker.setTitle(title);
            }
            
            if (msg != null) {
                mDatePicker.setMessage(msg);
            }
              
            
            // The positive button runs the dialog's own handler, which calls onDateSet. The result
            // reaches the activity through the dismiss listener.
            mDatePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, 
                    noLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {                          
                        // cancel() closes the dialog, which still runs the dismiss listener, so
                        // the activity gets the bundle without a date.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {                             
                            dialog.cancel();
                        }
                    }
                }
            );
            
            
            mDatePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, 
                    yesLabel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {                                              
                        // Replacing the button with setButton drops the dialog's default handling,
                        // so this forwards to the dialog's own onClick. That call reads the picker
                        // and calls onDateSet before the dialog closes.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ((DatePickerDialog) dialog).onClick(dialog, which);
                        }
                    }
                }
            );
            
            
            
            // Set before show() so that even the first close reaches the activity.
            mDatePicker.setOnDismissListener(onDismiss);
            
                
	        mDatePicker.show();
            
            
    }
    
}
