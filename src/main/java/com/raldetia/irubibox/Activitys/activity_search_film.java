/*
 * Shows film search results in a grid, one page at a time, by POSTing the query to the media
 * server's search endpoint with Volley. Most entry points clear the list and paging state and then
 * call loadSearchPage: the search button, the keyboard search action, swipe-to-refresh and the
 * disconnect popup's OK button. An intent extra starts the first search, and the adapter's
 * load-more callback adds a null placeholder row and calls loadSearchPage again after a delay. The
 * fields page, noMoreResults, loadingItemIndex and searchKey are shared by these entry points and
 * the Volley callbacks, which all run on the main thread. Login and server settings held in static
 * fields of AppConfig and activity_main are written to the instance state bundle and read back
 * when the activity is recreated.
 */
package com.raldetia.irubibox.Activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapters.LoadMoreListener;
import app.adapters.SerialHomeAdapter;

import app.config.AppConfig;
import app.config.UiHelper;

import app.models.MovieItem;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class activity_search_film extends AppCompatActivity {

    /**
     * Backing list of the adapter; a null entry is the load-more placeholder row, so every path
     * that ends loading removes nulls from it.
     */
    private List<MovieItem> films;
    private SerialHomeAdapter filmAdapter;
    TextView titleText, helpText;
    EditText searchInput;
    RecyclerView recyclerView;
    /**
     * Last page number requested; 0 means nothing is loaded yet, so the next request asks for page
     * 1.
     */
    int page = 0;
    /**
     * Set when a page comes back empty; while true, a load-more call only removes the placeholder
     * and sends no request.
     */
    boolean noMoreResults = false;
    /**
     * Current query; loadSearchPage rewrites its spaces to '+' in place, so "star wars" is stored
     * and sent as "star+wars" from the first request on.
     */
    String searchKey = "";
    /**
     * Position of the null placeholder added by load-more; the response handler treats 0 as no
     * placeholder pending.
     */
    int loadingItemIndex;
    /**
     * Limits the disconnect popup to the first failed request of this activity instance; the error
     * handler clears it after showing.
     */
    boolean showPopupOnError;
    private TextView notFoundText;
    private RelativeLayout loadingMoreView;
    SwipeRefreshLayout swipeRefresh;

    // کلیدها
    private String userNameKey, accountStateKey, downloadStateKey, playStateKey, loginStateKey, tokenKey, bodyKey,
            languageKey, ufKey, uf1Key, uf2Key, uf3Key, uf4Key, uf5Key, uf6Key, mmuKey, myIpKey;

    /**
     * Requests page page+1 for searchKey and appends the results to films. On success,
     * noMoreResults reflects whether that page was empty. On failure, page is rolled back so the
     * same page is asked for again.
     */
    private void loadSearchPage(Context context){

        // While UiHelper reports an active VPN, nothing is sent and no flag or view is changed, so
        // a refresh spinner started by the caller keeps running.
        if (!UiHelper.isVpnActive()){
            if (!noMoreResults){
                try {
                    // The page number is incremented before the request, so the first call after a
                    // reset to 0 asks for page 1. A failed request takes it back.
                    page ++;
                    // Runs on every call, but after the first conversion there are no spaces left,
                    // so later pages send the same key.
                    searchKey = searchKey.replaceAll(" ","+");
                    // For the third page the URL ends in "search&pageno=3"; the query itself
                    // travels in the POST body from getParams.
                    String url = activity_main.mediaUrl + AppConfig.apiPath + "search" + "&pageno=" + page;

                    StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                loadingMoreView.setVisibility(View.GONE);
                                // تبدیل کدگذاری پاسخ به UTF-8
                                String json= new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONObject jsonObj = new JSONObject(json);
                                // The result list is read from the "all" field of the response
                                // object.
                                JSONArray jsonArray = new JSONArray(jsonObj.getString("all"));
                                int resultCount = jsonArray.length();
                                if (resultCount == 0){
                                    noMoreResults = true;
                                    // The not-found text appears only when the first page is
                                    // empty; an empty later page just ends paging.
                                    if (page == 1){
                                        notFoundText.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    noMoreResults = false;
                                }
                                    try {
                                        // Removes the placeholder row that onLoadMore added,
                                        // before the new items are appended after it.
                                        if (loadingItemIndex != 0){
                                            films.remove(loadingItemIndex);
                                            filmAdapter.notifyItemRemoved(loadingItemIndex);
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                // The fields are declared outside the loop, so an item whose
                                // parsing fails part way keeps the values of the previous item,
                                // but the continue below skips adding it.
                                if (resultCount > 0){
                                    String id= "", filmName = "", filmFreeCost = "", filmPrice = "", filmImage = "", realCost = "",
                                            discount = "", year = "", imdb = "";
                                    // An object with a missing key is skipped. Cost, price and
                                    // discount are always empty here.
                                    for (int i=0; i<resultCount; i++){
                                        try {
                                            JSONObject filmJson = jsonArray.getJSONObject(i);
                                            id = filmJson.getString("videos_id");
                                            filmName = filmJson.getString("title");
                                            filmImage = filmJson.getString("thumbnail_url");
                                            year = filmJson.getString("year");
                                            imdb = filmJson.getString("imdb");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            continue;
                                        }
                                        films.add(new MovieItem(id, filmName, filmFreeCost, filmPrice, filmImage, realCost, discount, year, imdb));
                                    }

                                    // A full refresh rather than a range insert, since both the
                                    // removal above and the appends change positions.
                                    filmAdapter.notifyDataSetChanged();
                                }
                                // Clears the adapter's loading flag and stops the refresh spinner
                                // on every successful response, empty or not.
                                filmAdapter.setLoading(false);
                                swipeRefresh.setRefreshing(false);

                            }catch (Exception e){
                                e.printStackTrace();
                                // List.remove(Object) removes the first null, the placeholder, and
                                // leaves the list unchanged when there is none.
                                films.remove(null);
                                filmAdapter.notifyDataSetChanged();
                                filmAdapter.setLoading(false);
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The popup appears only for the first failure; later failures just
                            // clean up quietly.
                            if (showPopupOnError){
                                showDisconnectPopup(context, searchInput);
                                showPopupOnError = false;
                            }
                            loadingMoreView.setVisibility(View.GONE);
                            // Undoes the increment made before sending, so the next attempt asks
                            // for the same page.
                            page --;
                            films.remove(null);
                            filmAdapter.notifyDataSetChanged();
                            filmAdapter.setLoading(false);
                            swipeRefresh.setRefreshing(false);
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams()
                        {
                            // Sent as form fields of the POST; q carries the '+'-joined key and
                            // the remaining fields come from the static login settings.
                            Map<String, String> params= new HashMap<>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.authToken);
                            params.put("body", AppConfig.body);
                            params.put("q", searchKey);
                            params.put("langueg", AppConfig.languageTitle);
                            return params;
                        }
                    };
                    // A new request queue is built for each call instead of reusing one.
                    Volley.newRequestQueue(context).add(req);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                // Paging has ended: this hides the loading bar and drops the placeholder that
                // onLoadMore has just added.
                loadingMoreView.setVisibility(View.GONE);
                films.remove(null);
                filmAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a full-screen, focusable popup centred over anchor. OK restarts the current search
     * from page 1; No only closes the popup.
     */
    private void showDisconnectPopup(Context context, View anchor) {
        View popupView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_show_disconnect, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();

        Button okButton = popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        Button noButton = popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the swipe-refresh listener: empty list, page 0, paging re-enabled
                // and no placeholder pending, then page 1 is requested.
                swipeRefresh.setRefreshing(true);
                films.clear();
                recyclerView.removeAllViews();
                filmAdapter.notifyDataSetChanged();
                noMoreResults = false;
                page = 0;
                loadingItemIndex = 0;
                loadSearchPage(activity_search_film.this);
                popup.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before leaving so it does not stay open over the previous
        // screen.
        UiHelper.hideKeyboard(activity_search_film.this);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_film);
        swipeRefresh = findViewById(R.id.Swipe_ActSearch);
        notFoundText = findViewById(R.id.TxtNotFound_ActSearch);

        loadingMoreView = findViewById(R.id.RelLoadingMore_ASF);
        films = new ArrayList<>();
        showPopupOnError = true;
        int spanCount = getResources().getInteger(R.integer.SpanCount);
        // Bundle keys for the saved settings; onCreate and onSaveInstanceState must use the same
        // key for each value or restored settings come back null.
        userNameKey = "user_name_Config";
        accountStateKey = "StateAcc_Config";
        downloadStateKey = "state_download_Config";
        playStateKey = "state_play_Config";
        loginStateKey = "LoginState";
        tokenKey = "token_Config";
        bodyKey = "Body";
        languageKey = "Langueg_Title_Movies";
        ufKey = "uf";
        uf1Key = "uf1";
        uf2Key = "uf2";
        uf3Key = "uf3";
        uf4Key = "uf4";
        uf5Key = "uf5";
        uf6Key = "uf6";
        mmuKey = "mmu";
        myIpKey = "Myipa";

        // Only a recreated activity has a bundle; its values overwrite the static settings, which
        // may have been lost with the process, before any request reads them.
        if (savedInstanceState != null){
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(accountStateKey);
            AppConfig.downloadState = savedInstanceState.getString(downloadStateKey);
            AppConfig.playState = savedInstanceState.getString(playStateKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(tokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(languageKey);

            activity_main.baseUrl = savedInstanceState.getString(ufKey);
            activity_main.apiUrl = savedInstanceState.getString(uf1Key);
            activity_main.mediaUrl = savedInstanceState.getString(uf2Key);
            activity_main.siteUrl = savedInstanceState.getString(uf3Key);
            activity_main.panelUrl = savedInstanceState.getString(uf4Key);
            activity_main.updateUrl = savedInstanceState.getString(uf5Key);
            activity_main.extraUrl = savedInstanceState.getString(uf6Key);
            AppConfig.mmu = savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress = savedInstanceState.getString(myIpKey);
        }

        searchInput = findViewById(R.id.EditTxtSearch_ActSearchFilm);
        LinearLayout search = findViewById(R.id.LinBtnSearch_ActSearchFilm);
        LinearLayout root = findViewById(R.id.LinMain_ActSearchFilm);
        root.requestFocus();
        recyclerView = findViewById(R.id.Recycler_ActSerachFilm);
        titleText = findViewById(R.id.TxtTitleToolbar_ActSerachFilm);
        helpText = findViewById(R.id.TxtHelp_ActSearch);
        RelativeLayout back = findViewById(R.id.RelBack_ActSerachFilm);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The adapter shares the films list, so changes made here must be followed by a notify
        // call for the grid to update.
        filmAdapter = new SerialHomeAdapter(films, this, recyclerView);
        recyclerView.setAdapter(filmAdapter);

        Bundle extras = getIntent().getExtras();
        // When started with a "SearchKey" extra, the first page is requested at once with the key
        // as the title; otherwise the screen waits for input.
        if (extras != null) {
            swipeRefresh.setRefreshing(true);
            searchKey = extras.getString("SearchKey");
            titleText.setText(searchKey);
            helpText.setVisibility(View.GONE);
            loadSearchPage(activity_search_film.this);
        }else {
            swipeRefresh.setRefreshing(false);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpText.setVisibility(View.GONE);
                String query = searchInput.getText() + "";
                // An empty field shows a toast and leaves the current results in place.
                if (!query.equals("")){
                    UiHelper.hideKeyboard(activity_search_film.this);
                    notFoundText.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(true);
                    films.clear();
                    filmAdapter.notifyDataSetChanged();
                    // Clears the recycler's child views as well as the data, so no rows from the
                    // old query are drawn before the new page arrives.
                    recyclerView.removeAllViewsInLayout();
                    // Resetting page and noMoreResults lets a new query start at page 1 even after
                    // the previous one ran out of results.
                    page = 0;
                    noMoreResults = false;
                    searchKey = query;
                    titleText.setText(searchKey);

                    try {
                        loadSearchPage(activity_search_film.this);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(activity_search_film.this, "لطفا متنی جهت جستجو وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Called by the adapter when more rows are wanted. It appends a null placeholder, stores
        // its position and requests the next page two seconds later.
        filmAdapter.setListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadingMoreView.setVisibility(View.VISIBLE);
                // آیتم خالی برای نمایش در حال بارگذاری
                films.add(null);
                // The placeholder is the last element, so its index is size-1, e.g. 20 after a
                // first page of 20 films.
                loadingItemIndex = films.size() -1;
                filmAdapter.notifyItemInserted(loadingItemIndex);
                // The Handler is bound to the main thread's looper, so the delayed load runs on
                // the UI thread like the other callers.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadSearchPage(activity_search_film.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, and
                // other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clears focus and closes the keyboard before checking the text, so it closes
                    // even when the query is empty.
                    searchInput.clearFocus();
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    String query = searchInput.getText() + "";
                    if (!query.equals("")){
                        notFoundText.setVisibility(View.GONE);
                        helpText.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(true);
                        films.clear();
                        filmAdapter.notifyDataSetChanged();
                        recyclerView.removeAllViewsInLayout();
                        page = 0;
                        noMoreResults = false;
                        searchKey = query;
                        titleText.setText(searchKey);

                        try {
                            loadSearchPage(activity_search_film.this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(activity_search_film.this, "لطفا متنی جهت جستجو وارد نمایید", Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
                return false;
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no query yet there is nothing to reload, so the spinner that the gesture
                // started is simply stopped.
                if (searchKey.length() > 0){
                    notFoundText.setVisibility(View.GONE);
                    films.clear();
                    recyclerView.removeAllViews();
                    filmAdapter.notifyDataSetChanged();
                    noMoreResults = false;
                    page = 0;
                    // Resetting the placeholder index keeps the response handler from removing a
                    // row at a stale position in the fresh list.
                    loadingItemIndex = 0;
                    loadSearchPage(activity_search_film.this);
                }else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the static login and server settings under the keys set in onCreate, so a
        // recreated activity can restore them before it sends requests.
        savedInstanceState.putString(userNameKey, AppConfig.userName);
        savedInstanceState.putString(accountStateKey, AppConfig.accountState);
        savedInstanceState.putString(downloadStateKey, AppConfig.downloadState);
        savedInstanceState.putString(playStateKey, AppConfig.playState);
        savedInstanceState.putString(loginStateKey, AppConfig.loginState);
        savedInstanceState.putString(tokenKey, AppConfig.authToken);
        savedInstanceState.putString(bodyKey, AppConfig.body);
        savedInstanceState.putString(languageKey, AppConfig.languageTitle);


        savedInstanceState.putString(ufKey, activity_main.baseUrl);
        savedInstanceState.putString(uf1Key, activity_main.apiUrl);
        savedInstanceState.putString(uf2Key, activity_main.mediaUrl);
        savedInstanceState.putString(uf3Key, activity_main.siteUrl);
        savedInstanceState.putString(uf4Key, activity_main.panelUrl);
        savedInstanceState.putString(uf5Key, activity_main.updateUrl);
        savedInstanceState.putString(uf6Key, activity_main.extraUrl);
        savedInstanceState.putString(mmuKey, AppConfig.mmu);
        savedInstanceState.putString(myIpKey, AppConfig.ipAddress);
    }


}
