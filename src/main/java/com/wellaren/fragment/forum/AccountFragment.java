/*
 * Shows a forum module's account screen as two card lists, one for the account and one for forum
 * links, plus a search box in the action bar. onActivityCreated reads the module id, fetches the
 * shared ForumSession from the forum manager, hides both cards and starts LoadAccountTask. That
 * task loads the config and signs in with stored credentials off the UI thread. It then rebuilds
 * both cards from the session and invalidates the options menu, so search visibility follows the
 * new sign-in state. Row clicks pick a forum activity by string key and pass it the module id. The
 * theme string "DARK" chooses between dark and light layouts and colours throughout.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.ExceptionLogger;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.up.power.exfpbklinoilt_kwa.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own query and close listener for the search view, so a submitted query opens
 * the search activity from here. The fields below are set in onCreate and onActivityCreated, then
 * read by both background and UI callbacks.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {
    // Init variable
    protected ApplicationContext appContext;
    /**
     * Comes from the ARG_MODULE_ID argument and is passed on as the ARG_MODULE_ID extra to every
     * activity launched here and to the forum manager calls.
     */
    protected long moduleId;
    // Declare interface element
    private SearchView searchView;
    /**
     * Looked up in the activity's view hierarchy and kept hidden until the first load completes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Stays null until the options menu is created. onQueryTextSubmit collapses it after launching
     * a search.
     */
    protected MenuItem searchItem = null;
    // Declare variable
    private LoadAccountTask loadTask;
    /**
     * The session object held by the forum manager. Both cards read it when they build their rows,
     * and the sign-out dialog sets its user to null. A rebuilt card therefore reflects whatever
     * the session holds at that moment.
     */
    private ForumSession account;
    
    /**
     * Runs loadAccount in the background, then rebuilds both cards on the UI thread. Refresh from
     * the menu starts a new task only when none exists or the previous one has finished.
     * onActivityCreated and onActivityResult start one without checking.
     */
    private final class LoadAccountTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            // Shows the progress bar before the load. A failure to find it is logged and the load
            // still runs.
            try {
                ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                pb.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The Boolean from loadAccount is handed to onPostExecute, which does not look at it.
            // The cards are rebuilt after a failed load too, from whatever the session then holds.
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached while the task ran. getString, getActivity and
            // the views would then be unusable, so nothing is updated.
            if (!isAdded())
                return;

            // Update Account Card
            AccountCard card = new AccountCard(appContext);
            // A fresh card is built on every load. The first time, it is set on the empty view; on
            // later loads it goes through the view's other call instead of setCard.
            card.A();
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.a(card);
            }

            // Made visible only now because onActivityCreated hid it until a card was in place.
            accountCard.setVisibility(View.VISIBLE);

            // Update Links Card
            ForumLinksCard linkCard = new ForumLinksCard(appContext);
            // Built and attached to the forum view the same way as the account card above.
            linkCard.A();
            if (forumCard.getCard() == null) {
                forumCard.setCard(linkCard);
            } else {
                forumCard.a(linkCard);
            }

            forumCard.setVisibility(View.VISIBLE);

            // The search item depends on the sign-in state that this load has just set.
            getActivity().invalidateOptionsMenu();

            // The bar fades out and is then set to GONE by ProgressHideListener. A view animation
            // does not change visibility by itself, so without the listener the bar would show
            // again once the fade ends.
            try {
                if (getView() != null) {
                    ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.fade_out_fast);
                    anim.setAnimationListener(new ProgressHideListener(pb));
                    pb.startAnimation(anim);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Returns true when every step finished and false on the first exception, which is logged.
         * The config is loaded only when missing. Sign-in is attempted only when there is no user
         * and the manager does not report an explicit sign-out. refreshUser runs whenever the
         * session had no user, whether or not sign-in was attempted. For example, with no user and
         * the signed-out flag set, signIn is skipped but refreshUser is still called. With a user
         * present, only the config step can run.
         */
        private Boolean loadAccount() {
            try {
                // Get Config
                if (account.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                // if not logon, logon
                if (account.user == null) {
                    // Check if User Logged Out
                    if (!appContext.forumManager.isUserSignedOut()) {
                        // Get UserName and Password
                        String userName = appContext.credentialStore.getUserName(account);
                        // Both credentials are read from the store keyed by this session. The
                        // sign-out dialog writes null to both entries.
                        String password = appContext.credentialStore.getPassword(account);

                        // Logon
                        appContext.forumManager.signIn(userName,
                                password);
                    }

                    appContext.forumManager.refreshUser(moduleId);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the account card's header and rows from the session's state at the moment they are
     * requested.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        // Declare Navigation Items
        private List<c> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header title is the user name only when signed in with a non-empty name;
            // otherwise it is the generic account label. avatarUrl is set only in the signed-in
            // case, so a signed-out header falls back to the default avatar.
            AccountHeader header = new AccountHeader(m());
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.a(account.user.userName);
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }

            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c> c() {
            // The list is rebuilt on each call, in this order: sign in, sign up, messages,
            // conversations, profile, sign out. Signed out, the rows are sign in plus, when
            // enabled, sign up. Signed in, they are messages and conversations as their flags
            // allow, then profile and sign out.
            items = new ArrayList<c>();

            if (!account.isSignedIn()) {
                // Sign In
                AccountItem item_sign_in = new AccountItem(this);
                item_sign_in.label = getString(R.string.sign_in);
                item_sign_in.key = "SIGNIN";
                item_sign_in.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item_sign_in);
            }

            // config can be null if loadAccount failed before loadConfig finished, so it is
            // checked first. The flag must be exactly the string "1"; any other value, including
            // null, hides the sign-up row.
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
                    && account.config.signUpEnabled.equals("1")) {
                // Sign Up
                AccountItem item_sign_up = new AccountItem(this);
                item_sign_up.label = getString(R.string.sign_up);
                item_sign_up.key = "SIGNUP";
                item_sign_up.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item_sign_up);
            }

            if (account.isSignedIn() && account.isMessageEnabled()) {
                // Message
                AccountItem item_message = new AccountItem(this);
                item_message.label = getString(R.string.messages);
                item_message.key = "MESSAGE";
                item_message.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item_message);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                // Conversation
                AccountItem item_conversation = new AccountItem(this);
                item_conversation.label = getString(R.string.conversations);
                item_conversation.key = "CONVERSATION";
                item_conversation.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item_conversation);
            }

            if (account.isSignedIn()) {
                // Profile
                AccountItem item_profile = new AccountItem(this);
                item_profile.label = getString(R.string.profile);
                item_profile.key = "PROFILE";
                item_profile.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item_profile);
            }

            if (account.isSignedIn()) {
                // Sign Out
                AccountItem item_sign_out = new AccountItem(this);
                item_sign_out.label = getString(R.string.sign_out);
                item_sign_out.key = "SIGNOUT";
                item_sign_out.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item_sign_out);
            }
            return items;
        }

        /**
         * One row of the account card. key chooses the click action. value is never assigned here,
         * so the value text is left empty.
         */
        public final class AccountItem extends a_3 {

            public String label;
            public String value;
            public int iconResId;
            public String key;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // The click listener is registered on construction, so every row built in c() gets
                // it.
                init();
            }

            private void init() {
                a(new d() {

                    @Override
                    public final void a(c item) {
                        AccountItem accountItem = (AccountItem) item;
                        // Each key starts its activity with the module id. The key is compared
                        // with equals, so it must be non-null; every row built in c() sets one.
                        if (accountItem.key.equals("MESSAGE")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumMessageActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountItem.key.equals("CONVERSATION")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumConversationActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountItem.key.equals("SETTINGS")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumSettingsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountItem.key.equals("PEOPLE")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (accountItem.key.equals("PROFILE")) {
                            // Checked again because the session may have changed since the row was
                            // built. The profile extras read account.user directly.
                            if (account.isSignedIn()) {
                                // Create intent
                                Intent i = new Intent(appContext, ForumProfileActivity.class);
                                i.putExtra("ARG_MODULE_ID", moduleId);
                                i.putExtra("ARG_USER_NAME", account.user.userName);
                                i.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(i);
                            }
                        } else if (accountItem.key.equals("SIGNIN")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumSignInActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 3);
                        } else if (accountItem.key.equals("SIGNUP")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumSignUpActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 7);
                        } else if (accountItem.key.equals("SIGNOUT")) {
                            // Asks for confirmation before signing out. The "no" button has a null
                            // listener and only dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                // On yes, the local user and the stored credentials
                                                // are cleared on the UI thread before the background
                                                // sign-out starts. The host must be a MainActivity,
                                                // or the cast below throws ClassCastException.
                                                @Override
                                                public final void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                                    // Clear Account Info
                                                    account.user = null;

                                                    // Delete Username
                                                    appContext.credentialStore.setUserName(account, null);

                                                    // Delete Password
                                                    appContext.credentialStore.setPassword(account, null);

                                                    // Only started here, not awaited: onSignedOut on the
                                                    // next line runs right away, before the remote
                                                    // sign-out finishes.
                                                    new SignOutTask().execute();

                                                    ((MainActivity) getActivity()).onSignedOut();
                                                }
                                            }).setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Binds one account row by finding its label, value and icon views by id and copying the
         * AccountItem's fields into them.
         */
        @Override
        public final View a(c item, View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            // Set Values
            AccountItem row = (AccountItem) item;
            // The value text is optional: null shows nothing.
            label.setText(row.label);
            value.setText(row.value);
            icon.setImageResource(row.iconResId);
            // Tints the icon with alpha 200 of 255 over RGB 60, 178, 239, whatever the icon
            // drawable's own colour is.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Header of the account card, inflated from the shared header layout. avatarUrl is filled
         * only when AccountCard builds it for a signed-in user.
         */
        public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // With no view there is nothing to bind, so the call does nothing.
                if (view == null)
                    return;

                // Set header icon
                SimpleDraweeView avatarIcon = (SimpleDraweeView) view
                        .findViewById(R.id.card_header_ico);
                // An empty URL gets the default avatar drawable that matches the theme; otherwise
                // the URL is parsed and loaded. The header may lack the icon view, in which case
                // this is skipped.
                if (avatarIcon != null) {
                    try {
                        // Set Image Url
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // Set Default Image
                            if (appContext.configManager.appConfig.PrimaryBgColor
                                    .equals("DARK")) {
                                com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
                                        .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark))
                                        .a());
                                builder.d = false;
                                avatarIcon.setController(builder.a(avatarIcon.getController()).c());
                            } else {
                                com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
                                        .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light))
                                        .a());
                                builder.d = false;
                                avatarIcon.setController(builder.a(avatarIcon.getController()).c());
                            }
                        } else {
                            com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
                                    .a(ImageRequestBuilder.a(Uri.parse(avatarUrl)).a());
                            builder.d = false;
                            avatarIcon.setController(builder.a(avatarIcon.getController()).c());
                        }
                    } catch (Exception e) {
                        // Any exception while setting up the image is logged, and the title below
                        // is still set.
                        ExceptionLogger.log(e);
                    }
                }

                // Set title header
                TextView titleHeader = (TextView) view
                        .findViewById(R.id.card_header_title);
                if (titleHeader != null) {
                    titleHeader.setText(A);

                    // Only the exact string "DARK" selects the dark title colour; every other
                    // value gets the light one.
                    if (appContext.configManager.appConfig.PrimaryBgColor
                            .equals("DARK")) {
                        titleHeader.setTextColor(appContext.getResources()
                                .getColor(R.color.theme_dark_title));
                    } else {
                        titleHeader.setTextColor(appContext.getResources()
                                .getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        @Override
        public final int d() {
            // Row layout for each list item, chosen by the same theme string as the header
            // colours.
            if (appContext.configManager.appConfig.PrimaryBgColor
                    .equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Runs the remote sign-out for this module in the background. The dialog has already cleared
     * the local user and stored credentials.
     */
    private final class SignOutTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            appContext.forumManager.signOut(moduleId);

            // clear session
            appContext.forumManager.sessionCookies = null;
            appContext.forumManager.sessionToken = null;

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Does nothing beyond the detach check: the sign-out dialog has already updated the
            // session and the host.
            try {
                if (!isAdded()) {
                    return;
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return;
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Builds the forum links card: a people row when the session allows it, then a statistics row
     * that is always added.
     */
    public final class ForumLinksCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        // Declare Navigation Items
        private List<c> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The title is the fixed forum label. avatarUrl is never set by this card, so its
            // header icon is hidden.
            ForumLinksHeader header = new ForumLinksHeader(m());
            header.a(getString(R.string.forum));

            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c> c() {
            items = new ArrayList<c>();

            // && binds tighter than ||, so this requires a config and an unrestricted session, and
            // then either guest member viewing exactly "1" or a signed-in user. Example: with a
            // config, an unrestricted session and guestCanViewMembers "0", a signed-out user gets
            // no people row, while a signed-in user does.
            if (account.config != null && !account.isRestricted()
                    && (account.config.guestCanViewMembers != null
                            && account.config.guestCanViewMembers.equals("1") || account.isSignedIn())) {
                // Users
                ForumLinkItem item_people = new ForumLinkItem(this);
                item_people.label = getString(R.string.people);
                item_people.key = "PEOPLE";
                item_people.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(item_people);
            }

            {
                // Statistics
                ForumLinkItem item_statistics = new ForumLinkItem(this);
                // Added without any condition, so the card has at least this one row even when the
                // config is missing.
                item_statistics.label = getString(R.string.statistics);
                item_statistics.key = "STATISTICS";
                item_statistics.iconResId = R.drawable.ic_view_list_grey600_18dp;
                items.add(item_statistics);
            }

            return items;
        }

        /**
         * One row of the forum links card. Its click handler acts only on the STATISTICS and
         * PEOPLE keys, which are the keys c() creates.
         */
        public final class ForumLinkItem extends a_3 {

            public String label;
            public String value;
            public int iconResId;
            public String key;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                init();
            }

            private void init() {
                a(new d() {

                    @Override
                    public final void a(c item) {
                        ForumLinkItem linkItem = (ForumLinkItem) item;
                        // Either target activity receives only the module id.
                        if (linkItem.key.equals("STATISTICS")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumStatisticsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        } else if (linkItem.key.equals("PEOPLE")) {
                            // Create intent
                            Intent i = new Intent(appContext, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(i);
                        }
                    }
                });
            }
        }

        /**
         * Binds a link row the same way as the account rows, with the same tint. value is never
         * set, so it shows nothing.
         */
        @Override
        public final View a(c item, View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            // Set Values
            ForumLinkItem row = (ForumLinkItem) item;
            label.setText(row.label);
            value.setText(row.value);
            icon.setImageResource(row.iconResId);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Header of the forum links card, using the same layout as the account header.
         */
        public final class ForumLinksHeader extends it.gmariotti.cardslib.library.a.i {

            public String avatarUrl;

            public ForumLinksHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view == null)
                    return;

                // Set header icon
                SimpleDraweeView avatarIcon = (SimpleDraweeView) view
                        .findViewById(R.id.card_header_ico);
                if (avatarIcon != null) {
                    // Hide the icon when there is no image url
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarIcon.setVisibility(View.GONE);
                    } else {
                        try {
                            com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
                                    .a(ImageRequestBuilder.a(Uri.parse(avatarUrl)).a());
                            builder.d = false;
                            avatarIcon.setController(builder.a(avatarIcon.getController()).c());
                        } catch (Exception e) {
                            // Only a failure while loading an image is logged; the title is still
                            // set below.
                            ExceptionLogger.log(e);
                        }
                    }
                }

                // Set title header
                TextView titleHeader = (TextView) view
                        .findViewById(R.id.card_header_title);
                if (titleHeader != null) {
                    titleHeader.setText(A);

                    // The title colour follows the theme with the same "DARK" test as the account
                    // header.
                    if (appContext.configManager.appConfig.PrimaryBgColor
                            .equals("DARK")) {
                        titleHeader.setTextColor(appContext.getResources()
                                .getColor(R.color.theme_dark_title));
                    } else {
                        titleHeader.setTextColor(appContext.getResources()
                                .getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        @Override
        public final int d() {
            // Row layout chosen by theme, the same as for the account card.
            if (appContext.configManager.appConfig.PrimaryBgColor
                    .equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Turns on the fragment's options menu. The application object must be an ApplicationContext,
     * because every later step reads its managers and config.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Get application context
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Inflated without a parent; the fragment framework attaches the returned view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (appContext.configManager.appConfig.PrimaryBgColor
                .equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    /**
     * The order matters: moduleId is needed by getSession, and both cards must be found before the
     * load starts, because onPostExecute uses them. getLong returns 0 when the argument is absent.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get passed in arguments
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Get forum session
        account = appContext.forumManager.getSession(moduleId);

        // Get Layout Items
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load has set a card on them.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Load account
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    /**
     * Runs again after each load, because onPostExecute invalidates the menu. Any exception while
     * configuring the items is logged, and the menu stays as inflated from XML.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is shown only when guests may search or the user is signed in, and only when
            // the host is a MainActivity. Otherwise the item is hidden and the icons are not
            // recoloured.
            if ((account.isGuestSearchAllowed() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) appContext
                            .getSystemService(Context.SEARCH_SERVICE);
                    // Without a search manager, no searchable info is set, but the listeners below
                    // are still attached.
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity()
                                .getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                // Change Icon Color
                int intColor = Color.parseColor(appContext.configManager.appConfig.ActionBarBgColor);
                int contrastColor = ColorHelper.getContrastColor(intColor);
                // A white contrast colour gets white icons. Any other value gets black icons. An
                // unparsable ActionBarBgColor makes parseColor throw; the outer catch logs it and
                // the icons keep their defaults.
                if (contrastColor == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Skipped while a load is still running, so repeated taps do not run overlapping
                // loads.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;

        }
        // Returns the superclass result for every item, refresh included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with request code 111 reloads the account, whatever the resultCode is and
        // whether or not a load is already running.
        if (requestCode == 111) {
            // Reload account
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    /**
     * Sets the progress bar to GONE when its fade-out ends.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
            // Pass
        }

        @Override
        public final void onAnimationStart(Animation animation) {
            // Pass
        }
    }

    /**
     * Returning false leaves text changes to the search view's default handling.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Opens the search activity with the query and module id, then collapses the search item.
     * Returning true marks the submit as handled, so the search view does not also fire its own
     * search intent.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Create intent
        Intent i = new Intent(appContext, ForumSearchActivity.class);
        i.putExtra("ARG_MODULE_ID", moduleId);
        i.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(i);

        // Not null here: the search view only exists after onCreateOptionsMenu has assigned this
        // item.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onClose() {
        return false;
    }

}
