/*
 * Drives title search, cast search, a cast's page, the cast list, the filter screen and the home
 * tiles that open it, against a fresh server per test with the session reset, AppConfig.body
 * emptied and the VPN check off. waitFor advances the main looper clock 200 ms per step so that
 * delayed loads run. waitForRows keeps scrolling a grid and compares the bound text of every
 * adapter position with the expected titles, marking non-item rows as "loading". A missing page,
 * an extra page or a leftover loading row therefore fails. Some tests replace a server route to
 * serve set pages or failures, and pick and openTile drive the dropdowns and the home tiles.
 */
package com.raldetia.irubibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.irubibox.Activitys.activity_casts;
import com.raldetia.irubibox.Activitys.activity_casts_list;
import com.raldetia.irubibox.Activitys.activity_detials_video;
import com.raldetia.irubibox.Activitys.activity_filters;
import com.raldetia.irubibox.Activitys.activity_search_cast;
import com.raldetia.irubibox.Activitys.activity_search_film;
import com.raldetia.irubibox.Activitys.activity_show_img;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.config.AppConfig;
import irubibox.server.StandInServer;

/** Title search, cast search, a cast's page, the cast list, the advanced filters and the home tiles that open them. */
@RunWith(RobolectricTestRunner.class)
public class SearchCastsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        StartTest.resetSession();
        // Both values are set before the server starts, so every screen built in the test sees
        // them.
        AppConfig.body = "";
        AppConfig.vpnCheckEnabled = false;
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the looper with the clock moving (load-more waits 2 s) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each check first moves the clock 200 ms and then tests the condition. TestUtil.idleUntil
        // repeats this until the condition holds or the 20_000 limit runs out. A timeout surfaces
        // as an AssertionError, which waitForRows catches.
        TestUtil.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        }, 20_000);
    }

    /**
     * Scrolls the grid to its end (the next page loads near the end) until it shows these titles
     * in this order, then 3 s more, so a further page or a loading row left behind shows.
     */
    private static void waitForRows(RecyclerView grid, int textId, String... expected) {
        List<String> want = Arrays.asList(expected);
        BooleanSupplier scrolled = () -> {
            // Scrolling 10_000 px on every check keeps the grid's end on screen, so the next page
            // can be asked for.
            grid.scrollBy(0, 10_000);
            return rows(grid, textId).equals(want);
        };
        try {
            waitFor(scrolled);
        } catch (AssertionError e) {
            assertEquals(want, rows(grid, textId));
        }
        // The condition is ORed with true, so each call ends after one 200 ms step while still
        // scrolling. Fifteen calls give 15 × 200 = 3000 ms, the 3 s in which a further page or a
        // stale loading row would appear.
        for (int i = 0; i < 15; i++) {
            waitFor(() -> scrolled.getAsBoolean() || true);
        }
        assertEquals(want, rows(grid, textId));
    }

    /** The text of each row of the grid's adapter ("loading" for a loading row). */
    private static List<String> rows(RecyclerView grid, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // row is called twice per position, and each call binds a fresh holder; only the first
            // result is checked for null.
            out.add(row(grid, i) == null ? "loading" : ((TextView) row(grid, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Row i as the adapter binds it; null for a loading row. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView grid, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        // Only view type 1 is an item row, so anything else is reported as loading.
        if (adapter.getItemViewType(i) != 1) {
            return null;
        }
        // A detached holder is created and bound for the position, so rows that are off screen or
        // not yet laid out can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 1);
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void titleSearchByButtonAndKeyboardShowsPagedResultsOrNotFoundAndOpensDetails() {
        activity_search_film search = Robolectric.buildActivity(activity_search_film.class).setup().get();
        EditText field = search.findViewById(R.id.EditTxtSearch_ActSearchFilm);
        RecyclerView grid = search.findViewById(R.id.Recycler_ActSerachFilm);
        // Searching with an empty field only shows a toast and sends no request.
        search.findViewById(R.id.LinBtnSearch_ActSearchFilm).performClick();
        assertEquals("لطفا متنی جهت جستجو وارد نمایید", ShadowToast.getTextOfLatestToast());

        // "a" matches six titles: a page of four, a page of two, then an empty page
        field.setText("a");
        search.findViewById(R.id.LinBtnSearch_ActSearchFilm).performClick();
        // Six titles arrive as a page of four and a page of two. The empty third page must end
        // paging with no loading row.
        waitForRows(grid, R.id.TxtTitle_ItemSeryalHome,
                "A Separation", "Cast Away", "The Salesman", "Shahrzad", "Band of Brothers", "Call My Agent");
        // After a successful search the not-found text and the load-more bar are hidden, and the
        // toolbar echoes the query.
        assertEquals(View.GONE, search.findViewById(R.id.TxtNotFound_ActSearch).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.RelLoadingMore_ASF).getVisibility());
        assertEquals("a", text(search.findViewById(R.id.TxtTitleToolbar_ActSerachFilm)));

        // Row 4 is bound from the second page, and its click opens details with that title's
        // videoid "202".
        row(grid, 4).findViewById(R.id.RelMain_ItemSeryalHome).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(activity_detials_video.class.getName(), details.getComponent().getClassName());
        assertEquals("202", details.getStringExtra("videoid"));

        // the keyboard's search key: no match shows the not-found text
        field.setText("no such film");
        // The keyboard's search action runs the same search as the button. With no match, the
        // not-found text shows and the adapter holds no rows.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.TxtNotFound_ActSearch).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void castSearchShowsMatchingPeopleAndOpensTheCastPage() {
        activity_search_cast search = Robolectric.buildActivity(activity_search_cast.class).setup().get();
        EditText field = search.findViewById(R.id.EditTxtSearch_ActSerachCast);
        RecyclerView grid = search.findViewById(R.id.Recycler_ActSerachCast);
        // An empty name sent with the keyboard action only shows a toast.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("لطفا نام بازیگر را جهت جستجو وارد نمایید", ShadowToast.getTextOfLatestToast());

        field.setText("ha");
        search.findViewById(R.id.LinBtnSearch_ActSerachCast).performClick();
        waitForRows(grid, R.id.TxtTitle_ItemCasts, "Leila Hatami", "Asghar Farhadi", "Tom Hanks");

        // The cast page gets the person's id, name, a Cast_type of "cast", and a pic_url built
        // from the server base and the picture path.
        row(grid, 2).findViewById(R.id.RelMain_ItemCasts).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(activity_casts.class.getName(), page.getComponent().getClassName());
        assertEquals("3", page.getStringExtra("id"));
        assertEquals("Tom Hanks", page.getStringExtra("title"));
        assertEquals("cast", page.getStringExtra("Cast_type"));
        assertEquals(server.base() + "/img/cast3.png", page.getStringExtra("pic_url"));
    }

    @Test
    public void castPageShowsNameTitlesPictureViewerAndBio() {
        // the extras the home casts row and the cast grids send
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_casts.class)
                .putExtra("id", "1").putExtra("title", "Leila Hatami").putExtra("Cast_type", "cast")
                .putExtra("pic_url", server.base() + "/img/cast1.png");
        activity_casts page = Robolectric.buildActivity(activity_casts.class, intent).setup().get();
        // Both the header and the toolbar show the title extra before any reply arrives.
        assertEquals("Leila Hatami", text(page.findViewById(R.id.TxtCatName_ActGenre)));
        assertEquals("Leila Hatami", text(page.findViewById(R.id.TxtTitleToolbar_ActCountry)));
        waitForRows(page.findViewById(R.id.Recycler_ActCountry), R.id.TxtTitle_ItemSeryalHome, "A Separation", "Shahrzad");
        assertEquals(View.GONE, page.findViewById(R.id.RelLoadingMore_ActCast).getVisibility());

        // Clicking the picture opens the image viewer with the same URL under the picurl extra.
        page.findViewById(R.id.ImgCast_ActGenre).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(activity_show_img.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.base() + "/img/cast1.png", viewer.getStringExtra("picurl"));

        // The bio button opens a popup whose WebView gets the bio through loadDataWithBaseURL.
        // Only containment of the text is checked, since the data may be wrapped in markup.
        page.findViewById(R.id.RelBtnMore_ActGenre).performClick();
        PopupWindow bio = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WebView web = bio.getContentView().findViewById(R.id.PopupShowMsgVW_WV);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("An actress known for family dramas."));

        // a person with a short bio gets no bio button
        Intent other = new Intent(intent).putExtra("id", "3").putExtra("title", "Tom Hanks").putExtra("pic_url", "");
        activity_casts noBio = Robolectric.buildActivity(activity_casts.class, other).setup().get();
        waitForRows(noBio.findViewById(R.id.Recycler_ActCountry), R.id.TxtTitle_ItemSeryalHome, "Cast Away", "Band of Brothers");
        assertEquals(View.GONE, noBio.findViewById(R.id.RelBtnMore_ActGenre).getVisibility());
    }

    @Test
    public void castListShowsEveryoneOfTheTypePageByPageAndOpensTheCastPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_casts_list.class)
                .putExtra("title", "لیست بازیگران و هنرپیشگان").putExtra("Cast_type", "cast");
        activity_casts_list list = Robolectric.buildActivity(activity_casts_list.class, intent).setup().get();
        // The toolbar shows the title extra as given.
        assertEquals("لیست بازیگران و هنرپیشگان", text(list.findViewById(R.id.TxtTitleToolbar_ActSerachCast)));
        RecyclerView grid = list.findViewById(R.id.Recycler_ActSerachCast);
        waitForRows(grid, R.id.TxtTitle_ItemCasts,
                "Leila Hatami", "Asghar Farhadi", "Tom Hanks", "Juliette Binoche", "Pete Docter");

        // Row 4 is the fifth person, and its click passes id "5" to the cast page.
        row(grid, 4).findViewById(R.id.RelMain_ItemCasts).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(activity_casts.class.getName(), page.getComponent().getClassName());
        assertEquals("5", page.getStringExtra("id"));

        // a person added on the server shows after a pull-to-refresh, which reloads from page 1
        server.data.getJSONArray("casts").put(new org.json.JSONObject().put("id", "6").put("name", "Navid Mohammadzadeh")
                .put("type", "actor").put("picture", "img/cast1.png"));
        // The same reflection as a pull-to-refresh: the private listener is read from the list's
        // SwipeRefreshLayout and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.Swipe_ActSerachCast))).onRefresh();
        waitForRows(grid, R.id.TxtTitle_ItemCasts,
                "Leila Hatami", "Asghar Farhadi", "Tom Hanks", "Juliette Binoche", "Pete Docter", "Navid Mohammadzadeh");
    }

    /** Serves pages 1 and 2 of one row each ("T1", "T2") for this action; the first request for page 2 fails. */
    private void twoPagesFailingOnce(String action) {
        // A one-element array gives the lambda a counter it can change. The post-decrement lets
        // only the first page-2 request fail: 1 > 0 holds and leaves 0, then 0 > 0 is false.
        int[] failures = {1};
        server.route("video-v1", action, call -> {
            int page = call.intParam("pageno", 1);
            if (page == 2 && failures[0]-- > 0) {
                return null;
            }
            org.json.JSONArray list = new org.json.JSONArray();
            String pic = server.base() + "/img/cast1.png";
            // Pages above 2 get an empty list, which ends paging.
            if (page <= 2) {
                list.put(new org.json.JSONObject().put("videos_id", "" + page).put("id", "" + page).put("title", "T" + page)
                        .put("name", "T" + page).put("thumbnail_url", pic).put("pic_url", pic).put("year", "").put("imdb", ""));
            }
            // The same list goes under both movie_list and all, with an empty bio, so one reply
            // shape serves all three actions below.
            return new org.json.JSONObject().put("movie_list", list).put("all", list).put("bio", "");
        });
    }

    @Test
    public void aFailedPageIsAskedForAgainWithoutALoadingRowAndAnEmptyReplyStopsTheSpinner() {
        // Each screen must still end with T1 then T2. That shows the failed page 2 was asked for
        // again and no loading row was left.
        twoPagesFailingOnce("show_movie_cast");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_casts.class)
                .putExtra("id", "1").putExtra("title", "T").putExtra("Cast_type", "cast").putExtra("pic_url", "");
        activity_casts page = Robolectric.buildActivity(activity_casts.class, intent).setup().get();
        waitForRows(page.findViewById(R.id.Recycler_ActCountry), R.id.TxtTitle_ItemSeryalHome, "T1", "T2");

        twoPagesFailingOnce("search_cast");
        activity_search_cast cast = Robolectric.buildActivity(activity_search_cast.class).setup().get();
        ((EditText) cast.findViewById(R.id.EditTxtSearch_ActSerachCast)).setText("t");
        cast.findViewById(R.id.LinBtnSearch_ActSerachCast).performClick();
        waitForRows(cast.findViewById(R.id.Recycler_ActSerachCast), R.id.TxtTitle_ItemCasts, "T1", "T2");

        twoPagesFailingOnce("search");
        activity_search_film film = Robolectric.buildActivity(activity_search_film.class).setup().get();
        ((EditText) film.findViewById(R.id.EditTxtSearch_ActSearchFilm)).setText("t");
        film.findViewById(R.id.LinBtnSearch_ActSearchFilm).performClick();
        waitForRows(film.findViewById(R.id.Recycler_ActSerachFilm), R.id.TxtTitle_ItemSeryalHome, "T1", "T2");

        // an empty reply shows the retry popup and stops the spinner
        server.route("video-v1", "show_movie_cast", call -> "");
        activity_casts empty = Robolectric.buildActivity(activity_casts.class, intent).setup().get();
        SwipeRefreshLayout spinner = empty.findViewById(R.id.Swipe_ActGenre);
        waitFor(() -> !spinner.isRefreshing());
    }

    /** Opens the dropdown and picks the row with this key. */
    private static void pick(activity_filters filters, TextView button, Supplier<PopupWindow> popup, String key) {
        // The popup must be showing after the click. Its content view is a ListView whose rows are
        // built through the adapter and matched by their tag.
        button.performClick();
        assertTrue(popup.get().isShowing());
        ListView list = (ListView) popup.get().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.getTag().equals(key)) {
                // Picking a row must copy its text onto the button and close the popup. If no tag
                // matches, the test fails with the key.
                list.performItemClick(row, i, i);
                assertEquals(text((TextView) row), text(button));
                assertTrue(!popup.get().isShowing());
                return;
            }
        }
        fail("no row " + key);
    }

    @Test
    public void homeDubbedMoviesOpensFiltersAndEachDropdownPickChangesTheList() {
        activity_main main = StartTest.startMain();
        // The home tile starts the filter screen with the Txt307 string as its title and a preset
        // filter that lets only two titles through.
        main.findViewById(R.id.RelMovieDub_Vit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity_filters filters = Robolectric.buildActivity(activity_filters.class, intent).setup().get();
        assertEquals(main.getString(R.string.Txt307), text(filters.findViewById(R.id.TxtTitleToolbar_ActFilters)));
        RecyclerView grid = filters.findViewById(R.id.Recycler_ActFilters);
        int title = R.id.TxtTitle_ItemSeryalHome;
        waitForRows(grid, title, "Inside Out", "Cast Away");

        // Each pick reloads the grid with the new filter, and the full list is compared in order,
        // so both the filtering and the sort are checked. The last pick matches nothing, which
        // shows the not-found text with an empty adapter.
        pick(filters, filters.dubButton, () -> filters.dubPopup, "all");
        waitForRows(grid, title, "The Salesman", "Inside Out", "A Separation", "Cast Away", "Three Colours: Blue");
        pick(filters, filters.sortButton, () -> filters.sortPopup, "ImdbLager");
        waitForRows(grid, title, "A Separation", "Inside Out", "Three Colours: Blue", "Cast Away", "The Salesman");
        pick(filters, filters.ratingButton, () -> filters.ratingPopup, "8");
        waitForRows(grid, title, "A Separation", "Inside Out");
        pick(filters, filters.typeButton, () -> filters.typePopup, "serie");
        waitForRows(grid, title, "Band of Brothers", "Call My Agent");
        pick(filters, filters.countryButton, () -> filters.countryPopup, "3");
        waitForRows(grid, title, "Call My Agent");
        assertEquals(View.GONE, filters.findViewById(R.id.TxtNotFound_ActFilters).getVisibility());
        pick(filters, filters.genreButton, () -> filters.genrePopup, "1");
        waitFor(() -> filters.findViewById(R.id.TxtNotFound_ActFilters).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    /** Clicks the home grid's tile with this name and opens the filters it starts. */
    private static activity_filters openTile(activity_main main, int gridId, String name) {
        RecyclerView grid = main.findViewById(gridId);
        // The home grids load asynchronously, so the test waits for at least one tile. Each tile
        // is then bound and matched by its title text, and the search throws if no tile has the
        // name.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = row(grid, i);
            if (text(tile.findViewById(R.id.TxtTitleCat_ItemGenre)).equals(name)) {
                tile.findViewById(R.id.RelMain_ItemGenre).performClick();
                Intent intent = shadowOf(main).getNextStartedActivity();
                return Robolectric.buildActivity(activity_filters.class, intent).setup().get();
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void homeGenreAndCountryTilesOpenFiltersWithOnlyMatchingTitles() {
        activity_main main = StartTest.startMain();
        activity_filters genre = openTile(main, R.id.RecyclerGenre_Vitrin, "Animation");
        // The toolbar names the chosen genre. The genre dropdown's text is updated later, so it is
        // waited for rather than asserted at once.
        assertEquals("فیلم و سریال های ژانر : Animation", text(genre.findViewById(R.id.TxtTitleToolbar_ActFilters)));
        waitForRows(genre.findViewById(R.id.Recycler_ActFilters), R.id.TxtTitle_ItemSeryalHome, "Inside Out");
        waitFor(() -> text(genre.genreButton).equals("Animation"));

        activity_filters country = openTile(main, R.id.RecyclerCountry_Vitrin, "France");
        // The country tile works the same way, with the toolbar naming the country and only titles
        // from it listed.
        assertEquals("فیلم و سریال های کشور : France", text(country.findViewById(R.id.TxtTitleToolbar_ActFilters)));
        waitForRows(country.findViewById(R.id.Recycler_ActFilters), R.id.TxtTitle_ItemSeryalHome,
                "The Salesman", "Call My Agent", "Three Colours: Blue");
    }
}
