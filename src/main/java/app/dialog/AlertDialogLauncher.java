/*
 * Builds and shows an AlertDialog described by the Dialog attributes of a request and reports the
 * outcome to the DynamicActivity through a Bundle. show reads the attributes, records the
 * launching widget id, a result type and any list selection in the bundle, and wires the buttons.
 * An ok dialog only dismisses. A confirmation dialog calls handleDialogResult on the positive
 * button and onDialogStateSaved on the negative one. Since the list listeners write into the same
 * bundle, the activity receives the selection as it stood when the button was pressed. Nothing is
 * shown when both title and message are missing.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.attr.ValueParser;
import app.model.AttributeMap;
import com.zallato.activities.DynamicActivity;

import java.util.ArrayList;

public class AlertDialogLauncher {
    
        private DynamicActivity activity;
	private AttributeMap request;
	
	public AlertDialogLauncher(DynamicActivity activity, AttributeMap request) {
                this.activity = activity;
		this.request = request;
	}
	
	
        public void show() {

                // Each attribute missing from the map reads as null, and the code below replaces
                // null with a default.
                String dialogType = request.getAttributes().get("Dialog:type");
                String title      = request.getAttributes().get("Dialog:title");
                String msg        = request.getAttributes().get("Dialog:msg");
                String iconUrl    = request.getAttributes().get("Dialog:icon");
                String yesLabel   = request.getAttributes().get("Dialog:positiveLabel");
                String noLabel    = request.getAttributes().get("Dialog:negativeLabel");
                String okLabel    = request.getAttributes().get("Dialog:neutralLabel");
                String targetCompId    = request.getAttributes().get("Dialog:targetComponentId");

                String items    = request.getAttributes().get("Dialog:items");                
                String mask    = request.getAttributes().get("Dialog:mask");
                                
                // Declared final so the list and button listeners can capture it; they all write
                // into this one instance, which is later handed to the activity.
                final Bundle bundle = new Bundle();
                
                if (title != null || msg != null) {

                    
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                     bundle.putString("Dialog:launchingWidgetId", request.getId());
                    
                     if (title != null) {
                        alertDialogBuilder.setTitle(title);
                     }

                     if (msg != null) {
                        alertDialogBuilder.setMessage(msg);
                    }
                    
                     
                     
                     // A missing type means a confirmation dialog. Any other value matching
                     // neither ok nor confirmation, compared case-insensitively, reaches neither
                     // branch, so no dialog is shown.
                     if (dialogType == null) {
                         dialogType = "Confirmation";
                     }
                       
                     if (dialogType != null) {
                        if (dialogType.equalsIgnoreCase("ok")) {
                            if(okLabel==null) {
                                okLabel = "OK";
                            }

                            // The ok dialog has only a neutral button, which just dismisses; the
                            // activity is never called and the bundle goes unused.
                            alertDialogBuilder.setNeutralButton(okLabel,
                                new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                                dialog.dismiss();
                                        }
                                });
                            
                            // show() has to come before getButton, since the buttons exist only
                            // once the dialog has been created. A weight of 10 with centre gravity
                            // stretches the single button across the bar.
                            AlertDialog alertDialog = alertDialogBuilder.show();
                            final Button btnOk = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            LinearLayout.LayoutParams layoutParamsOk = (LinearLayout.LayoutParams) btnOk.getLayoutParams();
                            layoutParamsOk.weight = 10;
                            layoutParamsOk.gravity = Gravity.CENTER;
                            btnOk.setLayoutParams(layoutParamsOk);
                            
                        } else if (dialogType.equalsIgnoreCase("confirmation")) {
                            if(yesLabel==null) {
                                yesLabel = "YES";
                            }
                            if(noLabel==null) {
                                noLabel = "NO";
                            }
                            
                                                        
                            // Without items the dialog is a plain yes/no confirmation; with items
                            // it shows a list whose choice is stored in the bundle.
                            if (items != null) {


                                // save data. keys would be Dialog:selectedItem or Dialog:selectedItems

                                if (targetCompId != null) {
                                    bundle.putString("Dialog:targetComponentId", targetCompId);
                                }


                                final CharSequence[] choices = ValueParser.parseItems(items);


                                // Decided by the mask below: multiple selection only when the mask
                                // has exactly as many entries as there are choices.
                                boolean useMultiSelection = false;

                                {
                                    final CharSequence[] maskItems = mask != null ? ValueParser.parseItems(mask) : new CharSequence[0];
                                    boolean[] checkList = new boolean[choices.length];

                                    for (int i = 0; i < checkList.length; i++) {
                                        checkList[i] = false;
                                    }

                                    // Example: three choices with a three-entry mask whose entries
                                    // parse as true, false, true open with the first and third
                                    // ticked. Any other mask length, including no mask, leads to
                                    // single choice. An empty choice list with no mask also
                                    // matches, because 0 equals 0, and goes to the multiple
                                    // branch.
                                    if (choices.length == maskItems.length) {
                                        useMultiSelection = true;

                                        for (int i = 0; i < maskItems.length; i++) {                        
                                            boolean checked = ValueParser.parseBoolean((String) maskItems[i], false);                        
                                            checkList[i] = checked;                                    
                                        }
                                    }

                                    if (useMultiSelection) {

                                        bundle.putString("Dialog:type", "MultiChoice");

                                        // The list holds the items ticked at each moment: the
                                        // mask's to begin with, then each tick adds its item and
                                        // each untick removes it.
                                        final ArrayList<CharSequence> selectedItems = new ArrayList<CharSequence>();
                                        for (int i = 0; i < choices.length; i++) {
                                            if (checkList[i]) {
                                                selectedItems.add(choices[i]);
                                            }
                                        }
                                        // Stored before the dialog is shown, and the listener
                                        // below keeps changing the same list object afterwards.
                                        bundle.putCharSequenceArrayList("Dialog:selectedItems", selectedItems);

                                        // checkList gives the initial tick state, so the dialog
                                        // opens with the mask's entries ticked.
                                        alertDialogBuilder.setMultiChoiceItems(
                                        choices,
                                        checkList,
                                        new DialogInterface.OnMultiChoiceClickListener() {                                      
                                            @Override
                                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {                                                                                                            
                                                CharSequence item = choices[which];
                                                if (isChecked)  {
                                                    // The contains check keeps duplicates out.
                                                    if (selectedItems.contains(item) == false) {
                                                        selectedItems.add(item);
                                                    }
                                                } else {
                                                    selectedItems.remove(item);
                                                }
                                            }
                                        });
                                        

                                    } else {

                                        // Item 0 starts selected and is the selection until the
                                        // user taps another item.
                                        bundle.putString("Dialog:type", "SingleChoice");
                                        bundle.putCharSequence("Dialog:selectedItem", choices[0]);

                                        alertDialogBuilder.setSingleChoiceItems(
                                            choices,
                                            0,
                                            new DialogInterface.OnClickListener() {                                        
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {                                          
                                                    
                                                     // Each tap overwrites the key, so the bundle holds
                                                     // only the last item tapped; earlier taps leave no
                                                     // trace.
                                                     bundle.putCharSequence("Dialog:selectedItem", choices[which] );
                                                }
                                            }                        
                                            );
                                    }

                                }

                                
                            } else {
                                // Marks a plain yes/no result so the activity can tell it apart
                                // from the SingleChoice and MultiChoice results.
                                bundle.putString("Dialog:type", "Confirmation");
                            }
                                
                            // Both buttons hand over the same bundle. Only the method called
                            // differs: handleDialogResult for the positive button and
                            // onDialogStateSaved for the negative one.
                            alertDialogBuilder.setPositiveButton(yesLabel,
                                            new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                            
                                                            activity.handleDialogResult( bundle );                                  

                                                            dialog.cancel();     
                                                    }
                                            });
                                            
                                            alertDialogBuilder.setNegativeButton(noLabel,
                                            new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {    
                                                                                                             
                                                        activity.onDialogStateSaved(bundle);
                                                        
                                                        dialog.cancel();
                                                    }
                                            });
                            
                            	        // Both buttons are read after show() for the same reason
                            	        // as in the ok branch. Equal weights of 10 split the
                            	        // button bar evenly between the two.
                            	        AlertDialog alertDialog = alertDialogBuilder.show();

                                        final Button btnYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        final Button btnNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                                        LinearLayout.LayoutParams layoutParamsYes = (LinearLayout.LayoutParams) btnYes.getLayoutParams();
                                        layoutParamsYes.weight = 10;
                                        btnYes.setLayoutParams(layoutParamsYes);
                                        LinearLayout.LayoutParams layoutParamsNo = (LinearLayout.LayoutParams) btnNo.getLayoutParams();
                                        layoutParamsNo.weight = 10;
                                        btnNo.setLayoutParams(layoutParamsNo);

                            

                        }

                    }                  
                }
	}

    
    
    
}
