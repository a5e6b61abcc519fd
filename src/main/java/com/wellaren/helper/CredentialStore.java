/*
 * Saves a forum user name and password per module in the private SharedPreferences file
 * "credentials", keyed by the ForumSession's module id, so module 1 uses userName_1 and
 * password_1. The getters return null when nothing is stored. The setters write with apply, so the
 * change is visible in memory at once and reaches disk later.
 */
package com.wellaren.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/** Keeps the user name and password per forum module; null removes them. */
public class CredentialStore {
    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumSession session) {
        return prefs.getString("userName_" + session.moduleId, null);
    }

    public void setUserName(ForumSession session, String userName) {
        put("userName_" + session.moduleId, userName);
    }

    public String getPassword(ForumSession session) {
        return prefs.getString("password_" + session.moduleId, null);
    }

    public void setPassword(ForumSession session, String password) {
        put("password_" + session.moduleId, password);
    }

    private void put(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }
}
