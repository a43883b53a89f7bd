/*
 * Keeps one process-wide instance over a private preferences file. The file holds the selected and
 * unselected channel lists as JSON strings that the caller serialises. The getters return null
 * when nothing was saved, and the setters write asynchronously with apply.
 */
package com.draletor.app.channel;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's channel choice: selected and "more" lists, stored as JSON. */
public class AppPreferencesManager {
    private static final String NAME = "app_channel";
    private static final String SELECTED = "selected_channel";
    private static final String UNSELECTED = "unselected_channel";
    private static AppPreferencesManager instance;
    private final SharedPreferences preferences;

    private AppPreferencesManager(Context context) {
        // Uses the application context, so the singleton holds on to no activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized AppPreferencesManager getInstance(Context context) {
        if (instance == null) instance = new AppPreferencesManager(context);
        return instance;
    }

    public String getSelectedChannelData() {
        return preferences.getString(SELECTED, null);
    }

    public void setSelectedChannelData(String json) {
        preferences.edit().putString(SELECTED, json).apply();
    }

    public String getUnSelectedChannelData() {
        return preferences.getString(UNSELECTED, null);
    }

    public void setUnSelectedChannelData(String json) {
        preferences.edit().putString(UNSELECTED, json).apply();
    }
}
