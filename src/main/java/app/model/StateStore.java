/*
 * Keeps named state values in an untyped Hashtable; get returns null for absent keys.
 */
package app.model;

import java.util.Hashtable;

public class StateStore
{
	 private Hashtable values = new Hashtable(); 

	 public Object get(Object key) {
	     return (values.size()>0 && values.containsKey(key)==true) ? values.get(key) : null;
	 }
	
	 public void put(Object key, Object value) {
	     values.put(key, value);
	 }
}
