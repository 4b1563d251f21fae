/*
 * Shows a grid of movies for one cast member, named by the `id`, `title`, `Cast_type` and
 * `pic_url` intent extras. Pages come from POST requests built in `loadProduct`.
 * `CastResponseListener` parses each reply into the shared `items` list and sets `endReached` and
 * `loadingIndex`. Pull-to-refresh and the retry popup both clear the list and reset paging before
 * loading page one again. Reaching the end of the grid appends a null placeholder and asks for the
 * next page after a delay. Server settings and session values held in static fields of `AppConfig`
 * and `activity_main` are saved to and restored from the instance state bundle, because the
 * requests depend on them.
 */
package com.raldetia.irubibox.Activitys;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.LoadMoreListener;
import app.adapters.SeryalAdapter;
import app.config.AppConfig;
import app.config.CircleBitmapTransform;
import app.config.UiHelper;
import app.models.MovieItem;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class activity_casts extends AppCompatActivity {

    TextView TxtTitleToolbar;
    RelativeLayout RelBack_ActCountry;

    RelativeLayout RelClosAds;
    RelativeLayout RelClosAdsBtn;
    SwipeRefreshLayout Swipe_ActGenre;
    RelativeLayout RelBtnMore_ActGenre;

    /**
     * Bottom loading bar, shown while a further page is pending and hidden by both the response
     * and error paths.
     */
    RelativeLayout RelLoadingMore_ActCast;
    RecyclerView Recycler_ActCountry;
    SeryalAdapter adapter;

    TextView TxtCatName_ActGenre;
    ImageView ImgCast_ActGenre;

    /**
     * The same list object is handed to the adapter, so rows added here or by the response
     * listener show up after a notify call. Null entries are loading placeholders.
     */
    List<MovieItem> items ;
    /**
     * Number of the last page requested; 0 means none yet, so the next request asks for page 1.
     */
    int pageNo = 0;
    /**
     * Position of the null placeholder added by `onLoadMore`.
     */
    int loadingIndex = 0;


    /**
     * These hold bundle keys, not values; they are assigned in `initComponents`, which must run
     * before the bundle is read.
     */
    private String UserName;
    private String DownloadState;
    private String PlayState;
    private String LoginState;
    private String Token;
    private String Body;
    private String Langueg;

    private String KStateAcc = "StateAcc_Config";
    private String Kuf = "uf";
    private String Kuf1 = "uf1";
    private String Kuf2 = "uf2";
    private String Kuf3 = "uf3";
    private String Kuf4 = "uf4";
    private String Kuf5 = "uf5";
    private String Kuf6 = "uf6";
    private String KmyIpa = "Myipa";
    private String KmMU = "mmu";

    /**
     * Set by the response listener when a page comes back empty; while it is true, `loadProduct`
     * sends nothing.
     */
    boolean endReached = false;

    String id;
    String cast_type;
    String category = "";
    /**
     * The first failed request shows the retry popup; later failures show only a toast.
     */
    boolean showChackConnect = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casts);

        // Must come before `savedInstanceComponents`, since it assigns the key strings that method
        // reads and creates `items` before the adapter is built.
        initComponents();
        if (savedInstanceState!=null){
            savedInstanceComponents(savedInstanceState);
        }

        OnClickComponents();

        // Number of grid columns, taken from a resource so it can differ per screen configuration.
        int spanCount= getResources().getInteger(R.integer.SpanCount);
        // The spinner stays on until the first reply or error turns it off.
        Swipe_ActGenre.setRefreshing(true);

        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            id = extras.getString("id");
            String title = extras.getString("title");
            cast_type = extras.getString("Cast_type");
            String pic_url = extras.getString("pic_url");
            TxtTitleToolbar.setText(title);
            TxtCatName_ActGenre.setText(title);
            // An empty URL shows the placeholder drawable; otherwise Picasso loads the picture and
            // crops it to a circle.
            if (pic_url.length()==0){
                ImgCast_ActGenre.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
            }else {
                Picasso
                        .with(this)
                        .load(pic_url)
                        .transform(new CircleBitmapTransform())
                        .into(ImgCast_ActGenre);

            }

            ImgCast_ActGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full picture screen with the same URL, captured from the extras
                    // above.
                    Intent intent = new Intent(activity_casts.this,activity_show_img.class);
                    intent.putExtra("picurl",pic_url);
                    startActivity(intent);

                }
            });

            Recycler_ActCountry.setLayoutManager(new GridLayoutManager(this,spanCount));

            // Created before `loadProduct` runs, because the response listener calls `notify` on
            // this adapter.
            adapter = new SeryalAdapter(items, this, Recycler_ActCountry);

            Recycler_ActCountry.setAdapter(adapter) ;
            loadProduct(this);

            Swipe_ActGenre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clears the list and resets every paging field, so the next request asks for
                    // page 1 again with the end flag cleared.
                    items.clear();
                    Recycler_ActCountry.removeAllViews();
                    adapter.notifyDataSetChanged();
                    pageNo = 0;
                    loadingIndex = 0;
                    endReached = false;
                    loadProduct(activity_casts.this);

                }
            });
            adapter.setLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    //add loading progress view
                    RelLoadingMore_ActCast.setVisibility(View.VISIBLE);

                    // Example: with 12 movies shown, the null goes to position 12 and
                    // `loadingIndex` becomes 12, which the response listener later removes by
                    // position.
                    items.add(null);
                    loadingIndex = items.size() - 1;
                    adapter.notifyItemInserted(loadingIndex);

                    // Waits 2000 ms before asking for the next page; the `Handler` uses this
                    // thread's looper, so `loadProduct` runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadProduct(activity_casts.this);

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    }, 2000);

                }
            });
        }

    }
    /**
     * Sends one POST request for the next page of this cast member's movies. The request is
     * skipped when `UiHelper.isVpnActive()` returns true, and no view is changed in that case. The
     * reply goes to `CastResponseListener`, and errors go to the listener defined here.
     */
    private void loadProduct(final Context context) {

        if (!UiHelper.isVpnActive()) {
            if (!endReached) {
                try {
                    // Incremented before the request is sent; the error listener takes it back, so
                    // a failed page is asked for again.
                    pageNo++;
                    // Example: on a first load `pageNo` goes from 0 to 1, giving
                    // "show_movie_cast&pageno=1".
                    String Url = "show_movie_cast&pageno=" + pageNo;
                    // `CastResponseListener` stores this value in every `MovieItem` it builds.
                    category = "all";
                    // Depends on activity_main.mediaUrl being set; after a process restart it is
                    // restored from the saved bundle.
                    Url = activity_main.mediaUrl + AppConfig.apiPath + Url;

                    // Request a string response from the provided URL.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                            new CastResponseListener(this, context),
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Display error message whenever an error occurs
                                    RelLoadingMore_ActCast.setVisibility(View.GONE);
                                    // Undoes the loading state set by the refresh gesture or
                                    // `onLoadMore`, so another load can start.
                                    Swipe_ActGenre.setRefreshing(false);
                                    pageNo--;
                                    // Removes the first null placeholder by value, if one was
                                    // added.
                                    items.remove(null);
                                    adapter.notifyDataSetChanged();

                                    adapter.setLoading(false);
                                    if (showChackConnect) {
                                        showChackConnect = false;
                                        showDisconnectPopup(context, RelClosAds);

                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                                    }
                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() {
                            // Posting parameter with request
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.authToken);
                            params.put("body", AppConfig.body);
                            // `id` and `cast_type` come from the intent extras, or stay empty
                            // strings as set in `initComponents`.
                            params.put("cast_id", id);
                            params.put("cast_type", cast_type);
                            params.put("langueg", AppConfig.languageTitle);

                            return params;
                        }

                    };

                    // A new request queue is built for each call.
                    Volley.newRequestQueue(context).add(stringRequest);

                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else {
                // Past the last page, the loading row and the null placeholder are removed.
                RelLoadingMore_ActCast.setVisibility(View.GONE);
                items.remove(null);
                adapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Full-screen retry dialog. OK clears the list, resets paging and loads page 1, the same way
     * pull-to-refresh does; No only closes it.
     */
    private void showDisconnectPopup(Context context, View anchor) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_show_disconnect, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();
        final Button Btnok = popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
        final Button Btnno = popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);

        Btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the spinner again, since `loadProduct` turns it off only through its
                // listeners.
                Swipe_ActGenre.setRefreshing(true);
                items.clear();
                Recycler_ActCountry.removeAllViews();
                adapter.notifyDataSetChanged();
                endReached = false;
                pageNo = 0;
                loadingIndex = 0;
                loadProduct(activity_casts.this);
                popupWindow.dismiss();

            }
        });

        Btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

    }

    /**
     * Binds the layout's views and gives the bundle key fields their values. It also creates
     * `items` and empty defaults for `id` and `cast_type`, which `getParams` reads if no extras
     * arrive.
     */
    private void initComponents() {

        RelBack_ActCountry = findViewById(R.id.RelBack_ActCountry);
        TxtTitleToolbar = findViewById(R.id.TxtTitleToolbar_ActCountry);

        Swipe_ActGenre = findViewById(R.id.Swipe_ActGenre);
        RelClosAds = findViewById(R.id.RelClosAds);
        RelClosAdsBtn = findViewById(R.id.RelClosAdsBtn);
        RelBtnMore_ActGenre = findViewById(R.id.RelBtnMore_ActGenre);

        RelLoadingMore_ActCast = findViewById(R.id.RelLoadingMore_ActCast);
        Recycler_ActCountry = findViewById(R.id.Recycler_ActCountry);

        TxtCatName_ActGenre = findViewById(R.id.TxtCatName_ActGenre);
        ImgCast_ActGenre = findViewById(R.id.ImgCast_ActGenre);

        UserName = "user_name_Config";
        KStateAcc = "StateAcc_Config";
        DownloadState = "state_download_Config";
        PlayState = "state_play_Config";
        LoginState = "LoginState";
        Token = "token_Config";
        Body = "Body";
        Langueg = "Langueg_Title_Movies";

        Kuf = "uf";
        Kuf1 = "uf1";
        Kuf2 = "uf2";
        Kuf3 = "uf3";
        Kuf4 = "uf4";
        Kuf5 = "uf5";
        Kuf6 = "uf6";
        KmMU = "mmu";
        KmyIpa = "Myipa";

        items = new ArrayList<>();
        id = "";
        cast_type = "";

    }
    /**
     * Restores static session and server values after the process was recreated. Each key must
     * match the one used in `onSaveInstanceState`, and a key that is absent gives null.
     */
    private void savedInstanceComponents(Bundle savedInstanceState) {

            AppConfig.userName = (savedInstanceState.getString(UserName));
            AppConfig.accountState = (savedInstanceState.getString(KStateAcc));
            AppConfig.downloadState = (savedInstanceState.getString(DownloadState));
            AppConfig.playState = (savedInstanceState.getString(PlayState));
            AppConfig.loginState = (savedInstanceState.getString(LoginState));
            AppConfig.authToken = (savedInstanceState.getString(Token));
            AppConfig.body = (savedInstanceState.getString(Body));
            AppConfig.languageTitle = (savedInstanceState.getString(Langueg));

            activity_main.baseUrl =(savedInstanceState.getString(Kuf));
            activity_main.apiUrl =(savedInstanceState.getString(Kuf1));
            // `loadProduct` builds every request URL from `mediaUrl`, so this value must be back
            // before the first load.
            activity_main.mediaUrl =(savedInstanceState.getString(Kuf2));
            activity_main.siteUrl =(savedInstanceState.getString(Kuf3));
            activity_main.panelUrl =(savedInstanceState.getString(Kuf4));
            activity_main.updateUrl =(savedInstanceState.getString(Kuf5));
            activity_main.extraUrl =(savedInstanceState.getString(Kuf6));

            AppConfig.mmu = savedInstanceState.getString(KmMU);
            AppConfig.ipAddress = savedInstanceState.getString(KmyIpa);

        }

    private void OnClickComponents() {

        RelBack_ActCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Hides the ads overlay, which is also the anchor for the retry popup.
        RelClosAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelClosAds.setVisibility(View.GONE);

            }
        });

    }
    /**
     * Writes the static values under the same keys `savedInstanceComponents` reads, so a recreated
     * activity can still build requests.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(UserName, AppConfig.userName);
        outState.putString(KStateAcc, AppConfig.accountState);
        outState.putString(DownloadState, AppConfig.downloadState);
        outState.putString(PlayState, AppConfig.playState);
        outState.putString(LoginState, AppConfig.loginState);
        outState.putString(Token, AppConfig.authToken);
        outState.putString(Body, AppConfig.body);
        outState.putString(Langueg, AppConfig.languageTitle);

        outState.putString(Kuf, activity_main.baseUrl);
        outState.putString(Kuf1, activity_main.apiUrl);
        outState.putString(Kuf2, activity_main.mediaUrl);
        outState.putString(Kuf3, activity_main.siteUrl);
        outState.putString(Kuf4, activity_main.panelUrl);
        outState.putString(Kuf5, activity_main.updateUrl);
        outState.putString(Kuf6, activity_main.extraUrl);

        outState.putString(KmMU, AppConfig.mmu);
        outState.putString(KmyIpa, AppConfig.ipAddress);
    }
}
