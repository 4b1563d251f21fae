package com.raldetia.irubibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.raldetia.irubibox.Activitys.activity_detials_video;
import com.raldetia.irubibox.Activitys.activity_filters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.models.MovieItem;
import app.media.ui.CinemaFragment;
import app.media.ui.SeriesFragment;
import irubibox.server.CatalogApi;
import irubibox.server.StandInServer;

/** The main screen's home, movies, series and favourites tabs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * The account the favourites tests sign in as and store favourites under on the server.
     */
    private static final String USER = "09120000001";
    private StandInServer server;
    private activity_main main;

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Drops any username and token saved by an earlier test; `commit` writes at once, so the
        // activity built later cannot read a stale account.
        context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit().remove("username").remove("t").commit();
        // `AppConfig` statics outlive a single test, so each one the screen reads is put back to a
        // signed-out, empty state.
        AppConfig.userName = "";
        AppConfig.authToken = "";
        AppConfig.loginState = "F";
        AppConfig.languageTitle = "";
        AppConfig.messageHtml = "";
        AppConfig.shareText = "";
        AppConfig.telegramUrl = "";
        AppConfig.instaUrl = "";
        AppConfig.favoritesDirty = false;
        AppConfig.favoritesVisible = false;
        AppConfig.vpnCheckEnabled = false;
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next test's `startServer` begins with fresh server data.
        server.stop();
    }

    /** Signs the test account in as the splash leaves it after a good login. */
    private void signIn() throws Exception {
        // The server's account record gets the same token the app holds, so the server accepts
        // this user's favourites requests.
        server.accounts.find(USER).put("token", "tok1");
        AppConfig.userName = USER;
        AppConfig.authToken = "tok1";
        AppConfig.loginState = "T";
    }

    private void start() {
        // `setup()` runs create, start and resume, after which the tests reach the bottom bar
        // through the static `activity_main.bottomNav`.
        main = Robolectric.buildActivity(activity_main.class).setup().get();
    }

    /** Runs the main looper, moving its clock on (frames, the load-more delay), until cond holds. */
    private static void waitFor(BooleanSupplier cond) {
        // The deadline is wall-clock time, checked before each step, so a condition that never
        // holds fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            // Each step runs everything due in the next 50 ms of looper time. The short real sleep
            // gives the server's reply threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until cond holds and keeps holding for 4 s of looper time (the load-more delay is 2 s). */
    private static void waitStable(BooleanSupplier cond) {
        // `held` counts consecutive 50 ms steps in which `cond` held and drops to 0 whenever it
        // fails. Eighty such steps make 4 s. If a late load-more adds a loading row at step 30,
        // `held` resets and `waitFor` waits for the condition to return.
        for (int held = 0; held < 80; held = cond.getAsBoolean() ? held + 1 : 0) {
            waitFor(cond);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The list's last row is a card, not the loading row. */
    private static boolean lastIsCard(RecyclerView list) {
        // View type 1 is a card, and anything else at the end is the loading row. The count check
        // keeps `getItemViewType` from being asked about an empty list.
        return count(list) > 0 && list.getAdapter().getItemViewType(count(list) - 1) == 1;
    }

    private View tab(String tag) {
        // Tags "1" to "4" belong to the fragments behind `frag1` to `frag4`. This returns null
        // until a fragment is added, which is what the tab waits poll on.
        androidx.fragment.app.Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    private static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so polls can begin before the first reply.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row that isn't laid out has no holder; this fails with the position named instead of a
        // null pointer.
        assertNotNull("row " + position + " laid out", holder);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The title of the list's card at this position, from the adapter's items. */
    @SuppressWarnings("unchecked")
    private static String cardTitle(RecyclerView list, int position) {
        try {
            // Requires the adapter class to declare a field named `items` holding `MovieItem`s. A
            // position past its end throws rather than returning null.
            java.lang.reflect.Field items = list.getAdapter().getClass().getDeclaredField("items");
            items.setAccessible(true);
            return ((List<MovieItem>) items.get(list.getAdapter())).get(position).getTitle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The views the activity's popups put on screen. */
    private List<View> popups() {
        // Lists every view added through the activity's window manager, including popups since
        // hidden; `popupWith` keeps only shown ones.
        return ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
    }

    private View popupWith(int id) {
        for (View view : popups()) {
            // A dismissed popup with the same id is skipped, so an older popup is never returned
            // for a newer one.
            if (view.findViewById(id) != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // Calls the private `OnRefreshListener` directly, as the end of a pull gesture does,
        // without simulating touch.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Picks the dropdown entry with this label, as a tap on it does. */
    private static void choose(android.widget.PopupWindow popup, String label) {
        // Each option view is built through the adapter and must be a `TextView` for its label to
        // be compared.
        ListView options = (ListView) popup.getContentView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View option = options.getAdapter().getView(i, null, options);
            if (((TextView) option).getText().toString().equals(label)) {
                // Fires the list's item-click listener with position and id both set to `i`.
                options.performItemClick(option, i, i);
                return;
            }
        }
        fail("no dropdown entry " + label);
    }

    @Test
    public void homeTabFillsFromTheServerAndOpensItsScreens() {
        // Set before `start()` so the home tab shows it. The `<b>` tags are dropped in the shown
        // text, "Welcome back".
        AppConfig.messageHtml = "<b>Welcome</b> back";
        start();
        View home = tab("1");
        RecyclerView newMovies = list(home, R.id.Recycler_NewMovie_Frg3);
        // Waits for both lists so that every section filled from the same reply is in place before
        // the asserts.
        waitFor(() -> count(newMovies) > 0 && count(list(home, R.id.RecyclerCountry_Vitrin)) > 0);

        assertEquals(View.VISIBLE, home.findViewById(R.id.LinMsg_Frg3).getVisibility());
        assertEquals("Welcome back", text(home, R.id.TxtMsg_Frg3));
        assertEquals(View.VISIBLE, home.findViewById(R.id.RelMain_AdsFrg3).getVisibility());
        assertEquals("Three months for the price of two.", text(home, R.id.Txt_AdsFrg3));
        // The title joins string `Txt305` and the year 2016, the same year that the "new movies"
        // link below passes as both bounds.
        assertEquals(main.getString(R.string.Txt305) + " 2016", text(home, R.id.TxtTitleNewMovie_Vitrin));
        assertEquals(5, count(newMovies));
        assertEquals("The Salesman", cardTitle(newMovies, 0));
        assertEquals(3, count(list(home, R.id.Recycler_NewSerie_Frg3)));
        RecyclerView updated = list(home, R.id.Recycler_UpdatedSerie_Frg3);
        assertEquals("Shahrzad", cardTitle(updated, 0));
        assertEquals(5, count(list(home, R.id.RecyclerCast_Frg3)));
        assertEquals(4, count(list(home, R.id.RecyclerGenre_Vitrin)));
        assertEquals(3, count(list(home, R.id.RecyclerCountry_Vitrin)));
        // the drawer's social icons and the share text come from the same reply
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_ImgTelegram).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_ImgInsta).getVisibility());
        assertTrue(AppConfig.shareText.contains("https://example.com/app"));

        home.findViewById(R.id.RelMovieNew_Vit).performClick();
        Intent filters = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_filters.class.getName(), filters.getComponent().getClassName());
        // `year` and `yearto` are both "2016", so the filters screen covers that single year.
        assertEquals("movie", filters.getStringExtra("type"));
        assertEquals("2016", filters.getStringExtra("year"));
        assertEquals("2016", filters.getStringExtra("yearto"));
        assertEquals("NewMovie", filters.getStringExtra("sort"));

        // the genre grid's series tab, then a tile: the filters screen for that genre's series
        home.findViewById(R.id.RelGenreSerie_Vit).performClick();
        // Switching the grid to series rebinds its rows, so the test waits for tile 1 to be laid
        // out before tapping it.
        waitFor(() -> list(home, R.id.RecyclerGenre_Vitrin).findViewHolderForAdapterPosition(1) != null);
        row(list(home, R.id.RecyclerGenre_Vitrin), 1).findViewById(R.id.RelMain_ItemGenre).performClick();
        Intent genre = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_filters.class.getName(), genre.getComponent().getClassName());
        // The second series tile carries genre id "2".
        assertEquals("2", genre.getStringExtra("genre"));
        assertEquals("serie", genre.getStringExtra("type"));

        // a card opens the details screen
        row(newMovies, 0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_detials_video.class.getName(), details.getComponent().getClassName());
        // "105" is the id of the first new-movie card, "The Salesman".
        assertEquals("105", details.getStringExtra("videoid"));

        // "all series" moves the bottom bar to the series tab
        home.findViewById(R.id.RelAllSerie_Vit).performClick();
        // The link works only by changing the bottom bar's selection, which is read from the
        // static `bottomNav`.
        assertEquals(R.id.frag3, activity_main.bottomNav.getSelectedItemId());
    }

    @Test
    public void moviesTabPagesToTheEndRefreshesAndFilters() throws Exception {
        start();
        activity_main.bottomNav.setSelectedItemId(R.id.frag2);
        waitFor(() -> tab("2") != null);
        RecyclerView movies = list(tab("2"), R.id.Recycler_FrCinema);
        // page 1 holds 4 of the 5 movies; load-more brings the fifth and leaves no loading row
        waitStable(() -> count(movies) == CatalogApi.PAGE_SIZE + 1 && lastIsCard(movies));
        assertEquals("The Salesman", cardTitle(movies, 0));

        refresh(tab("2").findViewById(R.id.Swipe_FrCinema));
        // A refresh empties the list synchronously, before any reply arrives.
        assertEquals(0, count(movies));
        waitStable(() -> count(movies) == 5 && lastIsCard(movies));

        tab("2").findViewById(R.id.RelFilter_FrCinema).performClick();
        // The filter button only reveals the options panel; the genre and sort rows inside it open
        // the dropdowns.
        assertEquals(View.VISIBLE, tab("2").findViewById(R.id.RelFilterOption_FrCinema).getVisibility());
        tab("2").findViewById(R.id.RelFilterGenre_FrCinema).performClick();
        choose(CinemaFragment.genrePopup, "Animation");
        // Of the five movies only "Inside Out" is in the "Animation" genre.
        waitFor(() -> count(movies) == 1);
        assertEquals("Inside Out", cardTitle(movies, 0));
        assertEquals("Animation", text(tab("2"), R.id.TxtTitleGenre_FrCinema));

        tab("2").findViewById(R.id.RelFilterGenre_FrCinema).performClick();
        // The entry that lifts the genre filter, bringing back all five cards.
        choose(CinemaFragment.genrePopup, "تمامی ژانر ها");
        waitStable(() -> count(movies) == 5 && lastIsCard(movies));
        tab("2").findViewById(R.id.RelFilterSort_FrCinema).performClick();
        // This sort puts "A Separation" first, where the default order put "The Salesman".
        choose(CinemaFragment.sortPopup, "امتیاز imdb");
        waitStable(() -> count(movies) == 5 && lastIsCard(movies));
        assertEquals("A Separation", cardTitle(movies, 0));
    }

    @Test
    public void moviesTabDropsTheLoadingRowAndAsksForTheSamePageAfterAFailedLoadMore() {
        start();
        activity_main.bottomNav.setSelectedItemId(R.id.frag2);
        waitFor(() -> tab("2") != null);
        RecyclerView movies = list(tab("2"), R.id.Recycler_FrCinema);
        // The loading row is showing, so a load-more is pending. The media URL is switched before
        // its request leaves, so that request hits an unknown route and fails.
        waitFor(() -> count(movies) == CatalogApi.PAGE_SIZE + 1 && !lastIsCard(movies));
        String media = activity_main.mediaUrl;
        activity_main.mediaUrl = server.base() + "/app/missing?";
        // After the failure the loading row is gone and only the first page's cards remain.
        waitStable(() -> count(movies) == CatalogApi.PAGE_SIZE && lastIsCard(movies));
        // a malformed page also leaves no loading row
        server.route("missing", "movie_list", call -> "oops");
        // The scroll asks for the same page again and the loading row appears at once; the
        // malformed "oops" reply then removes it.
        movies.scrollBy(0, 100);
        assertFalse(lastIsCard(movies));
        waitStable(() -> count(movies) == CatalogApi.PAGE_SIZE && lastIsCard(movies));
        activity_main.mediaUrl = media;
        // With the real URL back, the scroll asks for the missing page once more and the fifth
        // card arrives.
        movies.scrollBy(0, -100);
        waitStable(() -> count(movies) == CatalogApi.PAGE_SIZE + 1 && lastIsCard(movies));
    }

    @Test
    public void seriesTabListsSeriesWithItsOwnFilters() {
        start();
        activity_main.bottomNav.setSelectedItemId(R.id.frag2);
        waitFor(() -> tab("2") != null);
        RecyclerView movies = list(tab("2"), R.id.Recycler_FrCinema);
        // The movies tab is loaded first so the test can show later that the series tab's sort
        // leaves it untouched.
        waitStable(() -> count(movies) == 5 && lastIsCard(movies));
        activity_main.bottomNav.setSelectedItemId(R.id.frag3);
        waitFor(() -> tab("3") != null);
        // The series fragment uses the same layout ids as the movies fragment and is reached under
        // tag "3".
        RecyclerView series = list(tab("3"), R.id.Recycler_FrCinema);
        waitStable(() -> count(series) == 3 && lastIsCard(series));
        assertEquals("Shahrzad", cardTitle(series, 0));

        tab("3").findViewById(R.id.RelFilterSort_FrCinema).performClick();
        choose(SeriesFragment.sortPopup, "امتیاز imdb");
        // `waitFor` is used here, not a count check alone, because the count stays at 3; only the
        // first title shows that the new sort applied.
        waitFor(() -> count(series) == 3 && "Band of Brothers".equals(cardTitle(series, 0)));
        assertEquals(5, count(movies));   // the movies tab keeps its own list and filters
        assertEquals("The Salesman", cardTitle(movies, 0));

        row(series, 0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_detials_video.class.getName(), details.getComponent().getClassName());
        assertEquals("202", details.getStringExtra("videoid"));
    }

    @Test
    public void favouritesTabListsTheAccountsFavouritesAndItsEmptyMessages() throws Exception {
        signIn();
        // These three ids give two favourite movies and one favourite series.
        server.catalog.favorites(USER).add("101");
        server.catalog.favorites(USER).add("201");
        server.catalog.favorites(USER).add("103");
        start();
        activity_main.bottomNav.setSelectedItemId(R.id.frag4);
        // A signed-in user keeps the favourites selection, unlike the signed-out case at the end
        // of this file.
        assertEquals(R.id.frag4, activity_main.bottomNav.getSelectedItemId());
        waitFor(() -> tab("4") != null);
        View fav = tab("4");
        RecyclerView movies = list(fav, R.id.RecyclerCinema_Frg5);
        RecyclerView series = list(fav, R.id.RecyclerSeryal_Frg5);
        waitFor(() -> count(movies) == 2 && count(series) == 1);
        // With both lists filled, neither empty message is shown.
        assertEquals(View.GONE, fav.findViewById(R.id.TxtMsg1_Fr5).getVisibility());
        assertEquals(View.GONE, fav.findViewById(R.id.TxtMsg2_Fr5).getVisibility());
        assertEquals("Inside Out", cardTitle(movies, 0));

        // The series sub-tab shows the second swipe layout and hides the first.
        fav.findViewById(R.id.TabFaraB_Frg5).performClick();
        assertEquals(View.VISIBLE, fav.findViewById(R.id.Swipe2_Fr5).getVisibility());
        assertEquals(View.GONE, fav.findViewById(R.id.Swipe1_Fr5).getVisibility());
        assertEquals("Shahrzad", cardTitle(series, 0));

        // no series left: a refresh shows the series list's empty message, on the series tab only
        server.catalog.favorites(USER).remove("201");
        // Refreshing the series side reloads both lists. The test waits on the movie count, then
        // checks that the series list is empty.
        refresh(fav.findViewById(R.id.Swipe2_Fr5));
        waitFor(() -> count(movies) == 2);
        assertEquals(0, count(series));
        // `isShown` also checks the parents, so each empty message counts only while its own
        // sub-tab is visible.
        assertFalse(fav.findViewById(R.id.TxtMsg1_Fr5).isShown());
        assertTrue(fav.findViewById(R.id.TxtMsg2_Fr5).isShown());
        fav.findViewById(R.id.TabB_Frg5).performClick();
        assertTrue(movies.isShown());
        assertFalse(fav.findViewById(R.id.TxtMsg1_Fr5).isShown());
        assertFalse(fav.findViewById(R.id.TxtMsg2_Fr5).isShown());
    }

    @Test
    public void favouritesTabReloadsAfterAFavouriteChangeAndRetriesAfterAnError() throws Exception {
        signIn();
        server.catalog.favorites(USER).add("101");
        start();
        activity_main.bottomNav.setSelectedItemId(R.id.frag4);
        waitFor(() -> tab("4") != null && count(list(tab("4"), R.id.RecyclerCinema_Frg5)) == 1);
        RecyclerView movies = list(tab("4"), R.id.RecyclerCinema_Frg5);

        // a new favourite kept while the tab is hidden shows when the tab is opened again
        activity_main.bottomNav.setSelectedItemId(R.id.frag1);
        server.catalog.favorites(USER).add("102");
        // Raising the dirty flag makes the tab reload when it is shown again. The flag is cleared
        // once that reload is done.
        AppConfig.favoritesDirty = true;
        activity_main.bottomNav.setSelectedItemId(R.id.frag4);
        waitFor(() -> count(movies) == 2);
        assertFalse(AppConfig.favoritesDirty);
        // The favourite just added is listed first.
        assertEquals("Cast Away", cardTitle(movies, 0));

        // a card opens the details screen; removing the favourite there and going back reloads the tab
        waitFor(() -> movies.findViewHolderForAdapterPosition(0) != null);
        row(movies, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("102", open.getStringExtra("videoid"));
        activity_detials_video details = Robolectric.buildActivity(activity_detials_video.class, open).setup().get();
        // Waits until the details reply has set the favourite label, so the tap below removes a
        // favourite the screen knows about.
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.TxtAddFave_ADV).equals(main.getString(R.string.Msg10)));
        details.findViewById(R.id.RelAddFave_ADV).performClick();
        // The details screen raises the dirty flag when the favourite is removed; the server no
        // longer holds "102".
        waitFor(() -> AppConfig.favoritesDirty);
        assertFalse(server.catalog.favorites(USER).contains("102"));
        details.onBackPressed();
        // Going back brings the main screen forward, and the dirty flag makes the tab reload to
        // one card.
        waitFor(() -> count(movies) == 1);
        assertEquals("A Separation", cardTitle(movies, 0));

        // a failed request offers a retry, which reloads the list
        String favs = activity_main.siteUrl;
        // Points the favourites request at an unknown route so the refresh fails.
        activity_main.siteUrl = server.base() + "/app/missing?";
        refresh(tab("4").findViewById(R.id.Swipe1_Fr5));
        waitFor(() -> popupWith(R.id.PopupShowDisConnect_BtnOk) != null);
        // The failed load leaves the list empty while the disconnect popup waits.
        assertEquals(0, count(movies));
        // Restored before the retry tap, so the retry reaches the real route.
        activity_main.siteUrl = favs;
        popupWith(R.id.PopupShowDisConnect_BtnOk).findViewById(R.id.PopupShowDisConnect_BtnOk).performClick();
        waitFor(() -> count(movies) == 1);
    }

    @Test
    public void favouritesTabAsksASignedOutUserToSignIn() {
        start();
        activity_main.bottomNav.setSelectedItemId(R.id.frag4);
        // Signed out (from `setUp`), the selection is refused and the bar stays on home.
        assertEquals(R.id.frag1, activity_main.bottomNav.getSelectedItemId());
        View popup = popupWith(R.id.PopupBuyAcc_TxtMsg);
        assertNotNull("login popup shown", popup);
        // Checks the message text, not only that a popup appeared.
        assertTrue(text(popup, R.id.PopupBuyAcc_TxtMsg).contains("نشان شده"));
        // The favourites fragment is never added while signed out.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("4"));
    }
}
