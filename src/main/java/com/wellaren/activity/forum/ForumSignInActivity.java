/*
 * Reads a user name and password and signs in to the forum in a BackgroundTask. The module comes
 * from the starting intent's ARG_MODULE_ID, or 0 when that extra is absent. On failure it shows a
 * toast and stays open. On success it stores both values in CredentialStore under that module's
 * ForumSession, sets RESULT_OK and finishes, which is what lets MainActivity reload the account.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.up.power.exfpbklinoilt_kwa.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ExceptionLogger;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.util.BackgroundTask;

/** Signs in to the forum; on success stores the credentials for the module and returns RESULT_OK. */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(((EditText) findViewById(R.id.user_name)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString());
            }
        });
    }

    private void signIn(final String userName, final String password) {
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground() {
                try {
                    // Runs off the main thread because ForumManager.signIn makes a blocking HTTP
                    // request. Any exception becomes false, so onPostExecute always receives a
                    // Boolean.
                    return appContext.forumManager.signIn(userName, password);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (!(Boolean) result) {
                    Toast.makeText(ForumSignInActivity.this, R.string.sign_in_failed,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // getSession creates the session if this module has none yet, so it never returns
                // null here. The credentials are saved only after the server accepted them, so a
                // wrong password leaves any stored ones unchanged.
                ForumSession session = appContext.forumManager.getSession(moduleId);
                appContext.credentialStore.setUserName(session, userName);
                appContext.credentialStore.setPassword(session, password);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onCancelled() {
            }
        }.execute();
    }
}
