package com.wellaren.model;

/** The app's settings, as read from app_config.json. */
public class AppConfig {
    /** "DARK" or "LIGHT". */
    public String PrimaryBgColor;
    /** "#RRGGBB". */
    public String ActionBarBgColor;
    /** The forum server's base URL. */
    public String ForumUrl;
    public long ForumModuleId;
}
