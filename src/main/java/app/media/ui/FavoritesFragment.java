/*
 * Shows the titles returned for the signed-in user in two grids, one for movies and one for
 * series, both filled from one POST to the "show" endpoint. The lists, adapters, views and refresh
 * layouts are static fields set in onCreateView. Because of this, the static loadShows, clearLists
 * and showDisconnectPopup work without an instance, but only after a view has been created.
 * loadShows sorts each returned entry into cinemaItems or seriesItems by is_movie and sets the two
 * empty messages. A failed request opens a popup whose confirm button clears both lists and calls
 * loadShows again. Two tab buttons switch which grid's refresh layout is visible.
 */
package app.media.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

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

public class FavoritesFragment extends Fragment {

    /**
     * Static so the static loaders can reach them; each is replaced whenever a new view is
     * created, so they point at the most recent instance's views.
     */
    public static RecyclerView cinemaList, seriesList;
    public static SwipeRefreshLayout cinemaRefresh, seriesRefresh;
    /**
     * Each adapter is built over its list, so changing a list and then notifying its adapter
     * redraws that grid.
     */
    public static List<MovieItem> seriesItems;
    public static SeryalAdapter seriesAdapter;
    public static List<MovieItem> cinemaItems;
    public static SeryalAdapter cinemaAdapter;
    /**
     * emptyMessage1 belongs to the cinema grid and emptyMessage2 to the series grid, since
     * loadShows sets them from cinemaItems and seriesItems.
     */
    public static TextView emptyMessage1, emptyMessage2;

    private LinearLayout seriesTab, cinemaTab;

    /**
     * Empties both lists together because one request refills both. Every field used here is set
     * in onCreateView, so that must have run first.
     */
    public static void clearLists()
    {
        cinemaItems.clear();
        seriesItems.clear();

        cinemaList.removeAllViews();
        seriesList.removeAllViews();

        cinemaAdapter.notifyDataSetChanged();
        seriesAdapter.notifyDataSetChanged();
    }

    public static void loadShows(final Context context)
    {
        if(!UiHelper.isVpnActive())
        {
            // Cleared as soon as a request is sent, before any response, so a failed request still
            // leaves it false.
            AppConfig.favoritesDirty = false;
            String url = activity_main.siteUrl + AppConfig.apiPath + "show";

            Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    String w1, id, thumbnail, year, imdb, isMovie;
                    int arrSize;

                    try {
                        JSONObject currObj;
                        cinemaRefresh.setRefreshing(false);
                        seriesRefresh.setRefreshing(false);
                        // Both empty messages start visible and are hidden below only when the
                        // array is non-empty, so an empty array leaves both showing.
                        emptyMessage1.setVisibility(View.VISIBLE);
                        emptyMessage2.setVisibility(View.VISIBLE);

                        w1 = new String(response.getBytes("ISO-8859-1"),"UTF-8");

                        JSONArray showsArray = new JSONArray(w1);
                        arrSize = showsArray.length();
                        if(arrSize > 0)
                        {
                            // Start values for the loop. The continue below keeps a half-read
                            // entry from being added with values left over from the previous
                            // entry.
                            id = "";
                            w1 = "";
                            thumbnail = "";
                            year = "";
                            isMovie = "";
                            imdb = "";

                            for(int i = 0; i < arrSize; i++)
                            {
                                // An entry that fails to parse is skipped
                                try {
                                    currObj = showsArray.getJSONObject(i);

                                    id = currObj.getString("videos_id");
                                    w1 = currObj.getString("title");
                                    Log.d("jkhjjjjhk", w1);
                                    thumbnail = currObj.getString("thumbnail_url");
                                    isMovie = currObj.getString("is_movie");
                                    year = currObj.getString("year");
                                    imdb = currObj.getString("imdb");

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    continue;
                                }

                                // Only is_movie "0" goes to seriesItems; every other value,
                                // including empty, goes to cinemaItems.
                                if (isMovie.equals("0")) {
                                    seriesItems.add(new MovieItem(id, w1, "", "", thumbnail, "", "movie", year, imdb));
                                    seriesAdapter.notifyDataSetChanged();
                                } else {
                                    cinemaItems.add(new MovieItem(id, w1, "", "", thumbnail, "", "movie", year, imdb));
                                    cinemaAdapter.notifyDataSetChanged();
                                }
                            }

                            // Checked after the whole array is read; for example, three entries
                            // all with is_movie "1" give three movie cards, hide emptyMessage1 and
                            // keep emptyMessage2 shown.
                            if(cinemaItems.size() == 0)
                                emptyMessage1.setVisibility(View.VISIBLE);
                            else
                                emptyMessage1.setVisibility(View.GONE);

                            if(seriesItems.size() == 0)
                                emptyMessage2.setVisibility(View.VISIBLE);
                            else
                                emptyMessage2.setVisibility(View.GONE);
                        }

                    } catch (Exception ex) {
                        // On a malformed body, entries added before the failure stay in the lists,
                        // and the spinners were already stopped at the top.
                        ex.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error stops both spinners and offers a retry through the
                    // disconnect popup, using emptyMessage1 as the anchor view.
                    cinemaRefresh.setRefreshing(false);
                    seriesRefresh.setRefreshing(false);

                    showDisconnectPopup(context, emptyMessage1);
                }
            }){
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();

                    // Only credentials are sent, with no page, filter or is_movie, so the whole
                    // list arrives in one response.
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.authToken);
                    params.put("body", AppConfig.body);
                    params.put("langueg", AppConfig.languageTitle);

                    return params;
                }
            });
        }
    }

    /**
     * Each call inflates a new full-screen popup over anchor's window; confirm reloads both lists
     * and dismisses it, and cancel only dismisses it.
     */
    public static void showDisconnectPopup(final Context context, View anchor)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.popup_show_disconnect, null);
        final PopupWindow popup = new PopupWindow(inflatedView,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive key input, so its buttons can be reached without touch.
        popup.setFocusable(true);
        popup.update();

        Button yes = (Button) inflatedView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        Button no = (Button) inflatedView.findViewById(R.id.PopupShowDisConnect_BtnNo);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinners go on before the lists are emptied and the reload is sent; the response
                // or error handler turns them off again.
                seriesRefresh.setRefreshing(true);
                cinemaRefresh.setRefreshing(true);
                clearLists();

                loadShows(context);
                popup.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Centred on the screen; anchor only decides which window the popup is shown over.
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_fav, container, false);

        RelativeLayout menu = view.findViewById(R.id.RelIcMenu_ToolBar_FrgFav);

        int spanCount = getResources().getInteger(R.integer.SpanCount);
        emptyMessage1 = (TextView) view.findViewById(R.id.TxtMsg1_Fr5);
        emptyMessage2 = (TextView) view.findViewById(R.id.TxtMsg2_Fr5);

        // New empty lists on every view creation replace whatever the static fields held before.
        seriesItems = new ArrayList<>();
        cinemaItems = new ArrayList<>();

        cinemaTab = (LinearLayout) view.findViewById(R.id.TabB_Frg5);
        seriesTab = (LinearLayout) view.findViewById(R.id.TabFaraB_Frg5);
        cinemaList = (RecyclerView) view.findViewById(R.id.RecyclerCinema_Frg5);
        seriesList = (RecyclerView) view.findViewById(R.id.RecyclerSeryal_Frg5);
        cinemaRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe1_Fr5);
        seriesRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe2_Fr5);

        // Only loadShows' response and error handlers switch these spinners off.
        seriesRefresh.setRefreshing(true);
        cinemaRefresh.setRefreshing(true);

        seriesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen tab gets the BgTab background and the other gets white, and only the
                // chosen grid's refresh layout stays visible.
                cinemaTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                seriesTab.setBackgroundColor(getContext().getResources().getColor(R.color.BgTab));
                seriesRefresh.setVisibility(View.VISIBLE);
                cinemaRefresh.setVisibility(View.GONE);
            }
        });

        cinemaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seriesTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                cinemaTab.setBackgroundColor(getContext().getResources().getColor(R.color.BgTab));
                seriesRefresh.setVisibility(View.GONE);
                cinemaRefresh.setVisibility(View.VISIBLE);
            }
        });

        final TextView seriesTxt = (TextView) view.findViewById(R.id.TabFaraBTxt_Frg5);
        final TextView cinemaTxt = (TextView) view.findViewById(R.id.TabBTxt_Frg5);
        // Focus highlights the tab's label with Focus_Tab_Frag, and BgTabTextView is restored when
        // focus leaves.
        seriesTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    seriesTxt.setBackgroundColor(getResources().getColor(R.color.Focus_Tab_Frag));
                } else {
                    seriesTxt.setBackgroundColor(getResources().getColor(R.color.BgTabTextView));
                }
            }
        });

        cinemaTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cinemaTxt.setBackgroundColor(getResources().getColor(R.color.Focus_Tab_Frag));
                } else {
                    cinemaTxt.setBackgroundColor(getResources().getColor(R.color.BgTabTextView));
                }
            }
        });

        // Each tab shows its own kind: cinemaList shows cinemaItems and seriesList shows
        // seriesItems.
        cinemaList.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        cinemaAdapter = new SeryalAdapter(cinemaItems, getContext(), cinemaList);
        cinemaList.setAdapter(cinemaAdapter);

        seriesList.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        seriesAdapter = new SeryalAdapter(seriesItems, getContext(), seriesList);
        seriesList.setAdapter(seriesAdapter);

        cinemaRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // A pull on either grid clears and reloads both, since one request fills both
                // lists.
                clearLists();
                loadShows(getContext());
            }
        });

        seriesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                clearLists();
                loadShows(getContext());
            }
        });

        // Loads on open only when a user name is set and loginState is "T"; otherwise the grids
        // stay empty until a pull.
        if(!AppConfig.userName.equals("") && AppConfig.loginState.equals("T"))
            loadShows(getContext());

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_main.openDrawer();
            }
        });

        menu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });

        return view;
    }
}
