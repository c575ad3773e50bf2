/*
 * Keeps one shared, thread-safe set of book paths for the shelf search. Paths are added and
 * removed one at a time and looked up with contains, and a duplicate path collapses to a single
 * entry.
 */
package com.torbedor.iReader.bookshelf.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The shelf search index of book paths. */
public class SearchIndex {

    private static final SearchIndex INSTANCE = new SearchIndex();

    public static SearchIndex getInstance() {
        return INSTANCE;
    }

    private final Set<String> paths = Collections.synchronizedSet(new HashSet<String>());

    public void add(String path) {
        paths.add(path);
    }

    public void remove(String path) {
        paths.remove(path);
    }

    public boolean contains(String path) {
        return paths.contains(path);
    }
}
