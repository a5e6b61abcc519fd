package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's Statistics screen: outside this part of the app, so it shows nothing yet. */
public class ForumStatisticsActivity extends AppCompatActivity {
}
