package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's Settings screen: outside this part of the app, so it shows nothing yet. */
public class ForumSettingsActivity extends AppCompatActivity {
}
