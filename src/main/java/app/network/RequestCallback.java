/*
 * Callback pair for a request: parsed JSON on success, error message text on failure.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface RequestCallback {
    void onResponse(JSONObject response) throws JSONException;
    void onError(String Error);
}
