/*
 * Searches cast members by name and shows the results in a grid that loads more pages as the user
 * scrolls. A search from the button or the keyboard's search action resets the paging state and
 * calls fetchPage. fetchPage posts the query with the next page number and appends the parsed rows
 * to the shared items list, which the CastsAdapter displays. Pull-to-refresh and the retry popup
 * both go through restartSearch. The fields pageNo, loadingPosition and noMoreData are shared by
 * every path and must be reset together. The activity also saves the global login and URL values
 * in onSaveInstanceState and restores them in onCreate.
 */
package com.raldetia.irubibox.Activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.adapters.CastsAdapter;
import app.adapters.LoadMoreListener;
import app.config.AppConfig;
import app.config.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.models.CastItem;

/**
 * The paging state is updated on the main thread from click handlers, the delayed load-more
 * runnable and Volley callbacks, so every change to it is made there.
 */
public class activity_search_cast extends AppCompatActivity {

    /**
     * This container takes the initial focus, so the search field does not start focused.
     */
    private LinearLayout mainLayout;
    private TextView titleView, helpView;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    /**
     * This list is owned by the activity and handed to the adapter by reference, so every change
     * here must be followed by a notify call on the adapter.
     */
    private List<CastItem> items;
    private CastsAdapter adapter;
    private RelativeLayout loadingMoreView;
    private RequestQueue queue;
    /**
     * pageNo is the last page requested, where 0 means none yet. loadingPosition is the index of
     * the null loading row, and 0 is treated as "no placeholder".
     */
    int pageNo, loadingPosition;
    /**
     * Becomes true when a page comes back with an empty array. fetchPage then stops sending
     * requests until a new search or restartSearch clears it.
     */
    boolean noMoreData;
    /**
     * castType stays "cast"; it is sent as cast_type and stored in every CastItem. query is the
     * last submitted text and is sent as q.
     */
    String castType, query;
    /** Set by the cast list, whose empty query lists everyone of its type. */
    boolean listsAll;
    private RelativeLayout adsLayout, adsCloseLayout;
    /**
     * The first network error shows the retry popup and clears this flag; later errors only show a
     * toast. Nothing in this class sets it back to true.
     */
    boolean retryAllowed;
    ////// Save State Keys //////
    private String keyUserName, keyAccountState, keyDownloadState, keyPlayState, keyLoginState, keyToken,
            keyBody, keyLanguage, keyUf, keyUf1, keyUf2, keyUf3,
            keyUf4, keyUf5, keyUf6, keyMmu, keyMyIp;

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity is closed, so it is not left open over the
        // previous screen.
        UiHelper.hideKeyboard(activity_search_cast.this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cast);

        // Starts with page 0, so the first fetchPage asks for page 1.
        pageNo = 0;
        loadingPosition = 0;
        noMoreData = false;
        items = new ArrayList<CastItem>();
        castType = "cast";
        query = "";
        retryAllowed = true;
        final Context context = activity_search_cast.this;
        // The grid's column count comes from resources, so it can differ per screen configuration.
        final int spanCount = context.getResources().getInteger(R.integer.SpanCount);
        RelativeLayout backView = (RelativeLayout) findViewById(R.id.RelBack_ActSerachCast);
        adsLayout = (RelativeLayout) findViewById(R.id.RelClosAds);
        adsCloseLayout = (RelativeLayout) findViewById(R.id.RelClosAdsBtn);
        mainLayout = (LinearLayout) findViewById(R.id.LinMain_ActSerachCast);
        searchInput = (EditText) findViewById(R.id.EditTxtSearch_ActSerachCast);
        titleView = (TextView) findViewById(R.id.TxtTitleToolbar_ActSerachCast);
        helpView = (TextView) findViewById(R.id.TxtHelp_ActSerachCast);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActSerachCast);
        recycler = (RecyclerView) findViewById(R.id.Recycler_ActSerachCast);
        LinearLayout searchBtn = (LinearLayout) findViewById(R.id.LinBtnSearch_ActSerachCast);
        loadingMoreView = (RelativeLayout) findViewById(R.id.RelLoadingMore_ASC);
        mainLayout.requestFocus();

        ////// Save State //////
        keyUserName = "user_name_Config";
        keyAccountState = "StateAcc_Config";
        keyDownloadState = "state_download_Config";
        keyPlayState = "state_play_Config";
        keyLoginState = "LoginState";
        keyToken = "token_Config";
        keyBody = "Body";
        keyLanguage = "Langueg_Title_Movies";
        keyUf = "uf";
        keyUf1 = "uf1";
        keyUf2 = "uf2";
        keyUf3 = "uf3";
        keyUf4 = "uf4";
        keyUf5 = "uf5";
        keyUf6 = "uf6";
        keyMmu = "mmu";
        keyMyIp = "Myipa";
        // The statics in AppConfig and activity_main can be lost if the process is recreated, so
        // they are read back from the bundle under the same keys onSaveInstanceState writes. A key
        // that is absent yields null.
        if (savedInstanceState != null) {
            AppConfig.userName = savedInstanceState.getString(keyUserName);
            AppConfig.accountState = savedInstanceState.getString(keyAccountState);
            AppConfig.downloadState = savedInstanceState.getString(keyDownloadState);
            AppConfig.playState = savedInstanceState.getString(keyPlayState);
            AppConfig.loginState = savedInstanceState.getString(keyLoginState);
            AppConfig.authToken = savedInstanceState.getString(keyToken);
            AppConfig.body = savedInstanceState.getString(keyBody);
            AppConfig.languageTitle = savedInstanceState.getString(keyLanguage);
            activity_main.baseUrl = savedInstanceState.getString(keyUf);
            activity_main.apiUrl = savedInstanceState.getString(keyUf1);
            activity_main.mediaUrl = savedInstanceState.getString(keyUf2);
            activity_main.siteUrl = savedInstanceState.getString(keyUf3);
            activity_main.panelUrl = savedInstanceState.getString(keyUf4);
            activity_main.updateUrl = savedInstanceState.getString(keyUf5);
            activity_main.extraUrl = savedInstanceState.getString(keyUf6);
            AppConfig.mmu = savedInstanceState.getString(keyMmu);
            AppConfig.ipAddress = savedInstanceState.getString(keyMyIp);
        }
        ////// Save State //////

        recycler.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The adapter receives the recycler so it can watch scrolling and call the load-more
        // listener set below.
        adapter = new CastsAdapter(items, activity_search_cast.this, recycler);
        recycler.setAdapter(adapter);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpView.setVisibility(View.GONE);
                // Concatenating with an empty string turns the Editable into a String. Text made
                // only of spaces counts as non-empty and is searched.
                String q = searchInput.getText() + "";
                if (!q.equals("")) {
                    UiHelper.hideKeyboard(activity_search_cast.this);
                    swipeRefresh.setRefreshing(true);
                    // Clearing the list, resetting pageNo to 0 and clearing noMoreData together
                    // make fetchPage request page 1 for the new query instead of continuing the
                    // old one.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    recycler.removeAllViewsInLayout();
                    pageNo = 0;
                    noMoreData = false;
                    query = q;
                    titleView.setText(query);
                    try {
                        fetchPage(context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // An empty field sends nothing and only shows a long toast.
                    Toast.makeText(activity_search_cast.this, "لطفا نام بازیگر را جهت جستجو وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed by returning true. Other actions
                // return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    // The keyboard is hidden through InputMethodManager here, after clearFocus,
                    // and the rest of the handler is the same reset-and-fetch flow as the search
                    // button.
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    String q = searchInput.getText() + "";
                    if (!q.equals("")) {
                        helpView.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(true);
                        items.clear();
                        adapter.notifyDataSetChanged();
                        recycler.removeAllViewsInLayout();
                        pageNo = 0;
                        noMoreData = false;
                        query = q;
                        titleView.setText(query);
                        try {
                            fetchPage(context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity_search_cast.this, "لطفا نام بازیگر را جهت جستجو وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reruns the current query (or the cast list) from page 1. It
                // does nothing if no query has been run yet.
                restartSearch(context);
            }
        });

        adapter.setListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Called by the adapter when the list is scrolled near its end.
                loadingMoreView.setVisibility(View.VISIBLE);
                // a null entry stands for the loading row at the end of the list
                items.add(null);
                // The placeholder is the last element, so its index is size minus one. For
                // example, with 20 rows it sits at 20, and the next response removes index 20
                // before adding new rows.
                loadingPosition = items.size() - 1;
                adapter.notifyItemInserted(loadingPosition);
                // The Handler is created on the main thread, so the fetch runs there after a 2000
                // ms delay while the loading row stays visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetchPage(context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adsCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Used by pull-to-refresh and the retry popup's OK button.
     */
    private void restartSearch(Context context) {
        // With an empty query (outside the cast list) nothing is fetched, but the spinner is
        // stopped so it does not spin forever.
        if (query.length() > 0 || listsAll) {
            // Resets the list, pageNo and noMoreData together so the rerun starts at page 1.
            items.clear();
            recycler.removeAllViews();
            adapter.notifyDataSetChanged();
            noMoreData = false;
            pageNo = 0;
            loadingPosition = 0;
            fetchPage(context);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    void fetchPage(final Context context) {
        // When isVpnActive returns true, nothing happens. The spinner and the loading view
        // keep whatever state they already have.
        if (!UiHelper.isVpnActive()) {
            // After an empty page, further load-more calls send no request. They only hide the
            // loading view and drop the null row.
            if (!noMoreData) {
                try {
                    // The page number is incremented before sending. For example, a second scroll
                    // after page 1 requests page 2. A failed request takes it back.
                    pageNo = pageNo + 1;
                    // For example, pageNo 3 gives "search_cast&pageno=3", which is appended to the
                    // media URL and the API path.
                    final String path = "search_cast" + "&pageno=" + pageNo;
                    Log.d("fdsjfdslkf", "url : " + path);
                    String url = activity_main.mediaUrl + AppConfig.apiPath + path;
                    // The first call creates the screen's request queue, and later calls reuse it.
                    if (queue == null) queue = Volley.newRequestQueue(context);
                    // Volley delivers both callbacks on the main thread, so they can touch the
                    // views and the list directly.
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingMoreView.setVisibility(View.GONE);
                            try {
                                // the response arrives as ISO-8859-1 and is re-read as UTF-8
                                String result = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                Log.d("fdsjfdslkf", "Data : " + result);
                                // The empty-response handler runs, and then parsing continues. The
                                // JSON constructor then throws, and the outer catch stops the
                                // spinner.
                                if (result.equals("")) {
                                    // This is the shared UiHelper popup, not this class's
                                    // showDisconnectPopup.
                                    UiHelper.showDisconnectPopup(context, adsLayout);
                                }
                                JSONObject mainJson = new JSONObject(result);
                                // The array is read as text and parsed again. This works whether
                                // the server sends movie_list as an array or as a string that
                                // holds one.
                                String movie_list = mainJson.getString("movie_list");
                                JSONArray castArray = new JSONArray(movie_list);
                                int jsonLength = castArray.length();
                                if (jsonLength == 0) {
                                    noMoreData = true;
                                } else {
                                    noMoreData = false;
                                }
                                // These holders are reused for every row, so a row only reaches
                                // the list after all three fields have been read.
                                String CastId = "", CastName = "", CastPicUrl = "";
                                JSONObject jsonObject;
                                    try {
                                        // The placeholder is removed on every page, an empty last
                                        // page included.
                                        if (loadingPosition != 0) {
                                            items.remove(loadingPosition);
                                            adapter.notifyItemRemoved(loadingPosition);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                if (jsonLength > 0) {
                                    // If a field is missing, the exception is logged and the row
                                    // is skipped.
                                    for (int i = 0; i < jsonLength; i++) {
                                        try {
                                            jsonObject = castArray.getJSONObject(i);
                                            CastId = jsonObject.getString("id");
                                            CastName = jsonObject.getString("name");
                                            CastPicUrl = jsonObject.getString("pic_url");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                        // Each row is notified as it is added, so results appear
                                        // in the grid one by one.
                                        items.add(new CastItem(CastId, CastName, CastPicUrl, castType));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                swipeRefresh.setRefreshing(false);
                                // Clearing the adapter's loading flag lets the next scroll near
                                // the end call onLoadMore again.
                                adapter.setLoading(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                swipeRefresh.setRefreshing(false);
                                // List.remove(Object) drops only the first null, which is the
                                // single loading placeholder.
                                items.remove(null);
                                adapter.notifyDataSetChanged();
                                adapter.setLoading(false);
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingMoreView.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            // The page that failed is taken back, so the next attempt asks for it
                            // again. For example, if page 2 fails, pageNo returns to 1 and the
                            // next fetch sends 2.
                            pageNo = pageNo - 1;
                            items.remove(null);
                            adapter.notifyDataSetChanged();
                            adapter.setLoading(false);
                            if (retryAllowed) {
                                retryAllowed = false;
                                // This calls the class's own popup, whose OK button reruns the
                                // whole search through restartSearch.
                                showDisconnectPopup(context, adsLayout);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.authToken);
                            params.put("body", AppConfig.body);
                            params.put("q", query);
                            params.put("langueg", AppConfig.languageTitle);
                            params.put("cast_type", castType);
                            return params;
                        }
                    };
                    // The request is queued asynchronously and fetchPage returns at once. The
                    // callbacks above finish the paging state.
                    queue.add(request);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                loadingMoreView.setVisibility(View.GONE);
                items.remove(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a full-screen, focusable popup over viewLocation. OK reruns the search from page 1,
     * and No only closes the popup.
     */
    private void showDisconnectPopup(final Context context, View viewLocation) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_show_disconnect, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take touches and the back key. update applies the flag to the
        // window.
        popupWindow.setFocusable(true);
        popupWindow.update();
        Button okBtn = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        Button noBtn = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartSearch(context);
                popupWindow.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(viewLocation, Gravity.CENTER, 0, 0);
    }/////// Disconnect Popup

    ////////////////////// Save State ////////////////////
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key names must match the ones read in onCreate, or the restore there gets null for
        // the mismatched value.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(keyUserName, AppConfig.userName);
        savedInstanceState.putString(keyAccountState, AppConfig.accountState);
        savedInstanceState.putString(keyDownloadState, AppConfig.downloadState);
        savedInstanceState.putString(keyPlayState, AppConfig.playState);
        savedInstanceState.putString(keyLoginState, AppConfig.loginState);
        savedInstanceState.putString(keyToken, AppConfig.authToken);
        savedInstanceState.putString(keyBody, AppConfig.body);
        savedInstanceState.putString(keyLanguage, AppConfig.languageTitle);
        savedInstanceState.putString(keyUf, activity_main.baseUrl);
        savedInstanceState.putString(keyUf1, activity_main.apiUrl);
        savedInstanceState.putString(keyUf2, activity_main.mediaUrl);
        savedInstanceState.putString(keyUf3, activity_main.siteUrl);
        savedInstanceState.putString(keyUf4, activity_main.panelUrl);
        savedInstanceState.putString(keyUf5, activity_main.updateUrl);
        savedInstanceState.putString(keyUf6, activity_main.extraUrl);
        savedInstanceState.putString(keyMmu, AppConfig.mmu);
        savedInstanceState.putString(keyMyIp, AppConfig.ipAddress);
    }


}
