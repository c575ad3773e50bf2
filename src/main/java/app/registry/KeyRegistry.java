/*
 * Keeps a shared, insertion-ordered registry of string keys in a static map, with register, lookup
 * and removal synchronized on the class so they don't interleave.
 */
package app.registry;

import java.util.LinkedHashMap;

import util.StringUtil;

public class KeyRegistry {
    public static final boolean enabled = true;
    // Registered keys map to the marker value 6.
    public static final LinkedHashMap<String, Integer> entries=new LinkedHashMap<>();
    public static final synchronized void register(String key){
        // Keys that StringUtil.isEmpty rejects are never stored.
        if(StringUtil.isEmpty(key)){
            return;
        }
        entries.put(key, 6);
    }
    public static final synchronized boolean isRegistered(String key){
        if(StringUtil.isEmpty(key)){
            return false;
        }
        if(entries.containsKey(key)){
            // The stored Integer is unboxed and compared to 6, so an entry holding any other value
            // reads as unregistered.
            return (entries.get(key)==6);
        }
        else{
            return false;
        }
    }
    public static final synchronized void unregister(String key){
        if(StringUtil.isEmpty(key)){
            return;
        }
        if(entries.containsKey(key)){
            entries.remove(key);
        }
    }
}
