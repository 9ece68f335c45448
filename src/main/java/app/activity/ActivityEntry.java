/*
 * Holds one activity's name, URL and JSON extras together with a DisplayState whose enabled flag
 * and mode number other code filters on. The constructor creates that state, so getOptions never
 * returns null. configure updates the state in place rather than replacing it.
 */
package app.activity;

import org.json.JSONObject;

import app.model.DisplayState;

public class ActivityEntry {
    
    private String name;                    // this will  be full qualified activity name (with package)
    private String url;    
    private JSONObject extras;
    
    private DisplayState options;
    
    public ActivityEntry() {
        options = new DisplayState();
    }

    public String getName()     { return name;   }
    public String getUrl()      { return url;    }    
    public JSONObject getExtras()   { return extras; }
           
    public DisplayState getOptions() { return options; }
     
    /**
     * Changes the existing DisplayState object, so any caller already holding the result of
     * getOptions sees the new enabled flag and mode.
     */
    public void configure(boolean enabled, int mode) {
        options.setEnabled(enabled);
        options.setMode(mode);      
        
    }
    
    
    
    public void setName(String name)                { this.name = name;           }    
    public void setUrl(String url)                  { this.url = url;             }    
    public void setExtras(JSONObject extras)        { this.extras = extras;       }
        
}
