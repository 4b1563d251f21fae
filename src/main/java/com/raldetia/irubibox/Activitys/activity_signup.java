/*
 * Collects a name, an 11-character user name and a password, asks the user to confirm the number
 * in a dialog, then posts the three values to the sign-up endpoint with Volley. A reply whose
 * first entry has login "E" and echoes the typed user name stores that user name and token in
 * AppConfig and opens activity_encode; any other reply shows the server's message. When the screen
 * is opened from the video details screen, the video extras are kept in fields, then either passed
 * back on back press or forwarded to the login screen. Shared settings are saved to and restored
 * from the instance bundle under the same keys as the ticket screen.
 */
package com.raldetia.irubibox.Activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.config.AppConfig;
import app.config.UiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class activity_signup extends AppCompatActivity {
    EditText nameInput,userInput,passInput ;
    Button loginButton;
    TextView contactText;
    ProgressDialog progressDialog;
    private String prefsName = "MyPrefers";
    /**
     * referrer holds the "refrens" extra. The other fields are filled only when it is
     * "ActDetialsVideo", and they are sent back unchanged to that screen or on to the login
     * screen.
     */
    String referrer,videoId,videoSource,videoTitle,videoDes,videoPoster,commentText;
    /**
     * Bundle keys for the static settings; they match the strings used by activity_show_tiket.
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

     /**
      * Registers the user; nothing is sent while a VPN is active, and then the progress dialog
      * opened by the caller is dismissed and the button enabled again.
      */
     public void requestSignUp(final String Api, final String Name, final String User, final String Pass) {
         // The VPN check comes first; while it reports a VPN as active, no request is made and the
         // dialog and button are reset.
         if (!UiHelper.isVpnActive()) {
             final StringRequest request = new StringRequest(Request.Method.POST, Api, new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {
                     try {
                         // Reads the reply's bytes again as UTF-8, so UTF-8 text that was decoded
                         // as ISO-8859-1 comes out right.
                         String b = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                         // An empty reply shows the disconnect popup. The JSONArray parse that
                         // follows then throws, so the catch also enables the button and shows the
                         // error toast.
                         if (b.equals(""))
                             UiHelper.showDisconnectPopup(activity_signup.this, loginButton);
                         JSONArray jsonArray = new JSONArray(b);
                         // Only the first entry is read, and msg, user_name and token must all be
                         // present or getString throws into the catch.
                         if (jsonArray.length() > 0) {
                             JSONObject object = jsonArray.getJSONObject(0);
                             String msg = object.getString("msg");
                             String username = object.getString("user_name");
                             String token = object.getString("token");
                             // Success needs both login "E" and a returned user name equal to the
                             // typed one; for example, login "E" with a different user name still
                             // goes to the else branch and shows msg.
                             if (object.getString("login").equals("E") && username.equals(User)) {
                                     // Stored in static config so that later screens and
                                     // onSaveInstanceState see them; the inputs are cleared before
                                     // leaving the screen.
                                     AppConfig.userName = username;
                                     AppConfig.authToken = token;
                                     nameInput.setText("");
                                     userInput.setText("");
                                     passInput.setText("");
                                     startActivity(new Intent(activity_signup.this, activity_encode.class));
                                     finish();
                             } else {
                                 loginButton.setEnabled(true);
                                 UiHelper.showMessagePopup(activity_signup.this, loginButton, msg);
                             }
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                         loginButton.setEnabled(true);
                         Toast.makeText(activity_signup.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                     }
                     // The dialog is dismissed whatever the result; the button is enabled again
                     // when the server refuses the sign-up, the reply is unreadable or the request
                     // fails.
                     progressDialog.dismiss();
                 }
             }, new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                     progressDialog.dismiss();
                     loginButton.setEnabled(true);
                     Log.d("dsfjkjfki",""+error);
                     Toast.makeText(activity_signup.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                 }
             }) {
                 @Override
                 protected Map<String, String> getParams() {
                     // The server reads these three form fields from the POST body.
                     Map<String, String> params = new HashMap<String, String>();
                     params.put("name", Name);
                     params.put("user_name", User);
                     params.put("pass", Pass);
                     return params;
                 }

             };

             // A new request queue is created on each call.
             Volley.newRequestQueue(this).add(request);
         } else {
             progressDialog.dismiss();
             loginButton.setEnabled(true);
         }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Coming from video details, that screen is reopened with the extras this screen received
        // so it can rebuild itself; otherwise the activity just finishes.
        if(referrer != null && referrer.equals("ActDetialsVideo")){
            Intent I = new Intent(this, activity_detials_video.class);
            I.putExtra("refrens","ActDetialsVideo");
            I.putExtra("videoid",videoId);
            I.putExtra("title",videoTitle);
            I.putExtra("des",videoDes);
            I.putExtra("poster",videoPoster);
            I.putExtra("commentText",commentText);
            I.putExtra("what",videoSource);
            startActivity(I);
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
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

        // Same restore as the ticket screen: on recreation the static settings are put back from
        // the bundle.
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
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            referrer = extras.getString("refrens");
            // The video extras are read only for this referrer; for any other value they stay
            // null.
            if(referrer.equals("ActDetialsVideo")){
                videoId=extras.getString("videoid");
                videoTitle=extras.getString("title");
                videoDes=extras.getString("des");
                videoPoster=extras.getString("poster");
                videoSource=extras.getString("what");
                commentText=extras.getString("commentText");
            }
        }

        ImageView imgname=(ImageView) findViewById(R.id.imgname_ActSignup);
        ImageView imguser=(ImageView) findViewById(R.id.imguser_ActSignup);
        ImageView imgpass=(ImageView) findViewById(R.id.imgpass_ActSignup);
        getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        nameInput=(EditText) findViewById(R.id.EditTxtName_ActSignup);
        userInput=(EditText) findViewById(R.id.EditTxtUser_ActSignup);
        passInput=(EditText) findViewById(R.id.EditTxtPass_ActSignup);
        loginButton= (Button)findViewById(R.id.BtnLogin_ActSignup);
        contactText=(TextView)findViewById(R.id.TxtContact_ActSignup);
        RelativeLayout back = findViewById(R.id.RelBackActSignup);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns each Editable into a String, so an empty field gives
                // "".
                final String Name =""+nameInput.getText(),
                             User =""+userInput.getText(),
                             Pass =""+passInput.getText();
                // The sign-up endpoint is built from apiUrl, not from panelUrl as on the ticket
                // screen.
                final String Api = activity_main.apiUrl + AppConfig.apiPath + "new";
                // The user name must be exactly 11 characters, so 10 or 12 show the number toast.
                // After that the name and password must both be non-empty.
                if(User.length()==11){
                if(Pass.length()>0&&Name.length()>0){
                    // Only the positive button starts the request; the negative button just closes
                    // the dialog so the number can be edited.
                    DialogInterface.OnClickListener DialogEvents = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    progressDialog = new ProgressDialog(activity_signup.this);
                                    progressDialog.setMessage("لطفا شکیبا باشید!");
                                    // The dialog cannot be cancelled, so it stays open until a
                                    // response, an error or the VPN branch dismisses it.
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    // Disabled to prevent duplicate sign-up requests; a refusal,
                                    // an unreadable reply or the error callback enables it again.
                                    loginButton.setEnabled(false);
                                    requestSignUp(Api, Name, User, Pass);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity_signup.this);
                    builder.setMessage("کد فعالسازی به شماره موبایل "+User+" ارسال خواهد شد. آیا تایید می کنید؟")
                            .setPositiveButton("تایید", DialogEvents)
                            .setNegativeButton("ویرایش شماره موبایل", DialogEvents).show();
                }else{
                    Toast.makeText(activity_signup.this, "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                }
                }else {
                    Toast.makeText(activity_signup.this, "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Highlights the button while it has focus
        loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loginButton.setBackgroundColor(getResources().getColor(R.color.BgBtnLoginSelected));// When focus gained
                } else {                                                                       // When focus removed
                    loginButton.setBackgroundColor(getResources().getColor(R.color.BgBtnLogin));
                }
            }
        });
        // Leads to the login screen, forwarding the video extras only when referrer is
        // "ActDetialsVideo", then closes this screen.
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v){
                Intent I;
                if(referrer == null) {
                    I = new Intent(activity_signup.this, activity_login.class);
                }else {
                    if (referrer.equals("ActDetialsVideo")) {
                        I = new Intent(activity_signup.this, activity_login.class);
                        I.putExtra("refrens", "ActDetialsVideo");
                        I.putExtra("videoid", videoId);
                        I.putExtra("title", videoTitle);
                        I.putExtra("des", videoDes);
                        I.putExtra("poster", videoPoster);
                        I.putExtra("commentText", commentText);
                        I.putExtra("what", videoSource);
                    } else {
                        I = new Intent(activity_signup.this, activity_login.class);
                    }
                }
                startActivity(I);
                finish();
            }
        });
        // The on-screen back control follows the same path as the system back button.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        back.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
}
