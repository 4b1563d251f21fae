/*
 * Shows the signed-in user's tickets in a RecyclerView that loads one page at a time. Each
 * TicketLoadTask raises the page number and queues a Volley POST carrying the user name. The
 * response, a JSON array, is appended to the shared tickets list, and an empty array marks the
 * end. Scrolling to the bottom adds a null placeholder row and starts the next task two seconds
 * later; that task's onPreExecute removes the placeholder. Global login and URL values live in
 * static fields of AppConfig and activity_main, so they are written to the instance bundle and
 * read back when the activity is recreated.
 */
package com.raldetia.irubibox.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.adapters.LoadMoreListener;
import app.adapters.TicketListAdapter;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.models.Ticket;

public class activity_tikets extends androidx.appcompat.app.AppCompatActivity {
RecyclerView ticketList;
/**
 * The same list instance is given to the adapter, so adding or removing here changes what the
 * adapter shows once it is notified.
 */
List<Ticket> tickets=new ArrayList<>();
    TicketListAdapter ticketAdapter;
    /**
     * Raised before each request, so the first request asks for page 1.
     */
    int pageNumber=0;
    /**
     * Set from the last response: once a page comes back empty, doInBackground sends no more
     * requests.
     */
    boolean noMorePages=false;
    /**
     * Index of the null placeholder row; while it is 0, onPreExecute treats the load as the first
     * one and shows the progress dialog.
     */
    int pendingIndex;
      String userName;

      String pageUrl="";
      ProgressDialog progressDialog;
      RequestQueue queue;



    /**
     * Bundle keys, set at the start of onCreate; onSaveInstanceState and the restore block must
     * use the same key for each value.
     */
    private String keyUserName;
    private String keyStateAcc;
    private String keyStateDownload;
    private String keyStatePlay;
    private String keyLoginState;
    private String keyToken;
    private String keyBody;
    private String keyLanguageTitle;
    private String keyUf;
    private String keyUf1;
    private String keyUf2;
    private String keyUf3;
    private String keyUf4;
    private String keyUf5;
    private String keyUf6;
    private String keyMmu;
    private String keyMyIp;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tikets);

        keyUserName = "user_name_Config";
        keyStateAcc = "StateAcc_Config";
        keyStateDownload = "state_download_Config";
        keyStatePlay = "state_play_Config";
        keyLoginState = "LoginState";
        keyToken = "token_Config";
        keyBody = "Body";
        keyLanguageTitle = "Langueg_Title_Movies";
        keyUf = "uf";
        keyUf1 = "uf1";
        keyUf2 = "uf2";
        keyUf3 = "uf3";
        keyUf4 = "uf4";
        keyUf5 = "uf5";
        keyUf6 = "uf6";
        keyMmu = "mmu";
        keyMyIp = "Myipa";

        // The bundle is non-null only when the activity is recreated; static fields may then be
        // empty, for example in a new process, so they are refilled from the values saved below.
        if (savedInstanceState!=null)
        {
            //======================     Restore Variabel  ===================//
            AppConfig.userName=savedInstanceState.getString(keyUserName);
            AppConfig.accountState=savedInstanceState.getString(keyStateAcc);
            AppConfig.downloadState=savedInstanceState.getString(keyStateDownload);
            AppConfig.playState=savedInstanceState.getString(keyStatePlay);
            AppConfig.loginState=savedInstanceState.getString(keyLoginState);
            AppConfig.authToken=savedInstanceState.getString(keyToken);
            AppConfig.body=savedInstanceState.getString(keyBody);
            AppConfig.languageTitle=savedInstanceState.getString(keyLanguageTitle);

            activity_main.baseUrl=savedInstanceState.getString(keyUf);
            activity_main.apiUrl=savedInstanceState.getString(keyUf1);
            activity_main.mediaUrl=savedInstanceState.getString(keyUf2);
            activity_main.siteUrl=savedInstanceState.getString(keyUf3);
            activity_main.panelUrl=savedInstanceState.getString(keyUf4);
            activity_main.updateUrl=savedInstanceState.getString(keyUf5);
            activity_main.extraUrl=savedInstanceState.getString(keyUf6);

            AppConfig.mmu=savedInstanceState.getString(keyMmu);
            AppConfig.ipAddress=savedInstanceState.getString(keyMyIp);


        }
        userName = AppConfig.userName;
        // With no user name the activity is closed.
        if(userName.equals("")) {
            finish();
            return;
        }

        LinearLayout LinBtnNewTiket= findViewById(R.id.LinBtnNewTiket_ActTikets);
        RelativeLayout RelBack=findViewById(R.id.RelBack_ActShowNews);

        ticketList=findViewById(R.id.Recycler_ActTiketss);
     ticketList.setLayoutManager(new LinearLayoutManager(this));
     ticketAdapter=new TicketListAdapter(tickets,this,ticketList);
     ticketList.setAdapter(ticketAdapter);

        // On this first run pendingIndex is still 0, so onPreExecute shows the progress dialog.
        try {
            new TicketLoadTask(activity_tikets.this).execute();
        }catch (Exception ex){ex.printStackTrace();}

     ticketAdapter.setLoadMoreListener(new LoadMoreListener() {
         @Override
         public void onLoadMore() {
             // After an empty page there is nothing more to load, so no loading row is added.
             if (noMorePages) return;
             // null entry stands for the loading row until the next page arrives
             tickets.add(null);
             // Remembers where the placeholder sits so the next task's onPreExecute can remove
             // exactly that row.
             pendingIndex=tickets.size()-1;

             ticketAdapter.notifyItemInserted(pendingIndex);

             // The next page is requested 2000 ms after the placeholder appears; the delay is
             // posted on a Handler for the current thread's looper.
             new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     try {
                         new TicketLoadTask(activity_tikets.this).execute();
                     }catch (Exception ex){ex.printStackTrace();}
                 }
             },2000);
         }
     });

      LinBtnNewTiket.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Opens the ticket form with action "New", plays the slide animation and finishes
              // this list, so the form does not return to it with Back.
              Intent intent = new Intent(activity_tikets.this, activity_send_tiket.class);
              intent.putExtra("action","New");
              startActivity(intent);
              overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
              finish();
          }
      });
      LinBtnNewTiket.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
              // A focused button gets the radius_btnfilter background and an unfocused one gets
              // radius_green.
              if (hasFocus)
                  LinBtnNewTiket.setBackground(getResources().getDrawable(R.drawable.radius_btnfilter));
              else
                  LinBtnNewTiket.setBackground(getResources().getDrawable(R.drawable.radius_green));
          }
      });
        RelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * doInBackground only builds and queues the request; Volley does the network work and delivers
     * the result on the main thread, so the list and adapter are changed from callbacks rather
     * than from this background method.
     */
    class TicketLoadTask extends AsyncTask<Void,Void,String>
    {
        Context context;

        public TicketLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {


            if(!noMorePages)
            {
                try {

                    pageNumber++;

                   // For pageNumber 0 before the increment, the URL is panelUrl plus ticketPath
                   // followed by "all&pageno=1".
                   pageUrl=activity_main.panelUrl+ AppConfig.apiPath+"all&pageno="+pageNumber;

                    Log.d("fdkjsfdkslf","Address : "+pageUrl);

                    // One request queue serves every page of this screen.
                    if (queue == null) queue= Volley.newRequestQueue(context);


                    StringRequest stringRequest=new StringRequest(Request.Method.POST, pageUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // re-decode the response text as UTF-8
                                byte[] responseBytes = response.getBytes("ISO-8859-1");
                                response= new String(responseBytes, "UTF-8");
                                JSONArray array = new JSONArray(response);
                                // An empty page stops all later requests; any non-empty page
                                // allows the next one.
                                if (array.length() == 0) {
                                    noMorePages = true;

                                }
                                else {
                                    noMorePages = false;
                                }
                                for (int i = 0; i < array.length(); i++)
                                {
                                    // Each object must have all nine keys; a missing key throws,
                                    // the catch below skips the rest of the page, and the tickets
                                    // added before it stay in the list.
                                    JSONObject object = array.getJSONObject(i);

                                    String idTiket = object.getString("id");
                                    String userName = object.getString("user_name");
                                    String tit = object.getString("tit");
                                    String des = object.getString("des");
                                    String sal = object.getString("sal");
                                    String state = object.getString("state");
                                    String childId = object.getString("child_id");
                                    String stateOpen = object.getString("StateOpen");
                                    String stateAnswer = object.getString("StateAnswer");

                                    tickets.add(new Ticket(idTiket,userName, tit,des,sal,state, childId, stateOpen, stateAnswer));

                                    ticketAdapter.notifyDataSetChanged();
                                }
                            }
                            catch (Exception ex){ex.printStackTrace();}

                            // Runs whether or not parsing succeeded, so the dialog always closes
                            // and the next page can be asked for after a response.
                            progressDialog.dismiss();
                            ticketAdapter.setLoading(false);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On a network or HTTP error nothing is added: the page number is taken
                            // back, the dialog is closed, a toast is shown and the error is logged.
                            pageNumber--;
                            progressDialog.dismiss();
                            ticketAdapter.setLoading(false);
                            Toast.makeText(activity_tikets.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                            Log.d("fdkjsfdkslf",error.toString());
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() {
                            HashMap<String, String> map=new HashMap<String, String>();
                            // userName here is the activity's field, since the local of the same
                            // name is inside onResponse.
                            map.put("user_name", userName);
                            return map;
                        }
                    };



                    queue.add(stringRequest);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            try {
                // A non-zero index means a load-more placeholder exists, so it is removed and the
                // adapter is told about the removal instead of a dialog being shown.
                if(pendingIndex!=0){
                    tickets.remove(pendingIndex);
                    ticketAdapter.notifyItemRemoved(pendingIndex);
                }
                else {
                    progressDialog=new ProgressDialog(activity_tikets.this);
                    progressDialog.setMessage("در حال بارگذاری");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            }catch (Exception ex){ex.printStackTrace();}

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs as soon as doInBackground has queued the request, before the response arrives;
            // it refreshes the list, and the response clears the adapter's loading flag.
            ticketAdapter.notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedBundle) {
        // Every value written here is read back under the same key in onCreate.
        super.onSaveInstanceState(savedBundle);

        // Save each variable's current value in the
        // savedBundle under its key.
        savedBundle.putString(keyUserName, AppConfig.userName);
        savedBundle.putString(keyStateAcc, AppConfig.accountState);
        savedBundle.putString(keyStateDownload, AppConfig.downloadState);
        savedBundle.putString(keyStatePlay, AppConfig.playState);
        savedBundle.putString(keyLoginState, AppConfig.loginState);
        savedBundle.putString(keyToken, AppConfig.authToken);
        savedBundle.putString(keyBody, AppConfig.body);
        savedBundle.putString(keyLanguageTitle, AppConfig.languageTitle);

        savedBundle.putString(keyUf, activity_main.baseUrl);
        savedBundle.putString(keyUf1, activity_main.apiUrl);
        savedBundle.putString(keyUf2, activity_main.mediaUrl);
        savedBundle.putString(keyUf3, activity_main.siteUrl);
        savedBundle.putString(keyUf4, activity_main.panelUrl);
        savedBundle.putString(keyUf5, activity_main.updateUrl);
        savedBundle.putString(keyUf6, activity_main.extraUrl);

        savedBundle.putString(keyMmu, AppConfig.mmu);
        savedBundle.putString(keyMyIp, AppConfig.ipAddress);
    }
}
