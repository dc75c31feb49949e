package com.sybetia.masterapp;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/** MainActivity with some of its res/values settings changed, as a user would change them. */
public class SettingsActivity extends MainActivity {

    /**
     * Static, so values set before a launch reach that activity. Each set() clears all earlier
     * values.
     */
    private static final Map<Integer, Object> settings = new HashMap<>();
    private Resources resources;

    /** Pairs of a setting's resource id and its value, for the activities launched next. */
    static void set(Object... idsAndValues) {
        settings.clear();
        // Arguments alternate id and value. An odd count throws on the last id, and an id that is
        // not an Integer fails the cast.
        for (int i = 0; i < idsAndValues.length; i += 2)
            settings.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
    }

    @Override
    public Resources getResources() {
        // Built once per activity and cached. Every lookup reads the map afresh.
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // The stored value must have the getter's type, a Boolean here and a String
                    // below, or the cast throws.
                    return settings.containsKey(id) ? (Boolean) settings.get(id) : super.getBoolean(id);
                }

                @Override
                public String getString(int id) {
                    return settings.containsKey(id) ? (String) settings.get(id) : super.getString(id);
                }
            };
        }
        return resources;
    }
}
