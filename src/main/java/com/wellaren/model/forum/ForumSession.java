/*
 * Holds one forum module's loaded config and signed-in user; both stay null until ForumManager
 * sets them. Each check returns false while the part it needs is null. A flag counts as on only
 * when it equals the string "1", so an empty or missing value reads as off.
 */
package com.wellaren.model.forum;

/** One forum module's state: its config once loaded, and its user while signed in. */
public class ForumSession {
    public final long moduleId;
    public ForumConfig config;
    public ForumUser user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        return isSignedIn() && "1".equals(user.restricted);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isGuestSearchAllowed() {
        return config != null && "1".equals(config.guestCanSearch);
    }
}
