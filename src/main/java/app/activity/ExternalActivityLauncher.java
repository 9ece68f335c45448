/*
 * Turns either an attribute request or a mode string into an Android intent and starts it from the
 * given DynamicActivity. launch first picks the URL. An Activity:url attribute wins, and values
 * beginning with upgrade or share are replaced by the app's install URL. Otherwise mode share uses
 * the install URL and mode launch uses the URL given to setLaunchUrl, which has to be called
 * beforehand. The URL then picks the action: view, dial for tel:, or send for sharing through a
 * chooser, with vnd.youtube: links falling back to a web page.
 */
package app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.model.AttributeMap;
import com.zallato.activities.DynamicActivity;
import com.zallato.core.AppStreamApp;

public class ExternalActivityLauncher {
		
	private DynamicActivity activity;
		
	/**
	 * Only the first constructor sets request and only the second sets mode; launch consults
	 * request first.
	 */
	private AttributeMap request;
        private String mode;

        private String launchUrl;
        
	public ExternalActivityLauncher(DynamicActivity activity, AttributeMap request) {
                this.activity = activity;
		this.request = request;
	}
	
        public ExternalActivityLauncher(DynamicActivity activity, String mode) {
                this.activity = activity;
		this.mode = mode;
        }
        
        public void setLaunchUrl(String launchUrl)  { this.launchUrl = launchUrl; }
        
	
	public void launch() {

            boolean isUpgrade = false;
            boolean useMulti = false;

            String url = null;
		
            // If a request lacks the Activity:url key, nothing is launched, because the mode test
            // is only the else branch and mode is null for launchers built from a request.
            if (request!=null && request.getAttributes().containsKey("Activity:url")) {

                url = request.getAttributes().get("Activity:url");                                        
                
                // Matching is a case-insensitive prefix test, so values such as Upgrade-now or
                // UPGRADE both switch to the install URL and set the upgrade flags.
                if (url.toLowerCase().startsWith("upgrade") ) {
                    // handle the upgrade request
                    isUpgrade = true;
                    url = AppStreamApp.getInstallUrl();
                } else
                if (url.toLowerCase().startsWith("share") ) {
                    // handle the share request
                    useMulti = true;
                    url = AppStreamApp.getInstallUrl();
                }
                                                                
            } else
            if (mode!=null) {
                if (mode.equalsIgnoreCase("share")) {
                    url = AppStreamApp.getInstallUrl();
                    useMulti = true;
                } else
                if (mode.equalsIgnoreCase("launch")) {
                    url = launchUrl;
                }
            }
        
            
            // When no URL was chosen, for example mode launch without setLaunchUrl or an
            // unrecognised mode, the method ends without starting anything.
            if (url!=null) {
			
                Uri uri = Uri.parse(url);
		
                System.out.println(">> 1 - ExternalActivityLauncher.start() : url=" + url);

                
                String action = Intent.ACTION_VIEW;
                
                // The tel: check runs first and a share then overrides it, so a share always ends
                // up with ACTION_SEND.
                if (url.toLowerCase().startsWith("tel:")) {                    
                    action = Intent.ACTION_DIAL;
                }

                if (useMulti) {
                    action = Intent.ACTION_SEND;
                }
                
                
                final Intent intent = new Intent(action, uri);
		
                                                              
                if (useMulti || (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) || (activity != null)) {                                                    
                    
                    if ( url.toLowerCase().startsWith("vnd.youtube:") ) {
                        
                        // Takes everything after the first colon: vnd.youtube:abc123 gives abc123,
                        // which builds the web watch URL used when no app accepts the original
                        // intent.
                        String videoId = url.substring(url.indexOf(":")+1); 
                        // Check if youtube is installed on the device if not default to using web browser
                        
                        Intent webIntent = new Intent(action, Uri.parse("https://www.youtube.com/watch?v=" + videoId));

                        try {                            
                            activity.startActivity(intent);                                
                        } catch (ActivityNotFoundException ex) {                                                            
                            // if no youtube installed then fall to back to browser
                            activity.startActivity(webIntent);
                        }                         
                        
                    } else {                          
                         
                        // Check if this is an upgrade request or a normal request based on some request parameter
                        if (isUpgrade) {
                            // If the url/packagename contains upgrade then add this intent flag                         
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        } else if (useMulti) {
                                        
                            // Intent.setType clears the URI given to the constructor, so the
                            // shared content travels only in the subject and text extras.
                            intent.setType("text/plain");
                            
                            

                            String shareBody = AppStreamApp.getShareText();                                

                                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App link");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                                activity.startActivity(Intent.createChooser(intent, "Share App Link Via :"));
                            
                                // Returns here so the share intent is not also started directly by
                                // the generic start call below.
                                return;
                        }
                                                        
                        // For view, dial and upgrade intents, a missing handler is only printed to
                        // standard output and the user is not told.
                        try {                                        
                                activity.startActivity(intent);                                
                        } catch (ActivityNotFoundException e) {
                                System.out.println("Launch activity error=" + e.toString());
                        }
                    }
                }
            }           
                
    }

}
