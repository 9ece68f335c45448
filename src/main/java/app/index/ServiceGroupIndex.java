/*
 * Keeps an insertion-ordered list of ids with no duplicates; getIds returns that same list, not a
 * copy.
 */
package app.index;

import java.util.ArrayList;

public class ServiceGroupIndex {
    private ArrayList<String> ids;

    public ServiceGroupIndex()
    {
        ids = new ArrayList<String>();
    }

    public void add(String id)
    {
        if(!ids.contains(id))
            ids.add(id);
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public void setKey(String key) {
    }
}
