/*
 * applyFilters clears the grid and calls loadPage, which raises pageNo and POSTs the current
 * filter fields. showPage then appends the titles and ends paging on an empty page. On its first
 * success it also fills the genre and country dropdown rows. Scrolling near the end makes the
 * adapter's load-more listener add a null loading row and call loadPage for the next page. The
 * filter fields and popups are public, and getParams reads the filter fields when Volley builds
 * the request, so a value changed in between is what reaches the server.
 */
package com.raldetia.irubibox.Activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.LoadMoreListener;
import app.adapters.SeryalAdapter;
import app.config.AppConfig;
import app.config.FilterItemClickListener;
import app.config.UiHelper;
import app.models.MovieItem;

/**
 * Advanced search: the titles that match its filters, page by page. The filters start from the
 * opening intent (toolbar_title, type, year, yearto, sort, dub, genre, country) and change with
 * the six dropdowns (dub, genre, country, rating, type, sort) that FilterItemClickListener drives.
 */
public class activity_filters extends AppCompatActivity {
    /**
     * Each row is "label::value": the text before "::" is shown, and the part after it is the
     * value the filter fields hold and label() matches.
     */
    private static final String[] DUBS = {"دوبله و زیرنویس::all", "دوبله فارسی::dub", "زیرنویس فارسی::sub"};
    private static final String[] RATINGS = {"همه امتیازها::all", "imdb بالای ۶::6", "imdb بالای ۷::7", "imdb بالای ۸::8"};
    private static final String[] TYPES = {"فیلم و سریال::all", "فیلم سینمایی::movie", "سریال::serie"};
    private static final String[] SORTS = {"آخرین بروزرسانی::all", "جدیدترین ها::NewMovie", "امتیاز imdb::ImdbLager"};

    /** Which dropdown is open: 1 dub, 2 genre, 3 country, 4 rating, 5 type, 6 sort. */
    public int selectedDropDownIndex;
    /**
     * Each click builds a new popup through showDropdown and keeps it here, replacing the last one
     * for that dropdown.
     */
    public PopupWindow dubPopup, genrePopup, countryPopup, ratingPopup, typePopup, sortPopup;
    public TextView dubButton, genreButton, countryButton, ratingButton, typeButton, sortButton;
    public String dubFilter, genreFilter, countryFilter, imdbFilter, typeFilter, sortByFilter;

    /**
     * Taken only from the intent and "" when absent; no dropdown changes them.
     */
    private String year, yearTo;
    /** Genre and country dropdown rows, filled from the first reply. */
    private String[] genreNames = {"همه ژانرها::all"}, countryNames = {"همه کشورها::all"};
    /**
     * Titles in page order; a null entry is the loading row added by the load-more listener.
     */
    private final List<MovieItem> items = new ArrayList<>();
    private SeryalAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout loadingMoreView;
    private TextView notFoundText;
    /**
     * The last page asked for: 0 before the first request. loadPage increments it before building
     * the URL, so the first request is page 1.
     */
    private int pageNo;
    /**
     * Set when a page comes back empty; after that, loadPage sends no request and only removes the
     * loading row.
     */
    private boolean endReached;

    /**
     * Returns the fallback when the intent lacks the extra, e.g. no "type" extra gives "all".
     */
    private String extra(String name, String fallback) {
        String value = getIntent().getStringExtra(name);
        return value == null ? fallback : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        ((TextView) findViewById(R.id.TxtTitleToolbar_ActFilters)).setText(extra("toolbar_title", "جستجوی پیشرفته"));
        typeFilter = extra("type", "all");
        year = extra("year", "");
        yearTo = extra("yearto", "");
        sortByFilter = extra("sort", "all");
        dubFilter = extra("dub", "all");
        genreFilter = extra("genre", "all");
        countryFilter = extra("country", "all");
        // The intent has no rating extra, so the rating filter always starts at "all".
        imdbFilter = "all";

        dubButton = findViewById(R.id.TxtDub_ActFilters);
        genreButton = findViewById(R.id.TxtGenre_ActFilters);
        countryButton = findViewById(R.id.TxtCountry_ActFilters);
        ratingButton = findViewById(R.id.TxtRating_ActFilters);
        typeButton = findViewById(R.id.TxtType_ActFilters);
        sortButton = findViewById(R.id.TxtSort_ActFilters);
        dubButton.setText(label(DUBS, dubFilter));
        // Only the "all" row exists before the first reply, so a genre or country value from the
        // intent shows the first row's label until showPage relabels the button.
        genreButton.setText(label(genreNames, genreFilter));
        countryButton.setText(label(countryNames, countryFilter));
        ratingButton.setText(label(RATINGS, imdbFilter));
        typeButton.setText(label(TYPES, typeFilter));
        sortButton.setText(label(SORTS, sortByFilter));
        View.OnClickListener openDropdown = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the clicked view by identity; the final branch covers sortButton, the
                // only one left.
                if (v == dubButton) {
                    dubPopup = showDropdown(1, dubButton, DUBS);
                } else if (v == genreButton) {
                    genrePopup = showDropdown(2, genreButton, genreNames);
                } else if (v == countryButton) {
                    countryPopup = showDropdown(3, countryButton, countryNames);
                } else if (v == ratingButton) {
                    ratingPopup = showDropdown(4, ratingButton, RATINGS);
                } else if (v == typeButton) {
                    typePopup = showDropdown(5, typeButton, TYPES);
                } else {
                    sortPopup = showDropdown(6, sortButton, SORTS);
                }
            }
        };
        for (TextView button : new TextView[]{dubButton, genreButton, countryButton, ratingButton, typeButton, sortButton}) {
            button.setOnClickListener(openDropdown);
        }

        swipeRefresh = findViewById(R.id.Swipe_ActFilters);
        loadingMoreView = findViewById(R.id.RelLoadingMore_ActFilters);
        notFoundText = findViewById(R.id.TxtNotFound_ActFilters);
        RecyclerView recycler = findViewById(R.id.Recycler_ActFilters);
        recycler.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.SpanCount)));
        adapter = new SeryalAdapter(items, this, recycler);
        recycler.setAdapter(adapter);
        // Shows the footer and appends a null entry so the grid shows a loading row, then asks for
        // the next page; showPage or loadPage removes that entry again.
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreView.setVisibility(View.VISIBLE);
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                loadPage();
            }
        });
        // Pull-to-refresh restarts from page 1 with the filters as they are.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                applyFilters();
            }
        });
        findViewById(R.id.RelBack_ActFilters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        applyFilters();
    }

    /** The label of the "label::key" row with this key, else the first row's. */
    private static String label(String[] rows, String key) {
        // Matches on the ending "::" + key, e.g. key "NewMovie" in SORTS returns the second row's
        // label; a key no row ends with falls back to the first row.
        for (String row : rows) {
            if (row.endsWith("::" + key)) {
                return row.split("::")[0];
            }
        }
        return rows[0].split("::")[0];
    }

    private PopupWindow showDropdown(int index, TextView button, String[] rows) {
        // Set before the popup opens, so the field names this dropdown while it is shown.
        selectedDropDownIndex = index;
        PopupWindow popup = UiHelper.createDropdownPopup(this, index, "ActFilters", rows, button, null);
        ((ListView) popup.getContentView()).setOnItemClickListener(new FilterItemClickListener());
        popup.showAsDropDown(button);
        return popup;
    }

    /** Starts the list again from page 1 with the current filters. */
    public void applyFilters() {
        // loading until page 1 arrives, so the emptied grid asks for no other page meanwhile
        adapter.setLoading(true);
        // The grid is emptied and redrawn before the request, and pageNo is reset to 0, so
        // loadPage asks for page 1.
        items.clear();
        adapter.notifyDataSetChanged();
        notFoundText.setVisibility(View.GONE);
        pageNo = 0;
        endReached = false;
        swipeRefresh.setRefreshing(true);
        loadPage();
    }

    private void loadPage() {
        // With no more pages, the loading row the listener just added is taken out and the footer
        // is hidden, instead of a request being sent.
        if (endReached) {
            loadingMoreView.setVisibility(View.GONE);
            // List.remove(Object) removes only the first null entry.
            items.remove(null);
            adapter.notifyDataSetChanged();
            return;
        }
        pageNo++;
        // With apiPath at its default "action=", the URL ends in "action=filter&pageno=2" for the
        // second page.
        String url = activity_main.mediaUrl + AppConfig.apiPath + "filter&pageno=" + pageNo;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showPage(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the footer and spinner stop and the adapter's loading flag is
                // cleared, so a later scroll or refresh can try again.
                loadingMoreView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                adapter.setLoading(false);
                Toast.makeText(activity_filters.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The AppConfig strings default to "", and year and yearTo fall back to "" through
                // extra(), so none of these values is null.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", AppConfig.userName);
                params.put("token", AppConfig.authToken);
                params.put("body", AppConfig.body);
                params.put("langueg", AppConfig.languageTitle);
                params.put("type", typeFilter);
                params.put("year", year);
                params.put("yearto", yearTo);
                params.put("genre", genreFilter);
                params.put("country", countryFilter);
                params.put("dub", dubFilter);
                params.put("imdb", imdbFilter);
                params.put("sortby", sortByFilter);
                return params;
            }
        };
        // A new request queue is created for every page request.
        Volley.newRequestQueue(this).add(request);
    }

    /** Appends one page of {"all": [...], "genre": [...], "country": [...]}; an empty page ends paging. */
    private void showPage(String response) {
        loadingMoreView.setVisibility(View.GONE);
        try {
            // Volley decodes a body without a charset header as ISO-8859-1, so the text is turned
            // back into those bytes and read again as UTF-8 to restore non-Latin text.
            JSONObject json = new JSONObject(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
            JSONArray all = json.getJSONArray("all");
            // The loading row is removed before appending, so it does not end up between two
            // pages.
            items.remove(null);
            endReached = all.length() == 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                // Description, price and cost are left "", and the type is the current type filter
                // rather than a reply field, so with the filter at "all" every card's type is
                // "all".
                items.add(new MovieItem(item.getString("videos_id"), item.getString("title"), "", "",
                        item.getString("thumbnail_url"), "", typeFilter, item.getString("year"), item.getString("imdb")));
            }
            // Titles are added and shown before the genre and country arrays are read, so a reply
            // missing those keys still shows its page; the exception that follows is only printed.
            adapter.notifyDataSetChanged();
            // The not-found text shows only when the list holds nothing, i.e. page 1 was empty.
            notFoundText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            // A length of 1 means the rows were never filled, so the dropdowns are built from the
            // first successful reply only and kept after that.
            if (genreNames.length == 1) {
                genreNames = rows(json.getJSONArray("genre"), "genre_id", genreNames[0]);
                countryNames = rows(json.getJSONArray("country"), "country_id", countryNames[0]);
                genreButton.setText(label(genreNames, genreFilter));
                countryButton.setText(label(countryNames, countryFilter));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a parse error too, since the catch only prints, so the spinner always stops
        // and the adapter can ask for pages again.
        swipeRefresh.setRefreshing(false);
        adapter.setLoading(false);
    }

    /** Dropdown rows "name::id" after the given first row. */
    private static String[] rows(JSONArray list, String idKey, String first) throws JSONException {
        // One slot more than the list for the fixed first row, e.g. three genres give four rows.
        String[] out = new String[list.length() + 1];
        out[0] = first;
        for (int i = 0; i < list.length(); i++) {
            out[i + 1] = list.getJSONObject(i).getString("name") + "::" + list.getJSONObject(i).getString(idKey);
        }
        return out;
    }
}
