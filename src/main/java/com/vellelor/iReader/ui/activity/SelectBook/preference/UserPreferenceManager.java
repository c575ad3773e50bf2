package com.vellelor.iReader.ui.activity.SelectBook.preference;

import java.util.TreeSet;

/**
 * The reading preferences picked on the selection page (1 boys, 2 girls, 3 just looking).
 */
public class UserPreferenceManager {

    private final TreeSet<Integer> mPreferences = new TreeSet<>();

    public boolean hasPreference(int preference) {
        return mPreferences.contains(preference);
    }

    public void addPreference(int preference) {
        mPreferences.add(preference);
    }

    public void removePreference(int preference) {
        mPreferences.remove(preference);
    }

    /** The picks in ascending order joined by commas, e.g. "1,2"; "" when none. */
    public String getPreference() {
        StringBuilder sb = new StringBuilder();
        for (Integer p : mPreferences) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
