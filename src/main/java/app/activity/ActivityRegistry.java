/*
 * Builds an in-memory catalogue of this app's own manifest activities whose class name contains
 * DynamicActivity, kept both as an ordered list and as a map keyed by that name. loadActivities
 * fills both from the PackageManager, and each getter then scans the list and returns a new array
 * of the entries whose DisplayState mode or enabled flag matches. Lookups and filters find nothing
 * until loadActivities has run. A second load appends the same entries to the list again, while
 * the map keeps only the latest entry per name.
 */
package app.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class ActivityRegistry {	
	
    /**
     * Entries are inserted at index 0, so the list holds them in reverse of the order the
     * PackageManager returned them.
     */
    ArrayList<ActivityEntry> activities = new ArrayList<ActivityEntry>();		
    HashMap<String, ActivityEntry> activitiesByName = new HashMap<String, ActivityEntry>();
	
    /**
     * Returns null for any name that was never loaded; the key is the full class name exactly as
     * loadActivities stored it.
     */
    public ActivityEntry getActivity(String name) {
        return activitiesByName.get(name);
    }
    
    public ActivityEntry[] getPlainActivities() {    
        ArrayList<ActivityEntry> res = new ArrayList<ActivityEntry>();
        
        ListIterator<ActivityEntry> li = activities.listIterator();
        
        while (li.hasNext()) {
            ActivityEntry entry = li.next();                          
            if (entry.getOptions().getMode() == 0) {
                res.add(entry);    
            }    
        }    
        
        return res.toArray( new ActivityEntry[0]);
    }

    
    public ActivityEntry[] getSpecialActivities() {    
        ArrayList<ActivityEntry> res = new ArrayList<ActivityEntry>();
        
        ListIterator<ActivityEntry> li = activities.listIterator();
        
        while (li.hasNext()) {
            ActivityEntry entry = li.next();                          
            if (entry.getOptions().getMode() == 2) {
                res.add(entry);    
            }    
        }    
        
        return res.toArray( new ActivityEntry[0]);
    }

    /**
     * Returns mode 2 and mode 3 entries mixed in list order, the union of what
     * getSpecialActivities and getAdvancedActivities return separately.
     */
    public ActivityEntry[] getVisibleActivities() {    
        ArrayList<ActivityEntry> res = new ArrayList<ActivityEntry>();
        
        ListIterator<ActivityEntry> li = activities.listIterator();
        
        while (li.hasNext()) {
            ActivityEntry entry = li.next();                          
            int mode = entry.getOptions().getMode();
            if (  mode == 3 || 
                  mode == 2) {
                res.add(entry);    
            }    
        }    
        
        return res.toArray( new ActivityEntry[0]);
    }

    public ActivityEntry[] getAdvancedActivities() {    
        ArrayList<ActivityEntry> res = new ArrayList<ActivityEntry>();
        
        ListIterator<ActivityEntry> li = activities.listIterator();
        
        while (li.hasNext()) {
            ActivityEntry entry = li.next();                          
            if (entry.getOptions().getMode() == 3) {
                res.add(entry);    
            }    
        }    
        
        return res.toArray( new ActivityEntry[0]);
    }

    /**
     * Selects on the enabled flag alone, whatever the mode. Because loading configures each entry
     * with false, this is empty until some caller enables an entry.
     */
    public ActivityEntry[] getFlaggedActivities() {    
        ArrayList<ActivityEntry> res = new ArrayList<ActivityEntry>();
        
        ListIterator<ActivityEntry> li = activities.listIterator();
        
        while (li.hasNext()) {
            ActivityEntry entry = li.next();                          
            if (entry.getOptions().getEnabled()) {
                res.add(entry);    
            }    
        }    
        
        return res.toArray( new ActivityEntry[0]);
    }
        
    public void loadActivities(Context context) {
        
        try {            			
            
            
            // The GET_ACTIVITIES flag is what makes PackageInfo.activities get filled; without it
            // that array is null.
            PackageInfo packgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES );
            
            ActivityInfo[] actInfo = packgInfo.activities;

            for(int i=0; i<actInfo.length; i++) {
                                                                      
                String name = actInfo[i].name;
                
                if (name.contains("DynamicActivity") ) {
                    ActivityEntry e = new ActivityEntry();        
                    
                    e.setName(name);                
                    e.configure(false, 0); // by default hidden                    
                                                            
					// Front insertion reverses the order: if the PackageManager returns A, B, C,
					// the list ends up as C, B, A.
					activities.add(0, e);
					activitiesByName.put(name, e);
				
                }
      
              
            }
            
        
	} catch (PackageManager.NameNotFoundException e) {
            // A missing package only prints the trace, and the registry keeps whatever entries it
            // already held.
            e.printStackTrace();
	}
        
        
    }

    
    
}
