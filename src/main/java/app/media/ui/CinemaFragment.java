/*
 * Shows a paged grid of titles fetched by POST from the "movie_list" endpoint, with genre and sort
 * dropdowns that narrow the list. onCreateView builds the views, registers the instance in tabs
 * under screen, and starts the first loadMovies. The adapter's load-more callback and the swipe
 * listener call loadMovies again. Each call raises page, and the response appends cards to items,
 * which the adapter reads directly; endReached stops further requests after an empty page. A value
 * given to the static setFilter is stored by applyFilter, which empties the list through resetList
 * and reloads from page 1.
 */
package app.media.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.irubibox.Activitys.activity_search_film;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.adapters.LoadMoreListener;
import app.adapters.SeryalAdapter;
import app.config.AppConfig;
import app.config.UiHelper;
import app.models.MovieItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The movies tab; SeriesFragment is the same screen listing series. Each tab keeps its own list,
 * views and filters; the static setFilter reloads the tab built for its dropdowns' screen.
 */
public class CinemaFragment extends Fragment {

    /**
     * Last page number requested; it is 0 before any load, so the first request asks for page 1.
     */
    private int page;
    /**
     * Position in items of the null load-more placeholder; 0 means no placeholder is pending,
     * which removeLoadingRow relies on.
     */
    private int loadingIndex;
    /**
     * Set when a page comes back empty; while it is true, loadMovies sends nothing until resetList
     * clears it.
     */
    private boolean endReached;
    /**
     * The adapter was built over this same list, so adding or clearing here and then notifying the
     * adapter changes the grid. A null entry is the loading placeholder.
     */
    private List<MovieItem> items;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private SeryalAdapter adapter;

    private RelativeLayout loadingMoreLayout;
    /**
     * Genres are parsed from the first successful response only; later responses skip them until
     * onCreateView runs again and resets this flag.
     */
    private boolean genresLoaded;

    /**
     * Current sort key sent as "sortby"; it starts as "all", the key of the first sort entry.
     */
    private String sortFilter;
    private String[] sortNames;
    /**
     * Each entry is a label and a key joined by "::"; sortNames holds the same strings as an array
     * for the dropdown.
     */
    private List<String> sortItems;

    /**
     * Current genre key sent as "genre"; it stays "all" until a genre filter is applied.
     */
    private String genreFilter;
    private String[] genreNames;
    /**
     * Starts with the "all" entry, and genres parsed from the server are appended after it in the
     * same "name::id" shape.
     */
    private List<String> genreItems;

    /**
     * Static, so the last popup built by any instance is the one passed back into
     * createDropdownPopup on the next tap, where the returned popup replaces it.
     */
    public static PopupWindow sortPopup, genrePopup;
    TextView sortTitle, genreTitle;
    /**
     * 2 while the genre dropdown is in use and 6 for the sort dropdown; these are the same codes
     * applyFilter checks.
     */
    int filterType;
    // What this tab lists: the is_movie it sends, the type its cards carry, its dropdowns' screen.
    String isMovie = "1", what = "movie", screen = "FrCinema";
    /**
     * Maps a screen key to the instance whose onCreateView ran last for it; a newer view replaces
     * the older entry.
     */
    static final Map<String, CinemaFragment> tabs = new HashMap<>();

    //Filter List Item//

    public static void setFilter(Context context, int filter, String value)
    {
        // The key is the literal "FrCinema", so an instance with that screen must have created its
        // view first; otherwise get returns null and this call throws NullPointerException.
        tabs.get("FrCinema").applyFilter(context, filter, value);
    }

    /**
     * Codes 2 and 6 set the genre and the sort, and the other filter keeps its value, so the two
     * combine. For example, filter 6 with "YearNew" sets sortFilter, and the reload asks for page
     * 1 with sortby=YearNew. Any other code changes neither filter, but the list is still cleared
     * and reloaded.
     */
    void applyFilter(Context context, int filter, String value)
    {
        if(filter == 2)
            genreFilter = value;
        if(filter == 6)
            sortFilter = value;

        resetList();
        loadMovies(context);
    }

    /**
     * Returns the tab to its empty, page-0 state and shows the spinner. Callers follow it with
     * loadMovies, which then requests page 1 even if endReached had been set.
     */
    private void resetList()
    {
        items.clear();
        recyclerView.removeAllViews();
        page = 0;
        endReached = false;
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
    }

    private void loadMovies(final Context appContext)
    {
        // While UiHelper.isVpnActive reports true, no request is sent; the else branch at the end
        // stops the spinner and removes any load-more placeholder.
        if(!UiHelper.isVpnActive())
        {
            if (!endReached) {
                try {
                    // The page is raised before the request and rolled back on error, so a
                    // failed page is asked for again on the next load.
                    page++;

                    // The page number goes in the query string, while filters and credentials
                    // travel in the POST body built by getParams.
                    String url = activity_main.mediaUrl + AppConfig.apiPath + "movie_list" + "&pageno=" + page;
                    Volley.newRequestQueue(appContext).add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String w1, title, icon, year, imdb, genresJson, id, name;

                            try {
                                loadingMoreLayout.setVisibility(View.GONE);
                                // Volley's StringRequest falls back to ISO-8859-1 when the
                                // response names no charset. Encoding back to ISO-8859-1 recovers
                                // the raw bytes, which are then read as UTF-8.
                                w1 = new String(response.getBytes("ISO-8859-1"),"UTF-8");

                                JSONObject mainObj = new JSONObject(w1);
                                w1 = mainObj.getString("all");
                                // getString throws when "country" is missing, as it does for "all"
                                // and "genre". A response lacking any of the three fails as a
                                // whole, and the page number is rolled back.
                                mainObj.getString("country");
                                genresJson = mainObj.getString("genre");

                                JSONArray moviesArray = new JSONArray(w1);
                                int arrSize = moviesArray.length();
                                // The placeholder at the end of items is removed before new cards
                                // are appended, so it never sits between two pages.
                                removeLoadingRow();
                                // An empty array marks the end; for example, page 4 returning []
                                // sets endReached, and further load-more calls only remove the
                                // loading row.
                                if(arrSize > 0)
                                {
                                    endReached = false;

                                    for (int i = 0; i < arrSize; i++)
                                    {
                                        try {
                                            // A card missing any of the five fields throws here
                                            // and is skipped, and the rest of the page still
                                            // loads.
                                            JSONObject currObj = moviesArray.getJSONObject(i);

                                            w1 = currObj.getString("videos_id");
                                            title = currObj.getString("title");
                                            icon = currObj.getString("thumbnail_url");
                                            year = currObj.getString("year");
                                            imdb = currObj.getString("imdb");

                                            try {
                                                // what tags every card with this tab's type; fields
                                                // the list does not provide are passed as empty
                                                // strings.
                                                items.add(new MovieItem(w1, title, "", "",  icon, "", what, year, imdb));
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }
                                else
                                    endReached = true;

                                // Load Genres
                                if(!genresLoaded && !genresJson.equals(""))
                                {
                                    // An empty "genre" string leaves genresLoaded false, so a
                                    // later page can try again. A malformed array is only logged,
                                    // and genresLoaded is still set true below.
                                    JSONArray jGenres;
                                    try {
                                        jGenres = new JSONArray(genresJson);
                                        int listSize = jGenres.length();

                                        for(int g = 0; g < listSize; g++)
                                        {
                                            JSONObject currObj = jGenres.getJSONObject(g);
                                            try {
                                                id = currObj.getString("genre_id");
                                                // For example, a genre named Drama with genre_id 7
                                                // is stored as "Drama::7", matching the
                                                // label-and-key shape of the built-in "all" entry.
                                                name = currObj.getString("name") + "::"+ id;

                                                genreItems.add(name);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // genreNames is rebuilt from the full list, so the dropdown
                                    // gets the server genres after the "all" entry.
                                    genreNames = new String[genreItems.size()];
                                    genreItems.toArray(genreNames);

                                    genresLoaded = true;
                                }

                                adapter.setLoading(false);
                                swipeRefresh.setRefreshing(false);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                swipeRefresh.setRefreshing(false);
                                removeLoadingRow();
                                // Any failure while handling the response undoes the earlier
                                // page++, so the same page is requested next time; for example, a
                                // failing page 3 leaves page at 2.
                                page--;
                                adapter.setLoading(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            swipeRefresh.setRefreshing(false);
                            loadingMoreLayout.setVisibility(View.GONE);
                            removeLoadingRow();
                            page--;
                            // The error toast appears only once at least five cards are shown;
                            // with fewer, as on a failed first load, only the spinner stops.
                            if(items.size() >= 5){
                                Toast.makeText(appContext, appContext.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                            adapter.setLoading(false);
                            Log.d("fsjkfkdsjk","Error : "+error.toString());
                        }
                    }){
                        @Override
                        protected Map<String,String> getParams(){
                            Map<String,String> params = new HashMap<String, String>();

                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.authToken );
                            params.put("body", AppConfig.body);
                            params.put("langueg", AppConfig.languageTitle);

                            params.put("genre", genreFilter);
                            params.put("sortby", sortFilter);
                            params.put("is_movie", isMovie);

                            return params;
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Past the end nothing is requested, and the load-more row just added is taken
                // away again.
                loadingMoreLayout.setVisibility(View.GONE);
                removeLoadingRow();
            }
        }
        else
        {
            swipeRefresh.setRefreshing(false);
            loadingMoreLayout.setVisibility(View.GONE);
            removeLoadingRow();
        }
    }

    /** Removes the loading placeholder added by load-more, also when no page follows. */
    private void removeLoadingRow()
    {
        try {
            // The remove is wrapped in try, so an index outside items is only logged.
            if (loadingIndex != 0) {
                items.remove(loadingIndex);
                adapter.notifyItemRemoved(loadingIndex);
                loadingIndex = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_cinema, container, false);
        // Registering here lets setFilter find this instance once its views exist.
        tabs.put(screen, this);

        final RelativeLayout filter = (RelativeLayout) view.findViewById(R.id.RelFilter_FrCinema);
        final RelativeLayout filterL = (RelativeLayout) view.findViewById(R.id.RelFilterOption_FrCinema);
        final RelativeLayout filterC = (RelativeLayout) view.findViewById(R.id.RelFilterOption_FrCinema);
        final RelativeLayout genre = (RelativeLayout) view.findViewById(R.id.RelFilterGenre_FrCinema);
        final RelativeLayout sort = (RelativeLayout) view.findViewById(R.id.RelFilterSort_FrCinema);
        genreTitle = (TextView) view.findViewById(R.id.TxtTitleGenre_FrCinema);
        sortTitle = (TextView) view.findViewById(R.id.TxtTitleSort_FrCinema);
        loadingMoreLayout = (RelativeLayout) view.findViewById(R.id.RelLoadingMore);

        final RelativeLayout menu = (RelativeLayout) view.findViewById(R.id.RelIcMenu_ToolBar_FrCinema);
        RelativeLayout search = (RelativeLayout) view.findViewById(R.id.RelSearch_FrCinema);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_main.openDrawer();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), activity_search_film.class));
            }
        });

        // List Filter//
        genreItems = new ArrayList<>();
        // Each entry is a label and a key joined by "::"; "all" is the key that genreFilter and
        // sortFilter start with below.
        genreItems.add("تمامی ژانر ها::all");
        genreNames = genreItems.toArray(new String[0]);

        sortItems = new ArrayList<>();
        sortItems.add("آخرین ها::all");
        sortItems.add("امتیاز imdb::ImdbLager");
        sortItems.add("سال ساخت::YearNew");

        sortNames = new String[sortItems.size()];
        sortItems.toArray(sortNames);

        int spanCount;

        // The grid's column count comes from resources.
        spanCount = getResources().getInteger(R.integer.SpanCount);
        this.sortFilter = "all";
        genreFilter = "all";
        genresLoaded = false;

        page = 0;
        items = new ArrayList<>();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_FrCinema);
        recyclerView = (RecyclerView) view.findViewById(R.id.Recycler_FrCinema);

        swipeRefresh.setRefreshing(true);
        UiHelper.clearStoredData(getContext());

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

        adapter = new SeryalAdapter(items, getContext(), recyclerView);
        recyclerView.setAdapter(adapter);

        // Requests page 1 right away; the spinner switched on above stays on until the response or
        // error handler clears it.
        loadMovies(getContext());

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Adds a null row at the end as the loading placeholder and remembers its index.
                // For example, with 20 cards it goes at index 20, and removeLoadingRow takes it
                // out when the next page is handled.
                loadingMoreLayout.setVisibility(View.VISIBLE);
                items.add(null);

                loadingIndex = items.size() - 1;
                adapter.notifyItemInserted(loadingIndex);

                // The request goes out after a 2000 ms delay, on the looper of the thread running
                // this callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadMovies(getContext());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2000);//2 sec
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull clears everything and starts again from page 1 with the current filters.
                resetList();
                loadMovies(getContext());
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the collapsed filter bar swaps it for the option panel; a tap on filterC
                // swaps them back.
                filter.setVisibility(View.GONE);
                filterL.setVisibility(View.VISIBLE);
            }

        });

        filterC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter.setVisibility(View.VISIBLE);
                filterL.setVisibility(View.GONE);
            }

        });

        genre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 2 matches the genre code applyFilter checks; the previous genrePopup is handed
                // in and replaced by the popup returned.
                filterType = 2;

                genrePopup = UiHelper.createDropdownPopup(getContext(), filterType, screen, genreNames, genreTitle, genrePopup);
                genrePopup.showAsDropDown(view, -5, 0);
            }
        });

        sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 6 matches the sort code applyFilter checks.
                filterType = 6;

                sortPopup = UiHelper.createDropdownPopup(getContext(), filterType, screen, sortNames, sortTitle, sortPopup);
                sortPopup.showAsDropDown(view, -5, 0);
            }
        });

        return view;
    }
}
