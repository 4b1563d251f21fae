/*
 * Shows the messages of one support ticket as a paged list and lets the user reply while the
 * ticket is open. onCreate restores shared settings from the saved bundle and sends a user with no
 * user name to the login screen. It then sets the reply controls from the ticket's open state and
 * starts the first LoadTicketsTask. Each task queues a Volley POST for the next page number, and
 * its response listener appends tickets to the list that TicketAdapter shows. Scrolling to the end
 * adds a null placeholder row, which the next task removes; pageNo, loadPosition and noMorePages
 * carry the paging state from one task to the next.
 */
package com.raldetia.irubibox.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.adapters.LoadMoreListener;
import app.adapters.TicketAdapter;
import app.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.models.Ticket;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class activity_show_tiket extends androidx.appcompat.app.AppCompatActivity {
    RecyclerView recyclerView;
    TicketAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Holds the "stateopen" extra; the value "F" hides the reply controls, and the value is passed
     * unchanged to the reply screen.
     */
    String ticketState;
    /**
     * The page number last asked for. It starts at 0, so the first request asks for page 1; it is
     * raised before each request and lowered again on a network error.
     */
    int pageNo;
    /**
     * Index of the null placeholder row added by onLoadMore. While it is 0 no placeholder exists
     * yet, so onPreExecute shows the progress dialog instead of removing a row.
     */
    int loadPosition;
    /**
     * Set when a page comes back as an empty array and cleared by any non-empty page; while it is
     * set, onLoadMore adds no row and doInBackground sends no request.
     */
    boolean noMorePages;
    /**
     * The list the adapter displays; this activity appends to it and inserts or removes the
     * placeholder, and each change is followed by an adapter notify call.
     */
    List<Ticket> tickets = new ArrayList<>();
    String ticketId;
    String requestUrl = "";
    /**
     * Created on the first request and reused for every later page.
     */
    RequestQueue queue;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.act_slide_in2,R.anim.act_slide_out2);
        finish();
    }
    /**
     * These keys name the bundle entries that carry the static AppConfig and activity_main values
     * across a recreation. activity_signup uses the same strings, so both screens read and write
     * the same entries.
     */
    private String userNameKey;
    private String accountStateKey;
    private String downloadStateKey;
    private String playStateKey;
    private String loginStateKey;
    private String authTokenKey;
    private String bodyKey;
    private String languageTitleKey;
    private String baseUrlKey;
    private String apiUrlKey;
    private String mediaUrlKey;
    private String siteUrlKey;
    private String panelUrlKey;
    private String updateUrlKey;
    private String extraUrlKey;
    private String mmuKey;
    private String ipAddressKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tiket);
        // The keys are set before the restore below, and onSaveInstanceState also reads them.
        userNameKey = "user_name_Config";
        accountStateKey = "StateAcc_Config";
        downloadStateKey = "state_download_Config";
        playStateKey = "state_play_Config";
        loginStateKey = "LoginState";
        authTokenKey = "token_Config";
        bodyKey = "Body";
        languageTitleKey = "Langueg_Title_Movies";
        baseUrlKey = "uf";
        apiUrlKey = "uf1";
        mediaUrlKey = "uf2";
        siteUrlKey = "uf3";
        panelUrlKey = "uf4";
        updateUrlKey = "uf5";
        extraUrlKey = "uf6";
        mmuKey = "mmu";
        ipAddressKey = "Myipa";

        // On recreation the static settings are put back from the bundle, because static fields
        // start over when the process is restarted; a key missing from the bundle leaves the field
        // null.
        if (savedInstanceState != null) {
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(accountStateKey);
            AppConfig.downloadState = savedInstanceState.getString(downloadStateKey);
            AppConfig.playState = savedInstanceState.getString(playStateKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(authTokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(languageTitleKey);
            activity_main.baseUrl = savedInstanceState.getString(baseUrlKey);
            activity_main.apiUrl = savedInstanceState.getString(apiUrlKey);
            activity_main.mediaUrl = savedInstanceState.getString(mediaUrlKey);
            activity_main.siteUrl = savedInstanceState.getString(siteUrlKey);
            activity_main.panelUrl = savedInstanceState.getString(panelUrlKey);
            activity_main.updateUrl = savedInstanceState.getString(updateUrlKey);
            activity_main.extraUrl = savedInstanceState.getString(extraUrlKey);
            AppConfig.mmu = savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress = savedInstanceState.getString(ipAddressKey);
        }
        // With no user name there is nothing to load, so the login screen opens and the rest of
        // onCreate is skipped.
        if(AppConfig.userName.equals("")){
            startActivity(new Intent(this,activity_login.class));
            overridePendingTransition(R.anim.act_slide_in2,R.anim.act_slide_out2);
            finish();
            return;
        }

        LinearLayout BtnSend = findViewById(R.id.LinBtnSendAnswer_ActShowTiket);
        RelativeLayout back = findViewById(R.id.RelBack_ActShowNews);
        FloatingActionButton FloatBtnSend = findViewById(R.id.FloatSendTiket_ActShowTiket);
        TextView TxtMsgClose = findViewById(R.id.TxtMsgCloseTiket_ActShowTiket);
        // The ticket id and open state come from the launching intent. Without extras both stay
        // null and the reply controls keep their layout defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ticketId = extras.getString("id");
            ticketState = extras.getString("stateopen");
            // "F" hides the floating button and the reply row and shows TxtMsgClose; any other
            // value does the reverse.
            if(ticketState.equals("F")){
                FloatBtnSend.hide();
                BtnSend.setVisibility(View.GONE);
                TxtMsgClose.setVisibility(View.VISIBLE);
            }else {
                FloatBtnSend.show();
                BtnSend.setVisibility(View.VISIBLE);
                TxtMsgClose.setVisibility(View.GONE);
            }
        }
        recyclerView = findViewById(R.id.Recycler_ActShowTikets);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the same tickets list, so the appends in the response listener
        // are what it shows once notified.
        adapter = new TicketAdapter(tickets, this, recyclerView);
        recyclerView.setAdapter(adapter);
        try {
            // First page load. loadPosition is still 0 here, so this task opens the progress
            // dialog rather than removing a placeholder.
            new LoadTicketsTask(this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After an empty page there is nothing more to load, so no loading row is added.
                if (noMorePages) return;
                // A null entry serves as the loading row. With 10 tickets it goes at index 10,
                // loadPosition becomes 10, and the next task's onPreExecute removes index 10
                // before asking for more.
                tickets.add(null);
                loadPosition = tickets.size() - 1;
                adapter.notifyItemInserted(loadPosition);
                // The next page is requested 2000 ms later on the main thread, so the loading row
                // stays visible at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new LoadTicketsTask(activity_show_tiket.this).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, 2000);
            }
        });

        // Opens activity_send_tiket with action "Answer" and this ticket's id and state, then
        // closes this screen.
        BtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                intent.putExtra("action","Answer");
                intent.putExtra("id",ticketId);
                intent.putExtra("stateopen",ticketState);
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in,R.anim.act_slide_out);
                finish();
            }
        });
        // Does the same as the reply row above, so the two controls lead to the same screen.
        FloatBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                intent.putExtra("action","Answer");
                intent.putExtra("id",ticketId);
                intent.putExtra("stateopen",ticketState);
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in,R.anim.act_slide_out);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Writes the same values under the same keys that onCreate restores; the two lists must stay
     * in step.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // write all to the bundle
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(userNameKey, AppConfig.userName);
        savedInstanceState.putString(accountStateKey, AppConfig.accountState);
        savedInstanceState.putString(downloadStateKey, AppConfig.downloadState);
        savedInstanceState.putString(playStateKey, AppConfig.playState);
        savedInstanceState.putString(loginStateKey, AppConfig.loginState);
        savedInstanceState.putString(authTokenKey, AppConfig.authToken);
        savedInstanceState.putString(bodyKey, AppConfig.body);
        savedInstanceState.putString(languageTitleKey, AppConfig.languageTitle);
        savedInstanceState.putString(baseUrlKey, activity_main.baseUrl);
        savedInstanceState.putString(apiUrlKey, activity_main.apiUrl);
        savedInstanceState.putString(mediaUrlKey, activity_main.mediaUrl);
        savedInstanceState.putString(siteUrlKey, activity_main.siteUrl);
        savedInstanceState.putString(panelUrlKey, activity_main.panelUrl);
        savedInstanceState.putString(updateUrlKey, activity_main.updateUrl);
        savedInstanceState.putString(extraUrlKey, activity_main.extraUrl);
        savedInstanceState.putString(mmuKey, AppConfig.mmu);
        savedInstanceState.putString(ipAddressKey, AppConfig.ipAddress);
    }
    // Loads the next page of tickets
    public class LoadTicketsTask extends AsyncTask<Void, Void, String> {
        /**
         * Used for the dialog, the request queue and the error toasts.
         */
        Context context;
        public LoadTicketsTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                // Once onLoadMore has run, loadPosition stays non-zero, so every later task
                // removes the placeholder row at that index instead of opening a dialog.
                if (loadPosition != 0) {
                    tickets.remove(loadPosition);
                    adapter.notifyItemRemoved(loadPosition);
                } else {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("در حال بارگذاری");
                    // The dialog can be cancelled, so the user can close it while waiting.
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // With noMorePages set, no request is queued for this task.
                if (!noMorePages) {
                    // The page counter goes up before the request is sent; a failed request takes
                    // it back, so the same page is asked for next time.
                    pageNo = pageNo + 1;
                    // The query text carries the user name and page number; after two loaded pages
                    // pageNo goes from 2 to 3 and the URL ends in "&pageno=3".
                    requestUrl = activity_main.panelUrl + AppConfig.apiPath + "select_tiket" + "&user_name=" + AppConfig.userName + "&pageno=" + pageNo;
                    // The request is only queued here; its response arrives later, so
                    // onPostExecute runs before the data comes back and the listeners below
                    // close the dialog and clear the adapter's loading flag.
                    StringRequest request = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                List<String> data = new ArrayList();
                                // Turns the string back into its original bytes and reads them as
                                // UTF-8. For example, "é" sent as UTF-8 bytes C3 A9 but read as
                                // ISO-8859-1 arrives as "Ã©", and this step gives "é" again.
                                String decoded=new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jsonArray = new JSONArray(decoded);
                                int len = jsonArray.length();
                                // An empty array marks the end of the list.
                                if (len == 0)
                                    noMorePages = true;
                                else
                                    noMorePages = false;
                                // Each object must carry all eight fields read below. A missing
                                // field makes getString throw, and the catch shows the error toast
                                // while keeping any tickets already added from this page.
                                for (int i = 0; i < len; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String id = object.getString("id");
                                    String user_name = object.getString("user_name");
                                    String tit = object.getString("tit");
                                    String des = object.getString("des");
                                    String sal = object.getString("sal");
                                    String state = object.getString("state");
                                    String child_id = object.getString("child_id");
                                    String StateOpen = object.getString("StateOpen");
                                    tickets.add(new Ticket(id, user_name, tit, des, sal, state, child_id, StateOpen,""));

                                    // The adapter is notified after each appended ticket, not once
                                    // per page.
                                    adapter.notifyDataSetChanged();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                            // Runs after success or a parse error, which lets the adapter ask for
                            // another page; the dialog dismissed is the one from the first load.
                            adapter.setLoading(false);
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A toast tells of a network error; the page counter is taken back.
                            pageNo = pageNo - 1;
                            adapter.setLoading(false);
                            progressDialog.dismiss();
                            Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // These form fields go in the POST body, next to the query text
                            // already in the URL.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_name", AppConfig.userName);
                            params.put("token", AppConfig.authToken);
                            params.put("id", ticketId);
                            return params;
                        }
                    };
                    // Created lazily with the task's context and kept in the activity field for
                    // later pages.
                    if (queue == null) queue = Volley.newRequestQueue(context);
                    queue.add(request);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Nothing is returned, because results arrive only through the listeners above.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs right after queuing, before any response, and refreshes the view after the
            // placeholder was removed in onPreExecute.
            adapter.notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }
}
