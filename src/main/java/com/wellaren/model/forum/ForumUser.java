package com.wellaren.model.forum;

/** The signed-in member; restricted is "1" for a restricted member. */
public class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;
    public String restricted;
}
