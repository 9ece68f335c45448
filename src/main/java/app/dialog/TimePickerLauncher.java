/*
 * Shows a 24-hour TimePickerDialog preset to the current time and returns the picked time to the
 * DynamicActivity in a Bundle. show fills the bundle with the launching widget id, the TimePicker
 * type and an optional target id. The time-set listener adds Dialog:selectedTime, and the dismiss
 * listener passes the bundle to handleDialogResult. Cancel also dismisses, so the activity is
 * called then too, but without a selected time.
 */
package app.dialog;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import app.model.AttributeMap;
import com.zallato.activities.DynamicActivity;

import java.util.Calendar;

public class TimePickerLauncher {
    
    private DynamicActivity activity;
    private AttributeMap request;
	
    public TimePickerLauncher(DynamicActivity activity, AttributeMap request) {
        this.activity = activity;
        this.request = request;
    }
	
    public void show() {
			
        String title      = request.getAttributes().get("Dialog:title");
        String msg        = request.getAttributes().get("Dialog:msg");                
        String okLabel    = request.getAttributes().get("Dialog:positiveLabel");
        String noLabel    = request.getAttributes().get("Dialog:negativeLabel");       
        String targetCompId    = request.getAttributes().get("Dialog:targetComponentId");
            
        // Captured by the listeners below, which add to it until the dismiss listener hands it
        // over.
        final Bundle bundle = new Bundle();

        bundle.putString("Dialog:launchingWidgetId", request.getId());                                                 
        bundle.putString("Dialog:type", "TimePicker");
            
            
                
        if (targetCompId != null) {
            bundle.putString("Dialog:targetComponentId", targetCompId);
        }
            
        // Labels default to OK and Cancel when the request supplies none.
        if (okLabel==null) {
            okLabel = "OK";
        }
            
        if (noLabel==null) {
            noLabel = "Cancel";
        }
                              
           
            
            // time picker
            
        final Calendar c = Calendar.getInstance();
            
        // Every close, including Cancel and the back key, ends here, so the activity learns of the
        // outcome only through this listener.
        final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {                 
                          
                activity.handleDialogResult(bundle);
            }
        };
        
                    
              
        // Hour and minute are joined without padding: 9 and 5 give 9:5, while 14 and 30 give
        // 14:30.
        final TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker tp, int hour, int minute) {   
                                                    
                bundle.putString("Dialog:selectedTime", 
                                    hour + ":" + minute
                                );
            }
            
        };            
            
            
              
        // The final true selects the 24-hour view, so hour runs from 0 to 23, matching the
        // HOUR_OF_DAY value used for the preset.
        TimePickerDialog mTimePicker = new TimePickerDialog(
	        activity,
                onTimeSet,                
		c.get(Calendar.HOUR_OF_DAY), 
		c.get(Calendar.MINUTE),
                true
            );
            
            
            
        if (title != null) {
            mTimePicker.setTitle(title);
        }
            
        if (msg != null) {
            mTimePicker.setMessage(msg);
        }
              
            
        // The positive button runs the dialog's own handler, which calls onTimeSet. The result
        // reaches the activity through the dismiss listener.
        mTimePicker.setButton(TimePickerDialog.BUTTON_NEGATIVE, 
                    noLabel, new DialogInterface.OnClickListener() {                    
                @Override
                public void onClick(DialogInterface dialog, int which) {                          
                    // Cancelling still dismisses the dialog, so handleDialogResult runs with no
                    // Dialog:selectedTime key.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {                             
                        dialog.cancel();
                    }
                }                
            }
        );
            
            
        mTimePicker.setButton(TimePickerDialog.BUTTON_POSITIVE, 
                okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {                                              
                    // Replacing the button with setButton drops the dialog's default handling, so
                    // this forwards to the dialog's own onClick. That call reads the picker and
                    // calls onTimeSet before the dialog closes.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ((TimePickerDialog) dialog).onClick(dialog, which);
                    }
                }
            }
        );
                      
        // Set before show() so that even the first close reaches the activity.
        mTimePicker.setOnDismissListener(onDismiss);
            
        mTimePicker.show();
                        
    }
    
    
}
