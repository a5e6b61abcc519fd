package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's Search screen: outside this part of the app, so it shows nothing yet. */
public class ForumSearchActivity extends AppCompatActivity {
}
