/*
 * Creates the app's single ConfigManager, ForumManager and CredentialStore at process start;
 * screens reach them by casting getApplicationContext(). ConfigManager comes first because
 * ForumManager keeps its AppConfig object, so later changes to that object's fields reach
 * ForumManager's requests.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.helper.CredentialStore;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumManager;

/** The app's Application: holds the managers that every screen reaches through it. */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumManager = new ForumManager(this, configManager.appConfig);
        credentialStore = new CredentialStore(this);
    }
}
