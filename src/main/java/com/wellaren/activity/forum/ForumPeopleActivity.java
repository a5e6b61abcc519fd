package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's People screen: outside this part of the app, so it shows nothing yet. */
public class ForumPeopleActivity extends AppCompatActivity {
}
