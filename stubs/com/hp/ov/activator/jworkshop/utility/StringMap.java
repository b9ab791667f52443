// Stand-in for the outside jworkshop library: an ordered list of String keys and their values.
package com.hp.ov.activator.jworkshop.utility;

import java.util.ArrayList;
import java.util.List;

public class StringMap<V> {
    private final List<String> keys = new ArrayList<String>();
    private final List<V> values = new ArrayList<V>();

    public void add(String key, V value) {
        keys.add(key);
        values.add(value);
    }

    public int size() { return keys.size(); }

    public String getKey(int i) { return keys.get(i); }

    public V getValue(int i) { return values.get(i); }

    /** Index of the first entry with this key, or -1. */
    public int findKey(String key, boolean ignoreCase) {
        for (int i = 0; i < keys.size(); i++) {
            if (ignoreCase ? keys.get(i).equalsIgnoreCase(key) : keys.get(i).equals(key)) return i;
        }
        return -1;
    }

    public void RemoveAt(int i) {
        keys.remove(i);
        values.remove(i);
    }

    public void RemoveAll() {
        keys.clear();
        values.clear();
    }
}
