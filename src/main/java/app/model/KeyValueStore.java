/*
 * Holds a label and a string header map, which stays null until setHeaders runs.
 */
package app.model;

import java.util.HashMap;

public class KeyValueStore {
    private String label;
    private HashMap<String, String> headers;

    public KeyValueStore() {
        headers = null;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
    public String getLabel() {
        return label;
    }

    public void setHeaders(HashMap<String, String> dictionary) {
        // Stores a copy, so later edits to the caller's map don't show here; a null map throws
        // NullPointerException.
        headers = new HashMap<String,String>(dictionary);
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
