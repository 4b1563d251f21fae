/*
 * Lets the user write a new support ticket or an answer to an existing one, and posts it to the
 * server. onCreate restores the shared static settings in AppConfig and activity_main from saved
 * state, reads the intent extras, and wires the submit button. A click on submit checks the
 * fields, builds the URL, turns submit off and calls sendTicket. sendTicket posts the form with
 * Volley and shows the server's reply in a popup. Closing that popup, or pressing back, goes
 * through onBackPressed, which opens the ticket view or the ticket list. The canSubmit and
 * hasErrors fields, and whether submitLayout is enabled, are shared between the click handler and
 * the request callbacks.
 */
package com.raldetia.irubibox.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import java.util.HashMap;
import java.util.Map;

import app.config.AppConfig;
import app.config.UiHelper;

/**
 * Screen for writing a new support ticket or an answer to an existing one, chosen by the "action"
 * extra ("New" or "Answer"); the request goes to activity_main.panelUrl plus AppConfig.apiPath with
 * "new" or "answer" appended.
 */
public class activity_send_tiket extends androidx.appcompat.app.AppCompatActivity {

    ProgressDialog progressDialog;

    EditText titleEdit;
    EditText descEdit;

    LinearLayout submitLayout;
    LinearLayout titleLayout;

    ImageView titleErrorImage;
    ImageView descErrorImage;

    TextView toolbarTitle;


    /**
     * action comes from the "action" extra and is compared with "New" and "Answer". In answer
     * mode, ticketId is sent as child_id, and both ticketId and stateOpen are passed on to
     * activity_show_tiket when leaving.
     */
    String action, ticketId, stateOpen;
    /**
     * Set by the submit click when a required field is empty. It is cleared at the end of every
     * click, so each click checks the fields again from scratch.
     */
    boolean hasErrors = false;


    String submitUrl;
    /**
     * Set to true in onCreate and to false once a post is scheduled. Only the error listener sets
     * it back to true, so after a successful reply any further sendTicket call does nothing.
     */
    private boolean canSubmit;
    /**
     * Created on the first post and reused for later ones.
     */
    private RequestQueue requestQueue;

    /**
     * Bundle keys shared by onCreate and onSaveInstanceState. A value is restored only if both
     * methods use the same string for it.
     */
    private String userNameKey, stateAccKey, downloadStateKey, playStateKey, loginStateKey, tokenKey, bodyKey, languageTitleKey, ufKey, uf1Key, uf2Key, uf3Key, uf4Key, uf5Key, uf6Key, mmuKey, myIpKey;

    /**
     * Posts the ticket after a 2000 ms delay with the progress dialog showing; when a VPN is
     * active it returns at once and enables the submit layout again, which the caller has
     * already turned off.
     */
    public void sendTicket(final Context context, final String url,
                           final String userName,
                           final String tit,
                           final String desc,
                           final String childId) {


        boolean isConnectedViaVpn = UiHelper.isVpnActive();
        if (isConnectedViaVpn) {
            submitLayout.setEnabled(true);
            return;
        }
        // A request is scheduled only while canSubmit is true, so repeated calls cannot send the
        // same ticket twice.
        if (canSubmit) {


            progressDialog = new ProgressDialog(activity_send_tiket.this);
            progressDialog.setMessage("در حال بارگذاری");
            // The user can cancel the dialog with back, but the delayed request is still sent.
            progressDialog.setCancelable(true);
            progressDialog.show();
            canSubmit = false;
            final Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The queue is built with the context passed in, the first time the delayed
                    // post runs.
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                    StringRequest myReq = new StringRequest(Request.Method.POST,
                            url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    // The server's reply text is shown as-is as the popup title;
                                    // closing the popup leaves the screen through onBackPressed.
                                    // A screen the user has already left shows no popup.
                                    progressDialog.dismiss();
                                    if (isFinishing()) {
                                        return;
                                    }

                                    LayoutInflater layoutInflater = (LayoutInflater) activity_send_tiket.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    final View popupView = layoutInflater.inflate(R.layout.popup_show_msg, null);
                                    final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    popupWindow.setFocusable(true);
                                    popupWindow.update();

                                    Button BtnOk = (Button) popupView.findViewById(R.id.PopupShowMsg_BtnOk);
                                    TextView txtTitle = (TextView) popupView.findViewById(R.id.PopupShowMsg_TxtTitle);
                                    TextView txt2 = (TextView) popupView.findViewById(R.id.PopupShowMsg_Txt2);

                                    txtTitle.setText(response.toString());
                                    txt2.setVisibility(View.GONE);
                                    BtnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {


                                            // onBackPressed starts the next screen and finishes
                                            // this one, and only then is the popup dismissed.
                                            onBackPressed();


                                            popupWindow.dismiss();
                                        }
                                    });

                                    // submitLayout only supplies the window the popup attaches to;
                                    // because of the match-parent size and centre gravity, the
                                    // popup covers the whole screen.
                                    popupWindow.showAtLocation(submitLayout, Gravity.CENTER, 0, 0);


                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Re-enabling both the button and canSubmit lets the user try
                                    // again after a network or server error.
                                    submitLayout.setEnabled(true);
                                    canSubmit = true;
                                    progressDialog.dismiss();

                                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                                }

                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_name", userName);
                            params.put("token", AppConfig.authToken);
                            params.put("tit", tit);
                            params.put("des", desc);
                            params.put("child_id", childId);
                            return params;
                        }
                    };
                    requestQueue.add(myReq);
                }
            }, 2000);
        }
    }

    @Override
    public void onBackPressed() {

        // In answer mode the user goes back to activity_show_tiket with the same id and stateopen
        // extras. Any other action goes to activity_tikets.
        super.onBackPressed();
        Intent intent = null;

        if (action.equals("Answer")) {
            intent = new Intent(activity_send_tiket.this, activity_show_tiket.class);
            intent.putExtra("id", ticketId);
            intent.putExtra("stateopen", stateOpen);
        } else {
            intent = new Intent(activity_send_tiket.this, activity_tikets.class);
        }


        startActivity(intent);
        overridePendingTransition(R.anim.act_slide_in2, R.anim.act_slide_out2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tiket);

        // Submitting is allowed from the moment the screen opens.
        canSubmit = true;

        // The keys must be set before the restore below, because the restore looks values up by
        // these keys.
        userNameKey = "user_name_Config";
        stateAccKey = "StateAcc_Config";
        downloadStateKey = "state_download_Config";
        playStateKey = "state_play_Config";
        loginStateKey = "LoginState";
        tokenKey = "token_Config";
        bodyKey = "Body";
        languageTitleKey = "Langueg_Title_Movies";

        ufKey = "uf";
        uf1Key = "uf1";
        uf2Key = "uf2";
        uf3Key = "uf3";
        uf4Key = "uf4";
        uf5Key = "uf5";
        uf6Key = "uf6";

        mmuKey = "mmu";
        myIpKey = "Myipa";

        // When the activity is recreated, the static settings are read back from the bundle that
        // onSaveInstanceState filled.
        if (savedInstanceState != null) {
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(stateAccKey);
            AppConfig.downloadState = savedInstanceState.getString(downloadStateKey);
            AppConfig.playState = savedInstanceState.getString(playStateKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(tokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(languageTitleKey);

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

        // finish() does not end onCreate right away, so the views and listeners below are still
        // set up.
        if (AppConfig.userName.equals("")) {
            finish();
        }

        titleEdit = (EditText) findViewById(R.id.EditTxtTitle_ActSendTiket);
        descEdit = (EditText) findViewById(R.id.EditTxtDes_ActSendTiket);
        submitLayout = (LinearLayout) findViewById(R.id.LinBtnSubmit_ActSendTiket);
        titleLayout = (LinearLayout) findViewById(R.id.LinTitle_ActSendTiket);
        RelativeLayout BackLayout = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);

        titleErrorImage = (ImageView) findViewById(R.id.ImgTxt1_ActSendTiket);
        descErrorImage = (ImageView) findViewById(R.id.ImgTxt2_ActSendTiket);

        toolbarTitle = (TextView) findViewById(R.id.TxtToolBar_ActSendTiket);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            ticketId = extras.getString("id");
            stateOpen = extras.getString("stateopen");
            // In answer mode the title field is hidden and the toolbar shows a fixed Persian
            // heading.
            if (action.equals("Answer")) {
                toolbarTitle.setText("پاسخ به پیام");
                titleLayout.setVisibility(View.GONE);
            }

        }


        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Appending "" turns the Editable into a String.
                String title = titleEdit.getText() + "";
                String des = descEdit.getText() + "";


                // The title is checked only for a new ticket, because answers hide and never send
                // it.
                if (action.equals("New")) {
                    if (title.length() < 1) {
                        // The error icons show which fields are still empty in this click.
                        titleErrorImage.setVisibility(View.VISIBLE);
                        hasErrors = true;
                    } else {
                        titleErrorImage.setVisibility(View.GONE);
                    }
                }


                // The description is required in both modes.
                if (des.length() < 1) {
                    descErrorImage.setVisibility(View.VISIBLE);
                    hasErrors = true;
                } else {
                    descErrorImage.setVisibility(View.GONE);
                }
                if (hasErrors) {

                    Toast toast = Toast.makeText(getApplicationContext(), "لطفا فیلد های اجباری را تکمیل نمایید", Toast.LENGTH_LONG);
                    View view = toast.getView();
                    // The toast's default background is tinted yellow and its text set to black
                    // when the host gives a text toast a view; the toast shows either way.
                    if (view != null) {
                        view.getBackground().setColorFilter(getApplicationContext().getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(getApplicationContext().getResources().getColor(R.color.Black));
                    }
                    toast.show();
                }


                // The final URL is the panel URL, then the API path, then "new" or "answer", with
                // no separator added.
                submitUrl = activity_main.panelUrl + AppConfig.apiPath;

                if (!hasErrors && action.equals("New")) {

                    // Submit is turned off before the call. sendTicket turns it back on only in
                    // the VPN case or on a request error.
                    submitLayout.setEnabled(false);
                    String newUrl = submitUrl + "new";

                    sendTicket(activity_send_tiket.this, newUrl,
                            AppConfig.userName,
                            title,
                            des,
                            "");

                } else if (!hasErrors && action.equals("Answer")) {

                    submitLayout.setEnabled(false);
                    String answerUrl = submitUrl + "answer";

                    sendTicket(activity_send_tiket.this, answerUrl,
                            AppConfig.userName,
                            "",
                            des,
                            ticketId);
                }

                // Clearing this flag means the next click starts with no errors recorded.
                hasErrors = false;

            }
        });


        // The toolbar back button uses the same onBackPressed navigation as the system back key.
        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }


    /**
     * Writes the static settings under the same keys that onCreate reads, so they survive if the
     * activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(userNameKey, AppConfig.userName);
        outState.putString(stateAccKey, AppConfig.accountState);
        outState.putString(downloadStateKey, AppConfig.downloadState);
        outState.putString(playStateKey, AppConfig.playState);
        outState.putString(loginStateKey, AppConfig.loginState);
        outState.putString(tokenKey, AppConfig.authToken);
        outState.putString(bodyKey, AppConfig.body);
        outState.putString(languageTitleKey, AppConfig.languageTitle);

        outState.putString(ufKey, activity_main.baseUrl);
        outState.putString(uf1Key, activity_main.apiUrl);
        outState.putString(uf2Key, activity_main.mediaUrl);
        outState.putString(uf3Key, activity_main.siteUrl);
        outState.putString(uf4Key, activity_main.panelUrl);
        outState.putString(uf5Key, activity_main.updateUrl);
        outState.putString(uf6Key, activity_main.extraUrl);

        outState.putString(mmuKey, AppConfig.mmu);
        outState.putString(myIpKey, AppConfig.ipAddress);
    }
}
