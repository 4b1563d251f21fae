/*
 * Runs the login screen. It checks that the mobile number has 11 characters and the password is
 * not empty, shows a blocking progress dialog and posts the credentials with Volley. A successful
 * reply fills the static session fields in AppConfig, saves the account through AccountStore,
 * switches the main menu to the profile view and leaves through onBackPressed. When the caller
 * passes the referrer "ActDetialsVideo", its video extras are carried on to signup, password
 * recovery and back to the details screen. The static AppConfig and activity_main fields are
 * copied into the saved instance state and read back from it, so they survive recreation.
 */
package com.raldetia.irubibox.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import app.config.AccountStore;
import app.config.AppConfig;
import app.config.UiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_login extends AppCompatActivity {

    ProgressDialog progressDialog;

    EditText userInput;
    EditText passInput;
    Button loginButton;
    TextView signupText ;
    TextView  teleText ;
    TextView forgetPassText ;

    private String androidId ;


    /**
     * Extras from the calling screen. They are only filled when the referrer is "ActDetialsVideo",
     * and they are forwarded unchanged when this screen hands off to another.
     */
    String referrer ;
    String videoId ;
    String title ;
    String videoDescription ;
    String poster ;
    String commentText ;
    String what ;


    /**
     * Bundle keys that pair each static AppConfig or activity_main field with its saved-state
     * slot. onCreate and onSaveInstanceState must use the same key for the same field, or a
     * restored value lands in the wrong place.
     */
    private String userNameKey ;
    private String stateAccKey ;
    private String stateDownloadKey ;
    private String statePlayKey ;
    private String loginStateKey ;
    private String tokenKey ;
    private String bodyKey ;
    private String languageTitleKey ;
    private String ufKey ;
    private String uf1Key ;
    private String uf2Key ;
    private String uf3Key ;
    private String uf4Key ;
    private String uf5Key ;
    private String uf6Key ;
    private String mmuKey ;
    private String ipKey ;

    private String prefsName = "MyPrefers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSharedPreferences(prefsName, Context.MODE_PRIVATE);


        ImageView imageUser = (ImageView) findViewById( R.id.imguser_ActLogin );
        ImageView imagePass = (ImageView) findViewById( R.id.imgpass_ActLogin );
        userInput = (EditText) findViewById(R.id.EditTxtUser_ActLogin);
        passInput = (EditText) findViewById(R.id.EditTxtPass_ActLogin);
        loginButton = (Button) findViewById(R.id.BtnLogin_ActLogin);
        signupText = (TextView ) findViewById(R.id.TxtSignup_ActLogin);
        RelativeLayout relBack = (RelativeLayout) findViewById(R.id.RelBackActLogin);
        teleText = (TextView ) findViewById(R.id.TxtTele_FrLoginFrg1 );
        forgetPassText = (TextView ) findViewById(R.id.TxtForgetPass_FrLoginFrg1 );


        // The keys are assigned before the restore block below reads them. If they were still null
        // there, every getString would look up a null key.
        userNameKey =  "user_name_Config" ;
        stateAccKey =  "StateAcc_Config" ;
        stateDownloadKey =  "state_download_Config" ;
        statePlayKey =  "state_play_Config" ;
        loginStateKey =  "LoginState" ;
        tokenKey =  "token_Config" ;
        bodyKey =  "Body" ;
        languageTitleKey =  "Langueg_Title_Movies" ;
        ufKey =  "uf" ;
        uf1Key =  "uf1" ;
        uf2Key =  "uf2" ;
        uf3Key =  "uf3" ;
        uf4Key =  "uf4" ;
        uf5Key =  "uf5" ;
        uf6Key =  "uf6" ;
        mmuKey =  "mmu" ;
        ipKey =  "Myipa" ;



        // A non-null bundle means the activity is being recreated. The static session and URL
        // fields are restored from the values onSaveInstanceState stored, so that the login URL
        // built from activity_main.apiUrl stays valid.
        if (savedInstanceState != null) {
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(stateAccKey);
            AppConfig.downloadState = savedInstanceState.getString(stateDownloadKey);
            AppConfig.playState = savedInstanceState.getString(statePlayKey);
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
            AppConfig.ipAddress = savedInstanceState.getString(ipKey);

        }


        // Only the "ActDetialsVideo" referrer brings video extras. Any other referrer leaves the
        // video fields null, and the handlers below then start plain intents.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            referrer = bundle.getString("refrens");
            if (referrer.equals("ActDetialsVideo")) {
                videoId = bundle.getString("videoid");
                title = bundle.getString("title");
                videoDescription = bundle.getString("des");
                poster = bundle.getString("poster");
                what = bundle.getString("what");
                commentText = bundle.getString("commentText");
            }
        }

        // Sent as "android_id" with every login. An empty string replaces null so that the form
        // parameter always has a value.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns each Editable into a plain String for the length
                // checks and the request.
                String mobileNumber = "" + userInput.getText();
                String password = "" + passInput.getText();
                // The endpoint is the API base URL in activity_main, then AppConfig.apiPath, then
                // "login".
                String url = activity_main.apiUrl + AppConfig.apiPath + "login";


                // The user name is an 11-digit mobile number
                if  (mobileNumber.length() == 11) {
                    // The number is checked before the password, so a 10-character number shows
                    // the mobile-number toast even when the password is empty.
                    if (password.length() > 0) {
                        // The dialog cannot be cancelled. It stays up until login()'s success or
                        // error callback, or its VPN branch, dismisses it.
                        progressDialog = new ProgressDialog(activity_login.this);
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        login(url, mobileNumber, password);
                    } else {
                        Toast.makeText(activity_login.this, "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity_login.this, "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                }



            }
        });

        // The button changes colour when it gains or loses focus. This marks it when the screen is
        // driven by key or remote navigation.
        loginButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ( hasFocus ) {
                    loginButton.setBackgroundColor(getResources().getColor(R.color.BgBtnLoginSelected));
                } else {
                    loginButton.setBackgroundColor(getResources().getColor(R.color.BgBtnLogin));
                }
            }
        });

        // Opens signup with the same video extras and finishes this screen, so backing out of
        // signup does not return here.
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  ;
                if ( referrer != null ) {
                    if (referrer.equals("ActDetialsVideo")) {
                        intent = new Intent(activity_login.this, activity_signup.class);
                        intent.putExtra("refrens", "ActDetialsVideo" );
                        intent.putExtra("videoid", videoId);
                        intent.putExtra("title", title);
                        intent.putExtra("des", videoDescription );
                        intent.putExtra("poster", poster);
                        intent.putExtra("commentText", commentText);
                        intent.putExtra("what", what);
                    } else {
                        intent = new Intent(activity_login.this, activity_signup.class);
                    }
                } else {
                    intent = new Intent(activity_login.this, activity_signup.class);
                }
                startActivity(intent);
                finish();
            }
        });

        // Shows the contact text from R.string.ContactTel in a popup anchored to the tapped view.
        teleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = getResources().getString(R.string.ContactTel);
                UiHelper.showMessagePopup(activity_login.this, view, msg);
            }
        });

        // Same extras as signup, but this screen is not finished, so back from password recovery
        // returns to the login form.
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  ;
                if ( referrer != null ) {
                    if (referrer.equals("ActDetialsVideo")) {
                        intent = new Intent(activity_login.this, activity_forgetpass.class);
                        intent.putExtra("refrens", "ActDetialsVideo" );
                        intent.putExtra("videoid", videoId);
                        intent.putExtra("title", title);
                        intent.putExtra("des", videoDescription );
                        intent.putExtra("poster", poster);
                        intent.putExtra("commentText", commentText);
                        intent.putExtra("what", what);
                    } else {
                        intent = new Intent(activity_login.this, activity_forgetpass.class);
                    }
                } else {
                    intent = new Intent(activity_login.this, activity_forgetpass.class);
                }
                startActivity(intent);
            }
        });


        // The back area uses the same path as the system back key, so a caller showing video
        // details is reopened either way.
        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        relBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {}
        });




    }


    /**
     * Posts user_name, pass and android_id to urlAPI. When UiHelper.isVpnActive() is true, nothing
     * is sent and the caller's progress dialog is dismissed.
     */
    public void login(String urlAPI, String userName, String pass){

        if ( !UiHelper.isVpnActive() ) {
            // A new request queue is created for each login attempt rather than shared across
            // attempts.
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            StringRequest request = new StringRequest(Request.Method.POST, urlAPI, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        // Re-decode the body, which arrives as ISO-8859-1, as UTF-8
                        byte[] data = response.getBytes("ISO-8859-1");
                        String decoded = new String(data, "UTF-8");

                        // An empty body shows the disconnect popup. Parsing then still runs on the
                        // empty text, fails, and the catch shows the error toast as well.
                        if (decoded.equals("")) {
                            UiHelper.showDisconnectPopup( activity_login.this, loginButton );
                        }


                        // The reply is expected to be a JSON array whose first element holds
                        // "login" and "msg". Any missing key or invalid JSON is caught below, and
                        // the error message is shown.
                        JSONArray jsonArray = new JSONArray(decoded);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        String login = jsonObject.getString("login");
                        String msg = jsonObject.getString("msg");

                        // The server's "login" value picks the branch. "T" logs in, "E" stores the
                        // user name and asks a yes/no question, and any other value only shows
                        // "msg" when it is longer than one character.
                        if (login.equals("T")) {

                            String toskal = jsonObject.getString("tosal");
                            String stateAccount = jsonObject.getString("stete_account");
                            String fullName = jsonObject.getString("name");
                            String salAcount = jsonObject.getString("sal");
                            String token = jsonObject.getString("token");
                            // This reads the same "msg" key as above. Its text is shown after
                            // login only when it is longer than one character, so a
                            // single-character placeholder is ignored.
                            String msg2 = jsonObject.getString("msg");
                            String stateUser = jsonObject.getString("state_user");
                            AppConfig.userName = jsonObject.getString("user_name");
                            String uptime = jsonObject.getString("uptime");



                            AppConfig.authToken = token;
                            AppConfig.subscriptionDate = toskal;
                            AppConfig.accountState = stateAccount;
                            AppConfig.fullName = fullName;
                            AppConfig.sal = salAcount;
                            AppConfig.stateUser = stateUser;
                            AppConfig.loginState = "T";
                            AppConfig.uptime = uptime;

                            // The account is saved with the number the user typed and the token
                            // from the reply, not with the "user_name" the server returned.
                            AccountStore.saveAccount(activity_login.this, userName, token);

                            activity_main.showMenuState("ShowProfile");

                            if ( msg2.length() > 1 ) {
                                UiHelper.showMessagePopup(activity_login.this, loginButton, msg2);
                            }

                            hideKeyboard();

                            // The reply arrives after the screen was shown, so leaving through
                            // onBackPressed also reopens the video details when this screen was
                            // opened from them.
                            onBackPressed();

                        } else if (login.equals("E")) {

                            // "E" leaves loginState unchanged but stores the returned user name in
                            // AppConfig before the yes/no popup is shown.
                            AppConfig.userName = jsonObject.getString("user_name");
                            UiHelper.showYesNoPopup( activity_login.this, loginButton, msg );

                        } else if (msg.length() > 1) {
                            UiHelper.showMessagePopup(activity_login.this, loginButton, msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText( activity_login.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                    // Reached after every branch and after the catch, so each parsed or failed
                    // reply dismisses the dialog that onClick opened.
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText( activity_login.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these as form fields of the POST. The names must match what the
                    // server's login endpoint reads.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", userName);
                    params.put("pass", pass);
                    params.put("android_id", androidId);
                    return params;
                }
            };
            requestQueue.add(request);
        } else {
            progressDialog.dismiss();
        }
    }



    /**
     * The button's window token is used because the soft keyboard belongs to that window. The
     * caller does not need to know which field has focus.
     */
    void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    /**
     * super.onBackPressed() runs first. When the referrer is "ActDetialsVideo", a new details
     * screen is then started with the saved extras, without "des". finish() runs in every case, so
     * this screen never stays on the stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if ( referrer != null ) {
            if (referrer.equals("ActDetialsVideo")) {
                Intent intent = new Intent(activity_login.this, activity_detials_video.class);
                intent.putExtra("videoid", videoId);
                intent.putExtra("title", title);
                intent.putExtra("poster", poster);
                intent.putExtra("commentText", commentText);
                intent.putExtra("what", what);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Writes the same static fields under the same keys that onCreate reads back. A null static
     * value is stored as null and comes back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        outState.putString(userNameKey, AppConfig.userName );
        outState.putString(stateAccKey, AppConfig.accountState );
        outState.putString(stateDownloadKey, AppConfig.downloadState );
        outState.putString(statePlayKey, AppConfig.playState );
        outState.putString(loginStateKey, AppConfig.loginState );
        outState.putString(tokenKey, AppConfig.authToken );
        outState.putString(bodyKey, AppConfig.body );
        outState.putString(languageTitleKey, AppConfig.languageTitle );
        outState.putString(ufKey, activity_main.baseUrl  );
        outState.putString(uf1Key, activity_main.apiUrl  );
        outState.putString(uf2Key, activity_main.mediaUrl  );
        outState.putString(uf3Key, activity_main.siteUrl  );
        outState.putString(uf4Key, activity_main.panelUrl  );
        outState.putString(uf5Key, activity_main.updateUrl  );
        outState.putString(uf6Key, activity_main.extraUrl  );
        outState.putString(mmuKey, AppConfig.mmu  );
        outState.putString(ipKey, AppConfig.ipAddress  );


    }



}
