/*
 * Lets JavaScript in a WebView call into the app through its @JavascriptInterface methods: launch
 * URLs and service requests go to the DynamicActivity given by setActivity, and toasts use the
 * constructor's Context. setActivity must run before either activity-bound method is called from
 * script.
 */
package app.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zallato.activities.DynamicActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

	Context context;
	private DynamicActivity activity ;
	
	public JsBridge(Context context) {
		super();
		this.context = context;
	}	
	
	public void setActivity(DynamicActivity activity) {
		this.activity = activity;
	}


	@JavascriptInterface
    public void fireExternalActivity(String url) {
		
		activity.runLaunchAction(url);
	}

	@JavascriptInterface
    public void fireRequest(String serviceGroup, String service,String argsValues) {
		HashMap<String, String> argsAndValues = new HashMap<String, String>();
		if (argsValues != null) {
			try{
				// argsValues is a JSON array of key and value objects, e.g.
				// [{"key":"q","value":"x"}] gives q=x; on a parse error the pairs read so far are
				// kept, and a null argsValues sends an empty map.
				JSONArray pairs = new JSONArray(argsValues);
				for (int i = 0; i < pairs.length(); i++) {
					JSONObject pair = pairs.getJSONObject(i);
					String key = pair.getString("key");  
					String value = pair.getString("value"); 
					if (key != null && value != null) {
						argsAndValues.put(key, value);						
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}			
		}
		
		activity.processServiceRequestWithParams(serviceGroup,service,argsAndValues);
	}
	
	
	@JavascriptInterface
    public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
