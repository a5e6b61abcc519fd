package com.wellaren.model.forum;

/** The forum's settings; each flag is "1" when on. */
public class ForumConfig {
    public String signUpEnabled;
    public String guestCanViewMembers;
    public String guestCanSearch;
    public String messageEnabled;
    public String conversationEnabled;
}
