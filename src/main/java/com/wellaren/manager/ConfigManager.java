/*
 * Loads assets/app_config.json once, in the constructor, into one AppConfig whose public fields
 * can still be changed afterwards. All four keys are required. A missing file, bad JSON, or a
 * missing or wrongly typed key becomes an IllegalStateException, which stops
 * ApplicationContext.onCreate and with it the app's start.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.model.AppConfig;

import org.json.JSONObject;

import java.io.InputStream;

/** Reads the app's settings from assets/app_config.json. */
public class ConfigManager {
    public AppConfig appConfig;

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("app_config.json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            appConfig = new AppConfig();
            appConfig.PrimaryBgColor = json.getString("PrimaryBgColor");
            appConfig.ActionBarBgColor = json.getString("ActionBarBgColor");
            appConfig.ForumUrl = json.getString("ForumUrl");
            appConfig.ForumModuleId = json.getLong("ForumModuleId");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read app_config.json", e);
        }
    }
}
