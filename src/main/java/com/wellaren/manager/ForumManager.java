/*
 * Sends HTTP requests to AppConfig.ForumUrl plus a path and keeps one ForumSession per module for
 * the screens to read. signIn stores the server's token and the first part of its Set-Cookie
 * header, and open attaches both to every later request, so the server can tie refreshUser and
 * signOut to that session. A flag in the private "forum" preferences records a sign-out across
 * restarts. Every request blocks on the network, which is why callers run them in a
 * BackgroundTask.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.helper.ExceptionLogger;
import com.wellaren.model.AppConfig;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum server at AppConfig.ForumUrl: config, sign-in, the signed-in user and
 * sign-out. The server's session is kept in sessionCookies and sessionToken.
 */
public class ForumManager {
    private static final String SIGNED_OUT = "signedOut";

    public String sessionCookies;
    public String sessionToken;

    private final AppConfig appConfig;
    private final SharedPreferences prefs;
    /**
     * getSession fills this lazily and is synchronized because the main thread and background
     * tasks may both reach it.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();

    public ForumManager(Context context, AppConfig appConfig) {
        this.appConfig = appConfig;
        prefs = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    /**
     * optString turns a missing flag into an empty string, which ForumSession reads as off. The
     * new config replaces any earlier one for the module.
     */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        HttpURLConnection connection = open("GET", "/config");
        JSONObject json = new JSONObject(read(connection));
        ForumConfig config = new ForumConfig();
        config.signUpEnabled = json.optString("signUpEnabled");
        config.guestCanViewMembers = json.optString("guestCanViewMembers");
        config.guestCanSearch = json.optString("guestCanSearch");
        config.messageEnabled = json.optString("messageEnabled");
        config.conversationEnabled = json.optString("conversationEnabled");
        getSession(moduleId).config = config;
    }

    /** Returns whether the server took the credentials; missing ones are not sent. */
    public boolean signIn(String userName, String password) throws IOException, JSONException {
        if (userName == null || password == null) {
            return false;
        }
        HttpURLConnection connection = open("POST", "/signin");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(("userName=" + URLEncoder.encode(userName, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        // Only the part before the first semicolon is kept, so "session=x; Path=/; HttpOnly" gives
        // "session=x", the form a Cookie request header takes. If the body has no token, getString
        // throws before either field is assigned, so the old session stays unchanged.
        String cookie = connection.getHeaderField("Set-Cookie");
        sessionToken = new JSONObject(read(connection)).getString("token");
        sessionCookies = cookie == null ? null : cookie.split(";")[0];
        prefs.edit().putBoolean(SIGNED_OUT, false).apply();
        return true;
    }

    /** Sets the session's user from the server, or clears it when the server has no session. */
    public void refreshUser(long moduleId) throws IOException, JSONException {
        HttpURLConnection connection = open("GET", "/user");
        ForumSession session = getSession(moduleId);
        // Any non-200 answer, such as the reply for a missing or ended session, clears the user
        // locally. A network failure throws from getResponseCode first and leaves the user as it
        // was.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            session.user = null;
            return;
        }
        JSONObject json = new JSONObject(read(connection));
        ForumUser user = new ForumUser();
        user.userId = json.optString("userId");
        user.userName = json.optString("userName");
        user.avatarUrl = json.optString("avatarUrl");
        user.restricted = json.optString("restricted");
        session.user = user;
    }

    /** Ends the server's session; returns whether the server did. */
    public boolean signOut(long moduleId) {
        // The flag is set before the request and stays set even if the request fails, so
        // isUserSignedOut stays true until a later successful signIn. The cookie and token fields
        // are not touched here.
        prefs.edit().putBoolean(SIGNED_OUT, true).apply();
        try {
            return open("POST", "/signout").getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            ExceptionLogger.log(e);
            return false;
        }
    }

    public boolean isUserSignedOut() {
        return prefs.getBoolean(SIGNED_OUT, false);
    }

    private HttpURLConnection open(String method, String path) throws IOException {
        // ForumUrl is read at every call, so changing that field redirects the next request.
        HttpURLConnection connection = (HttpURLConnection) new URL(appConfig.ForumUrl + path)
                .openConnection();
        connection.setRequestMethod(method);
        if (sessionCookies != null) {
            connection.setRequestProperty("Cookie", sessionCookies);
        }
        if (sessionToken != null) {
            connection.setRequestProperty("X-Token", sessionToken);
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
