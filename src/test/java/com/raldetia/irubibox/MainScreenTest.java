package com.raldetia.irubibox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldetia.irubibox.Activitys.activity_account_list;
import com.raldetia.irubibox.Activitys.activity_comment;
import com.raldetia.irubibox.Activitys.activity_filters;
import com.raldetia.irubibox.Activitys.activity_login;
import com.raldetia.irubibox.Activitys.activity_off_filtershekan;
import com.raldetia.irubibox.Activitys.activity_search_cast;
import com.raldetia.irubibox.Activitys.activity_search_film;
import com.raldetia.irubibox.Activitys.activity_show_news;
import com.raldetia.irubibox.Activitys.activity_signup;
import com.raldetia.irubibox.Activitys.activity_tikets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.AccountStore;
import app.config.AppConfig;
import irubibox.server.StandInServer;

/** The main screen's drawer, update check and logout, the stored account, and the no-connection screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application context, whose preferences `AccountStore` and the night-mode switch write
     * to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        StartTest.resetSession();
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountStoreKeepsOneAccountUntilDeleted() {
        // With nothing stored, both the username and the token load as empty strings.
        assertArrayEquals(new String[]{"", ""}, AccountStore.loadAccount(context));
        AccountStore.saveAccount(context, "09120000001", "t1");
        AccountStore.saveAccount(context, "09120000002", "t2");
        // A second save replaces the first, so one account is kept.
        assertArrayEquals(new String[]{"09120000002", "t2"}, AccountStore.loadAccount(context));
        // an empty or hyphenated token is kept whole
        AccountStore.saveAccount(context, "09120000003", "");
        AccountStore.saveAccount(context, "09120000003", "t-3");
        assertArrayEquals(new String[]{"09120000003", "t-3"}, AccountStore.loadAccount(context));
        // Deleting brings back the empty pair.
        AccountStore.deleteAccount(context);
        assertArrayEquals(new String[]{"", ""}, AccountStore.loadAccount(context));
    }

    @Test
    public void emptyLoginReplyOpensNoConnectionScreenWithHelpItems() throws Exception {
        // An empty body from the login route sends the splash screen to the no-connection screen.
        server.route("users", "login", call -> "");
        Intent intent = StartTest.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(activity_off_filtershekan.class.getName(), intent.getComponent().getClassName());
        activity_off_filtershekan off = Robolectric.buildActivity(activity_off_filtershekan.class, intent).setup().get();
        RecyclerView list = off.findViewById(R.id.Recycler_ActOff);
        // The expected row count and first row come straight from the server's "help" data.
        int count = server.data.getJSONArray("help").length();
        JSONObject first = server.data.getJSONArray("help").getJSONObject(0);
        TestUtil.idleUntil(() -> {
            // Frames run on every poll so the rows get laid out; the child count check ensures row
            // 0 has a holder before it is read.
            TestUtil.runFrames(off, 100);
            return list.getAdapter().getItemCount() == count && list.getChildCount() > 0;
        }, 15_000);

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first.getString("title"), ((TextView) row.findViewById(R.id.TxtTitle_ItemSeryalHome)).getText().toString());
        row.findViewById(R.id.RelMain_ItemSeryalHome).performClick();
        Intent news = shadowOf(off).getNextStartedActivity();
        assertEquals(activity_show_news.class.getName(), news.getComponent().getClassName());
        // The news screen receives "Learn" as its `Refrens` extra and the help item's description
        // as `des`.
        assertEquals("Learn", news.getStringExtra("Refrens"));
        assertEquals(first.getString("description"), news.getStringExtra("des"));

        // pull to refresh clears the grid and loads it once more
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(off.findViewById(R.id.Swipe_ActOff))).onRefresh();
        // The grid empties at once; the reload refills it to the same count.
        assertEquals(0, list.getAdapter().getItemCount());
        TestUtil.idleUntil(() -> list.getAdapter().getItemCount() == count, 15_000);
    }

    @Test
    public void failedLoginFetchesSettingsThenReloadPanelLogsInAgain() {
        AtomicInteger logins = new AtomicInteger();
        // Every login call is counted and answered with a 500 and an empty body.
        server.route("users", "login", call -> {
            logins.incrementAndGet();
            return new StandInServer.Reply(500, "text/plain", new byte[0]);
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View panel = splash.findViewById(R.id.LinDisconnect_ActSplash);
        // the error waits 2 s, asks for the settings (unreachable here), then shows the reload panel
        TestUtil.idleUntil(() -> {
            // Each poll moves the looper clock 100 ms, which carries it past the 2 s wait to the
            // settings request and the panel.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return panel.getVisibility() == View.VISIBLE;
        }, 15_000);
        // A single login was made before the panel appeared.
        assertEquals(1, logins.get());
        splash.findViewById(R.id.LinRload_ActSplash).performClick();
        // The reload tap hides the panel at once, then a second login call follows.
        assertEquals(View.GONE, panel.getVisibility());
        TestUtil.idleUntil(() -> logins.get() == 2, 10_000);
    }

    @Test
    public void signedOutDrawerOpensScreensAndAsksLoginForAccountRows() {
        activity_main main = StartTest.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelRegister).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        // Each pair is a drawer row id and the screen it opens while signed out.
        // `getNextStartedActivity` removes the intent it returns, so each row's check sees only
        // its own start.
        Object[][] rows = {{R.id.DrMenu_RelRegister, activity_signup.class}, {R.id.DrMenu_RelLogin, activity_login.class},
                {R.id.DrMenu_RelBuyAcc, activity_account_list.class}, {R.id.DrMenu_RelSearchPro, activity_filters.class},
                {R.id.DrMenu_RelSearchNormal, activity_search_film.class}, {R.id.DrMenu_RelSearchCast, activity_search_cast.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // the movie and series rows show their tab on the bottom bar too, so Home then shows Home
        String[][] tabs = {{"2", String.valueOf(R.id.DrMenu_RelMovie)}, {"3", String.valueOf(R.id.DrMenu_RelSerie)}};
        for (String[] tab : tabs) {
            main.findViewById(Integer.parseInt(tab[1])).performClick();
            // Idling runs the pending fragment transaction before visibility is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tab[0]).isVisible());
            nav.setSelectedItemId(R.id.frag1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
        }
        // The fifth bottom item starts `ListActivity` instead of showing a tab.
        nav.setSelectedItemId(R.id.frag5);
        assertEquals(ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // each account row (and the favourites tab) shows the login popup with its own message
        Set<String> messages = new HashSet<>();
        // Each popup's message goes into a set, so a size of 4 shows that the four messages
        // differ.
        for (int id : new int[]{R.id.DrMenu_RelMyComment, R.id.DrMenu_RelSupport, R.id.DrMenu_RelChangeMovieTitle, R.id.frag4}) {
            // Captured first, so `popupAfter` waits for a popup this action opened.
            PopupWindow before = latestPopup();
            if (id == R.id.frag4) {
                nav.setSelectedItemId(id);
            } else {
                main.findViewById(id).performClick();
            }
            // Signed out, none of these rows starts a screen.
            assertNull(shadowOf(main).getNextStartedActivity());
            messages.add(popupText(popupAfter(before, R.id.PopupBuyAcc_TxtMsg), R.id.PopupBuyAcc_TxtMsg));
        }
        assertEquals(4, messages.size());
        // The OK button of the last popup (from the favourites tab) opens login with "MainAct" as
        // the `refrens` extra.
        latestPopup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_login.class.getName(), login.getComponent().getClassName());
        assertEquals("MainAct", login.getStringExtra("refrens"));
    }

    @Test
    public void signedInRowsOpenScreensAndLogoutForgetsTheAccount() throws Exception {
        // A stored signed-in account makes the main screen start signed in.
        StartTest.storeSignedInAccount(server);
        activity_main main = StartTest.startMain();
        main.findViewById(R.id.DrMenu_RelMyComment).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_comment.class.getName(), comments.getComponent().getClassName());
        assertEquals("my_comments", comments.getStringExtra("action"));
        main.findViewById(R.id.DrMenu_RelSupport).performClick();
        assertEquals(activity_tikets.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logging out empties the stored account and swaps the drawer's login and logout rows
        // back.
        main.findViewById(R.id.DrMenu_RelExitAcc).performClick();
        assertArrayEquals(new String[]{"", ""}, AccountStore.loadAccount(context));
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        PopupWindow before = latestPopup();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.frag4);
        // Once signed out, the favourites tab asks for login again.
        assertNotNull(popupAfter(before, R.id.PopupBuyAcc_TxtMsg));
    }

    @Test
    public void recreatedMainKeepsOneHomeFragmentAndHidesItForMovies() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // `recreate()` destroys and rebuilds the activity, the case where fragments are restored
        // as well as added anew.
        activity_main main = Robolectric.buildActivity(activity_main.class, StartTest.nextStarted(splash)).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment is tagged "1" after the rebuild.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> "1".equals(f.getTag())).count());
        main.findViewById(R.id.DrMenu_RelMovie).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening movies from the drawer hides the home fragment.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
    }

    @Test
    public void updateCheckShowsServerMessageOnlyForANewerVersion() {
        activity_main main = StartTest.startMain();
        // A server version one above the app's `versionCode` makes the update check show the
        // server's message in a WebView popup.
        server.core.version = AppConfig.versionCode + 1;
        PopupWindow before = latestPopup();
        main.findViewById(R.id.DrMenu_UpdateApp).performClick();
        // The WebView popup is kept so the next wait needs a newer popup.
        PopupWindow web = popupAfter(before, R.id.PopupShowMsgVW_WV);

        // An equal version counts as no update and shows the `NoUpdate` title.
        server.core.version = AppConfig.versionCode;
        main.findViewById(R.id.DrMenu_UpdateApp).performClick();
        assertEquals(context.getString(R.string.NoUpdate), popupText(popupAfter(web, R.id.PopupShowMsg_TxtTitle), R.id.PopupShowMsg_TxtTitle));
    }

    @Test
    public void backLeavesOnSecondPressAndNightModeRestartsThroughSplash() throws Exception {
        activity_main main = StartTest.startMain();
        main.onBackPressed();
        // The first back press only shows a toast; the second finishes the activity.
        assertFalse(main.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main.findViewById(R.id.DrMenu_RelNightMood).performClick();
        // The switch stores "1" under "nightmode" and restarts through the splash screen.
        assertEquals("1", context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).getString("nightmode", ""));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // AppCompat recreates every screen it still knows (those of earlier tests too) on a mode change
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The set is cleared before each mode change and again at the end.
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The splash screen applies the stored mode as AppCompat's default.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        activity_main night = Robolectric.buildActivity(activity_main.class, StartTest.nextStarted(splash)).setup().get();
        // The night background's summed RGB is lower than the day one's.
        assertTrue(brightness(night) < brightness(main));

        // switching it off again restores the day colours
        ((java.util.Collection<?>) delegates.get(null)).clear();
        night.findViewById(R.id.DrMenu_RelNightMood).performClick();
        assertEquals("0", context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).getString("nightmode", ""));
        splash = Robolectric.buildActivity(SplashActivity.class, StartTest.nextStarted(night)).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        activity_main day = Robolectric.buildActivity(activity_main.class, StartTest.nextStarted(splash)).setup().get();
        // Turning night mode off gives exactly the first screen's colour sum.
        assertEquals(brightness(main), brightness(day));
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    /** The summed RGB of the screen's background colour. */
    private static int brightness(activity_main main) {
        // The drawer layout's background must be a `ColorDrawable`, or the cast fails. Pure white
        // would sum to 255 + 255 + 255 = 765.
        int color = ((ColorDrawable) main.findViewById(R.id.drawer_layout).getBackground()).getColor();
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void titleLanguageIsKeptByServerAndAppliedAfterRestart() throws Exception {
        StartTest.storeSignedInAccount(server);
        activity_main main = StartTest.startMain();
        main.findViewById(R.id.DrMenu_RelChangeMovieTitle).performClick();
        // Changing the title language restarts through the splash screen after the server has
        // stored "EN" for the account.
        Intent restart = StartTest.nextStarted(main);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("EN", server.accounts.find(StartTest.USER).getString("langueg_title_movies"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        activity_main again = Robolectric.buildActivity(activity_main.class, StartTest.nextStarted(splash)).setup().get();
        // After the restart the drawer row's text is string `Txt31`.
        assertEquals(context.getString(R.string.Txt31), StartTest.text(again, R.id.DrMenu_TxtChangeMovieTitle));
    }

    private static PopupWindow latestPopup() {
        // The most recent popup window shown in the application, or null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a popup newer than before that holds the view id. */
    private static PopupWindow popupAfter(PopupWindow before, int id) {
        TestUtil.idleUntil(() -> {
            PopupWindow popup = latestPopup();
            // Identity, not equality, against the popup captured before the action; `before` may
            // be null when no popup has been shown yet.
            return popup != null && popup != before && popup.getContentView().findViewById(id) != null;
        }, 10_000);
        // The latest popup is read again after the wait, and it is the one returned.
        return latestPopup();
    }

    private static String popupText(PopupWindow popup, int id) {
        // The view under `id` must be a `TextView`.
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }
}
