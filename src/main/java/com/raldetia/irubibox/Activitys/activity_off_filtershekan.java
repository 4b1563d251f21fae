/*
 * Shows a grid of movies fetched in two steps. First the address passed in the "MsgNoConnection"
 * extra returns a server URL as plain text. Then, 1.5 seconds later, that URL plus
 * "v-no-connection.php" is posted to for a JSON list that fills the shared movies list behind
 * NewsAdapter. The refresh spinner starts on creation, and pull-to-refresh clears the list and
 * repeats only the second step with the stored server URL. Both requests go through one lazily
 * created Volley queue held in a field.
 */
package com.raldetia.irubibox.Activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.NewsAdapter;
import app.config.UiHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.raldetia.irubibox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.models.MovieItem;

public class activity_off_filtershekan extends androidx.appcompat.app.AppCompatActivity {

    private RecyclerView recycler;
    private NewsAdapter adapter;
    private List<MovieItem> movies;
    private SwipeRefreshLayout swipeRefresh;



    /**
     * The base address taken from the first reply. Every later list request and refresh builds its
     * URL from it.
     */
    String serverUrl;
    RequestQueue queue;
    String noConnectionMsg;
    /**
     * Put around "connection" in loadMovies. A serverUrl of "X/" gives "X/v-no-connection.php".
     */
    String urlPrefix = "v-no-" ;
    String urlSuffix = ".php" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_filtershekan);

        noConnectionMsg = "";

        TextView titleText =  (TextView) findViewById(R.id.TxtTitleToolbar_ActOff);
        RelativeLayout relBack = (RelativeLayout) findViewById(R.id.RelBack_ActOff);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActOff);
        recycler = (RecyclerView) findViewById(R.id.Recycler_ActOff);

        // The spinner starts before any request. Only a reply to the list request turns it off,
        // and request errors leave it running.
        swipeRefresh.setRefreshing(true);

        movies = new ArrayList<>();
        int spancount = getResources().getInteger(R.integer.SpanCount);

        // The extra holds the address that returns the server URL
        Bundle bundle = getIntent().getExtras();
        // Without extras no request is sent, and the spinner turned on above keeps running.
        if (bundle != null){
            noConnectionMsg = bundle.getString("MsgNoConnection");
            requestServerUrl(this, noConnectionMsg);
        }


        GridLayoutManager manager = new GridLayoutManager(this, spancount);
        recycler.setLayoutManager(manager);
        adapter = new NewsAdapter(movies, this, recycler);
        recycler.setAdapter(adapter);




        // A refresh empties the list and the adapter before loading again, so the reply's items
        // are not added to old ones.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                movies.clear();
                recycler.removeAllViews();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);
                loadMovies(activity_off_filtershekan.this);
            }
        });



        // The title and the back area show the same popup text. The back area does not leave the
        // screen.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.showMessagePopup(activity_off_filtershekan.this, recycler, getResources().getString(R.string.Txt28));
            }
        });

        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiHelper.showMessagePopup(activity_off_filtershekan.this, recycler, getResources().getString(R.string.Txt28));
            }
        });

    }


    private void requestServerUrl(android.content.Context context , String uri ) {

        Log.d("fdfhdjhiudsi", "uldc: " + uri);


        try {

            // The queue is created on first use. loadMovies checks the same field and reuses this
            // queue.
            if (queue == null) queue = Volley.newRequestQueue(context);
            StringRequest serverUrlRequest  = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Re-decode the body, which arrives as ISO-8859-1, as UTF-8
                        String decoded = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        Log.d("fdfhdjhiudsi", "Data2: " + decoded);


                        // Spaces, line feeds and carriage returns are stripped, so a reply with a
                        // trailing newline still gives a usable base URL.
                        decoded = decoded.replaceAll(" ", "");
                        decoded = decoded.replaceAll("\n", "");
                        decoded = decoded.replaceAll("\r", "");


                        // An empty reply stores nothing and schedules nothing, so the list stays
                        // empty and the spinner keeps running.
                        if ( !decoded.equals("") ) {
                            serverUrl = decoded;
                            // Handler() with no argument is bound to the thread running this
                            // callback. Volley runs its listeners on the main thread, so
                            // loadMovies starts there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadMovies(activity_off_filtershekan.this) ;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1500);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText( context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            queue.add(serverUrlRequest);
            // The timeout is 50000 ms with one retry and a backoff multiplier of 1.0, so a second
            // try also waits 50000 ms.
            serverUrlRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void loadMovies(android.content.Context context) {

        try {

            String urlAPI = serverUrl + urlPrefix + "connection" + urlSuffix ;

            Log.d("fdfhdjhiudsi", "url 2: " + urlAPI );

            StringRequest request = new StringRequest(Request.Method.POST, urlAPI, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {


                        String decoded = new String(response.getBytes("ISO-8859-1"), "UTF-8");



                        // The reply is a JSON object whose "all" value is itself JSON text. It is
                        // parsed a second time below as an array.
                        JSONObject jsonResponse = new JSONObject(decoded);

                        String allMovies = jsonResponse.getString("all");

                        // The spinner is stopped once "all" is read, before the items are parsed,
                        // so a later item error does not leave it spinning.
                        swipeRefresh.setRefreshing(false);


                        JSONArray jsonArray = new JSONArray( allMovies);

                        int count = jsonArray.length();


                        if (count > 0 ) {
                            for (int i = 0; i < count; i++) {
                                // Each item is parsed on its own. One item with a missing key is
                                // skipped and the rest are still added.
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String videoId = jsonObject.getString("videos_id");
                                    String title = jsonObject.getString("title");
                                    String description = jsonObject.getString("description");
                                    String poster = jsonObject.getString("thumbnail_url");
                                    String year = jsonObject.getString("year");

                                    description = description.replaceAll("ایران","");


                                    // The fields the reply does not provide are passed as empty
                                    // strings, and every item is typed as "movie".
                                    movies.add(new MovieItem(videoId, title, description, "", poster , "", "movie", year, ""));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The adapter is only notified when at least one array entry existed.
                            // An empty array leaves the list as it was.
                            adapter.notifyDataSetChanged();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText( context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText( context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Fixed values, sent the same way whatever account is logged in.
                    params.put("user_name", "in");
                    params.put("token", "dr");
                    params.put("body", "De");

                    return params;
                }
            };
            if (queue == null) queue = Volley.newRequestQueue(context);
            queue.add(request);
            // Runs as soon as the request is queued, before any reply arrives.
            adapter.setLoading(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
