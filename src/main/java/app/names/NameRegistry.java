/*
 * Keeps a shared, insertion-ordered registry of names behind static synchronized methods, so add,
 * contains and remove all lock on the class; names that StringUtils.isEmpty rejects are ignored.
 */
package app.names;

import java.util.LinkedHashMap;

import util.StringUtils;

public class NameRegistry {
    public static final boolean enabled = true;
    // Registered names, each stored with the marker value 6
    public static final LinkedHashMap<String, Integer> entries = new LinkedHashMap<>();

    public synchronized static final void add(String str) {
        if (StringUtils.isEmpty(str))
            return;
        // Re-adding an existing name keeps its original insertion position.
        entries.put(str, 6);
    }

    public synchronized static final boolean contains(String str) {
        if (StringUtils.isEmpty(str))
            return false;
        if (entries.containsKey(str))
            return entries.get(str) == 6;
        return false;
    }

    public synchronized static final void remove(String str) {
        if (StringUtils.isEmpty(str))
            return;
        if (entries.containsKey(str))
            entries.remove(str);
    }
}
