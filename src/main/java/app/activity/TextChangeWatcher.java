/*
 * Reduces TextWatcher to a single callback: after every edit it reads the watched TextView's full
 * current text and passes it to onTextValueChanged. The other two callbacks are final and empty,
 * so subclasses cannot override them.
 */
package app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class TextChangeWatcher  implements TextWatcher{

    private final TextView textView;
 

    public abstract void onTextValueChanged(TextView textView, String txt);
   

    public TextChangeWatcher(TextView textview) {
       textView = textview;
     
    }
    
    
    @Override
    public final void afterTextChanged(Editable s) {
      
        // Reads the view rather than the Editable argument, so the callback always gets the
        // complete text as the view shows it.
        String txt = textView.getText().toString();
        onTextValueChanged(textView, txt);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

}
