/*
 * Hosts the forum's AccountFragment in the content area and tells it to reload after a sign-in, a
 * sign-up or a sign-out. onCreate colours the action bar from AppConfig. On a fresh start it adds
 * a new fragment that carries the forum module id; after recreation it takes the fragment that the
 * FragmentManager restored. Results for request codes 3 and 7 and calls to onSignedOut all end in
 * reloadAccount.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.AccountFragment;
import com.wellaren.model.AppConfig;

/** The start: shows the forum's AccountFragment and reloads it after sign-in, sign-up and sign-out. */
public class MainActivity extends AppCompatActivity {
    private AccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig appConfig = ((ApplicationContext) getApplicationContext()).configManager.appConfig;
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appConfig.ActionBarBgColor)));

        // Only a fresh start adds the fragment. After recreation the FragmentManager has already
        // restored it, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            accountFragment = new AccountFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", appConfig.ForumModuleId);
            accountFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, accountFragment).commit();
        } else {
            accountFragment = (AccountFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign in, 7: sign up (both started by AccountFragment through this activity)
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
            reloadAccount();
        }
    }

    public void onSignedOut() {
        reloadAccount();
    }

    /** 111 is AccountFragment's reload request. */
    private void reloadAccount() {
        // The fragment is called directly with its reload code instead of through a started
        // activity. invalidateOptionsMenu then rebuilds the options menu for the new account
        // state.
        accountFragment.onActivityResult(111, RESULT_OK, null);
        invalidateOptionsMenu();
    }
}
