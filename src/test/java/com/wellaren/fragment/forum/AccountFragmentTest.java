/*
 * Drives MainActivity and its AccountFragment under Robolectric against a local ForumServer that
 * each test starts on a free loopback port. A test may store credentials or change AppConfig
 * fields before start() creates the activity and settle() lets its background loads finish. It
 * then checks the cards, the menu, started intents, toasts and stored credentials. ForumUrl is
 * pointed at the server after the app already exists; this works because ForumManager reads that
 * field from the shared AppConfig at every request.
 */
package com.wellaren.fragment.forum;

import static com.wellaren.Screen.card;
import static com.wellaren.Screen.settle;
import static com.wellaren.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.up.power.exfpbklinoilt_kwa.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** AccountFragment's cards, rows, menu and reloads through MainActivity, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    /**
     * The cards as Screen.card reads them, title first: a guest's account card, and the account
     * card once alice is signed in, titled with her user name.
     */
    private static final List<String> GUEST = Arrays.asList("Account", "Sign In", "Sign Up");
    private static final List<String> ALICE = Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign Out");

    private HttpServer server;
    private ApplicationContext app;
    private ForumSession session;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The data file supplies the members, including
        // alice, and the config flags that the expected cards depend on.
        server = ForumServer.start(0, "stubs/forum-server/forum.properties");
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Current platforms refuse a start from outside an activity that lacks a new-task flag.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION.SDK_INT;
        app.configManager.appConfig.ForumUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // getSession caches per module id, so this is the same ForumSession object the app fills
        // in, and its module id keys the stored credentials the tests check.
        session = app.forumManager.getSession(app.configManager.appConfig.ForumModuleId);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Each call builds a new activity whose onCreate reads the current AppConfig, and settle waits
     * for the BackgroundTasks it starts. Tests therefore change config or credentials before
     * calling this.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        return activity;
    }

    /**
     * Writes credentials the same way ForumSignInActivity does. The tests expect a start to sign
     * in with the right password and to stay a guest with a wrong one.
     */
    private void storeCredentials(String password) {
        app.credentialStore.setUserName(session, "alice");
        app.credentialStore.setPassword(session, password);
    }

    private Menu menu(Activity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity activity = start();
        assertEquals(GUEST, card(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void storedCredentialsSignIn() throws Exception {
        storeCredentials("wonderland");
        assertEquals(ALICE, card(start(), R.id.card_account));
    }

    @Test
    public void wrongStoredPasswordStaysGuest() throws Exception {
        storeCredentials("looking-glass");
        assertEquals(GUEST, card(start(), R.id.card_account));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.card_account, "Sign In");
        // Request codes 3 and 7 are the ones MainActivity.onActivityResult reacts to. Changing
        // either side breaks the reload after a sign-in or sign-up.
        assertOpensForResult(activity, ForumSignInActivity.class, 3);
        tap(activity, R.id.card_account, "Sign Up");
        assertOpensForResult(activity, ForumSignUpActivity.class, 7);
        tap(activity, R.id.card_forum, "People");
        assertOpens(shadowOf(app).getNextStartedActivity(), ForumPeopleActivity.class);
        tap(activity, R.id.card_forum, "Statistics");
        assertOpens(shadowOf(app).getNextStartedActivity(), ForumStatisticsActivity.class);

        // Credentials stored after the start are expected to count only once the refresh menu item
        // reloads. After that, the Profile row should carry alice's name and the user id the
        // server returns for her.
        storeCredentials("wonderland");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        tap(activity, R.id.card_account, "Profile");
        Intent profile = assertOpens(shadowOf(app).getNextStartedActivity(), ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("17", profile.getStringExtra("ARG_USER_ID"));
    }

    private void assertOpensForResult(Activity activity, Class<? extends Activity> screen, int requestCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertOpens(started.intent, screen);
    }

    private Intent assertOpens(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Each opened screen is expected to receive the module id, which is 1 in this test.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void signInScreenStoresCredentialsAndReloadsSignedIn() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.card_account, "Sign In");
        // The same intent builds each sign-in screen and later delivers the result, so the screens
        // get the module id and MainActivity sees request code 3.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The server answers a wrong password with 401, so the screen shows the failure toast,
        // stays open and stores nothing.
        ForumSignInActivity wrong = signIn(intent, "looking-glass");
        assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertNull(app.credentialStore.getPassword(session));

        ForumSignInActivity right = signIn(intent, "wonderland");
        assertTrue(right.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertEquals("wonderland", app.credentialStore.getPassword(session));

        // Delivers RESULT_OK for the sign-in request, which makes MainActivity reload the
        // fragment. settle lets that reload's background work finish before the card is read.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(ALICE, card(activity, R.id.card_account));
    }

    private ForumSignInActivity signIn(Intent intent, String password) throws Exception {
        ForumSignInActivity screen = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText("alice");
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign_in).performClick();
        settle();
        return screen;
    }

    @Test
    public void signOutEndsTheSessionAndStaysSignedOut() throws Exception {
        storeCredentials("wonderland");
        MainActivity activity = start();
        // Saved so they can be sent again after sign-out, to show that the server itself ended the
        // session and not just the app.
        String cookies = app.forumManager.sessionCookies;
        String token = app.forumManager.sessionToken;

        // Sign Out asks for confirmation first. Clicking the dialog's positive button confirms,
        // and the test then expects the stored credentials and both session fields to be null.
        tap(activity, R.id.card_account, "Sign Out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(GUEST, card(activity, R.id.card_account));
        assertNull(app.credentialStore.getUserName(session));
        assertNull(app.credentialStore.getPassword(session));
        assertNull(app.forumManager.sessionCookies);
        assertNull(app.forumManager.sessionToken);

        app.forumManager.sessionCookies = cookies;
        app.forumManager.sessionToken = token;
        // Called on the test thread with the old cookie and token. The server answers 401 for the
        // ended session, so refreshUser clears session.user.
        app.forumManager.refreshUser(session.moduleId);
        assertNull("the server's session ended", session.user);

        // The signed-out flag from ForumManager.signOut is still set, and within ForumManager only
        // signIn clears it. The test expects stored credentials plus a refresh to leave the
        // account a guest.
        storeCredentials("wonderland");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(GUEST, card(activity, R.id.card_account));
    }

    @Test
    public void searchShowsForSignedInUsersAndSubmitsQueries() throws Exception {
        // A guest start hides search. The second start, with stored credentials, is a new activity
        // whose menu shows it.
        assertFalse(menu(start()).findItem(R.id.menu_search).isVisible());

        storeCredentials("wonderland");
        MenuItem item = menu(start()).findItem(R.id.menu_search);
        assertTrue(item.isVisible());
        ((SearchView) item.getActionView()).setQuery("kittens", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("kittens", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void darkThemeInflatesDarkLayouts() throws Exception {
        // Set before start so the fragment inflates its dark layouts. The test then checks the
        // view background and a forum row's label colour.
        app.configManager.appConfig.PrimaryBgColor = "DARK";
        MainActivity activity = start();
        AccountFragment fragment = (AccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(0xFF212121, ((ColorDrawable) fragment.getView().getBackground()).getColor());
        TextView row = activity.findViewById(R.id.card_forum).findViewById(R.id.row_label);
        assertEquals(0xFFEEEEEE, row.getCurrentTextColor());
    }

    @Test
    public void menuIconsContrastWithTheActionBar() throws Exception {
        storeCredentials("wonderland");
        assertIcons(R.drawable.ic_refresh_white_24dp, R.drawable.ic_search_white_24dp);
        // In ColorHelper.getContrastColor, #FFEB3B gives (299·255 + 587·235 + 114·59) / 1000 =
        // 220, which is not below 128, so that formula picks black. The test expects the black
        // icons here.
        app.configManager.appConfig.ActionBarBgColor = "#FFEB3B";
        assertIcons(R.drawable.ic_refresh_black_24dp, R.drawable.ic_search_black_24dp);
    }

    private void assertIcons(int refresh, int search) throws Exception {
        Menu menu = menu(start());
        // getCreatedFromResId names the drawable resource the icon came from, which tells the
        // white and black variants apart.
        assertEquals(refresh, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(search, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }
}
