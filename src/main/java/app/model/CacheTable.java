/*
 * Declares a field-less class whose constructor allocates a string Hashtable.
 */
package app.model;

import java.util.Hashtable;

public class CacheTable {

    public CacheTable(){
        new Hashtable<String,String>();
    }
}
