/*
 * Confirms a phone number with an activation code. onCreate binds the views, restores the shared
 * AppConfig and activity_main static values after recreation, starts a two-minute countdown and,
 * if the launching intent asks for it, requests a new code straight away. The login button posts
 * the typed code to the server; on success the account values are stored in AppConfig and
 * AccountStore, the main screen is told to show the profile, and this screen closes. When the
 * countdown ends, the resend link requests a new code and restarts the countdown.
 * onSaveInstanceState writes the same bundle keys that onCreate reads back.
 */
package com.raldetia.irubibox.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AccountStore;
import app.config.AppConfig;
import app.config.UiHelper;

import androidx.appcompat.app.AppCompatActivity;

public class activity_encode extends AppCompatActivity {
    private String prefsName = "MyPrefers";
    /**
     * Bundle keys, assigned in onCreate and shared by the restore step there and by
     * onSaveInstanceState, so each static value is saved and read under the same key.
     */
    private String userNameKey;
    private String accountStateKey;
    private String downloadStateKey;
    private String playStateKey;
    private String loginStateKey;
    private String tokenKey;
    private String bodyKey;
    private String languageTitleKey;
    private String ufKey;
    private String ufKey1;
    private String ufKey2;
    private String ufKey3;
    private String ufKey4;
    private String ufKey5;
    private String ufKey6;
    private String mmuKey;
    private String ipKey;
    EditText userInput;
    /**
     * These views are static so the static startCountdown and resendCode's listeners can reach
     * them; they always refer to the views of the most recently created instance.
     */
    public static Button loginButton;
    public static TextView messageText;
    public static TextView timerText;
    TextView missedText;
    public static TextView resendText;
    public static ProgressDialog loadingDialog;
    /**
     * Created anew on each valid login click and dismissed by either Volley listener in
     * sendActivationCode.
     */
    ProgressDialog checkingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
        this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        //-------------------------------------------------------------- Controls
        userInput = (EditText) findViewById(R.id.EditTxtUser_FrEncode);
        loginButton = (Button) findViewById(R.id.BtnLogin_FrEncode);
        messageText = (TextView) findViewById(R.id.TxtMsg_FrEncode);
        timerText = (TextView) findViewById(R.id.TxtTimer_FrEncode);
        resendText = (TextView) findViewById(R.id.TxtTimer2_FrEncode);
        missedText = (TextView) findViewById(R.id.TxtNumIsMisted_FrEncode);

        userNameKey = "user_name_Config";
        accountStateKey = "StateAcc_Config";
        downloadStateKey = "state_download_Config";
        playStateKey = "state_play_Config";
        loginStateKey = "LoginState";
        tokenKey = "token_Config";
        bodyKey = "Body";
        languageTitleKey = "Langueg_Title_Movies";
        ufKey = "uf";
        ufKey1 = "uf1";
        ufKey2 = "uf2";
        ufKey3 = "uf3";
        ufKey4 = "uf4";
        ufKey5 = "uf5";
        ufKey6 = "uf6";
        mmuKey = "mmu";
        ipKey = "Myipa";

        // The bundle is null on a first launch. After the system recreates the activity, it
        // repopulates the static fields that other code reads, such as the API URL and the user
        // name used in every request here.
        if (savedInstanceState != null) {
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(accountStateKey);
            AppConfig.downloadState = savedInstanceState.getString(downloadStateKey);
            AppConfig.playState = savedInstanceState.getString(playStateKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(tokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(languageTitleKey);
            activity_main.baseUrl = savedInstanceState.getString(ufKey);
            activity_main.apiUrl = savedInstanceState.getString(ufKey1);
            activity_main.mediaUrl = savedInstanceState.getString(ufKey2);
            activity_main.siteUrl = savedInstanceState.getString(ufKey3);
            activity_main.panelUrl = savedInstanceState.getString(ufKey4);
            activity_main.updateUrl = savedInstanceState.getString(ufKey5);
            activity_main.extraUrl = savedInstanceState.getString(ufKey6);
            AppConfig.mmu = savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress = savedInstanceState.getString(ipKey);
        }

        // Runs on every creation, including recreation, so the wait always restarts at two
        // minutes.
        startCountdown();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String resend = bundle.getString("resend");
            // Only the exact extra value "T" triggers an immediate resend.
            if (resend.equals("T")) {
                resendCode(activity_encode.this);
            }
        }
        // Reads AppConfig.userName after the restore above, so a recreated screen still shows the
        // number.
        messageText.setText("کد فعال سازی به شماره " + AppConfig.userName + " ارسال گردید");

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text is sent as typed, with no trimming or format check.
                if (userInput.getText().toString().length() > 0) {
                    checkingDialog = new ProgressDialog(activity_encode.this);
                    checkingDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                    // Cancelling only hides the dialog. The request keeps running, and its
                    // listener still calls dismiss.
                    checkingDialog.setCancelable(true);
                    checkingDialog.show();
                    sendActivationCode(userInput.getText().toString());
                } else {
                    Toast.makeText(activity_encode.this, "لطفا کد فعال سازی را وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode(activity_encode.this);

            }
        });

        missedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the field and the stored user name while the screen stays open.
                // Later send or resend requests then post an empty user_name.
                userInput.setText("");
                AppConfig.userName = "";
            }
        });
    }

    /**
     * Shows the timer, hides the resend link, and swaps them back when the timer ends. Needs the
     * static views assigned by onCreate first. Each call starts a new CountDownTimer.
     */
    public static void startCountdown() {
        timerText.setVisibility(View.VISIBLE);
        resendText.setVisibility(View.GONE);
        // 60000*2 = 120000 ms in 1000 ms ticks. A tick at 119500 ms left shows 119500/1000 = 119
        // seconds, because integer division drops the fraction.
        new CountDownTimer(60000*2, 1000) {
            public void onTick(long millisUntilFinished) {
                timerText.setText("تا " + millisUntilFinished / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
            }

            public void onFinish() {
                timerText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the login button's window token, so it works whichever view has focus in this
        // window.
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    /**
     * POSTs the code with the current user name to the "enable" endpoint. On success it stores the
     * returned account values and closes the screen; otherwise it shows the server's message.
     */
    public void sendActivationCode(final String strActivationCode) {
        // Plain concatenation with no separator added, so apiUrl and apiPath must already carry
        // any needed slashes.
        String urlJsonArry = activity_main.apiUrl + AppConfig.apiPath + "enable";
        StringRequest request = new StringRequest(Request.Method.POST,
                urlJsonArry, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Parseing json
                String _login = "";
                // Dismissed before parsing, so the dialog closes even when parsing throws.
                checkingDialog.dismiss();
                try {
                    // StringRequest decodes the body as ISO-8859-1 when no charset is given.
                    // Encoding back with ISO-8859-1 maps each char to one byte and recovers the
                    // raw bytes, which are then read as UTF-8. For example, chars 0xD8 0xA7 become
                    // the single char U+0627.
                    String r = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    // The reply must be a JSON array; only element 0 is used. An empty array
                    // throws and goes to the catch.
                    JSONArray jarry = new JSONArray(r);
                    JSONObject jobject = jarry.getJSONObject(0);

                    // Every field read below goes through getString, which throws when the key is
                    // absent. Then the catch skips the rest and the typed code stays unaccepted.
                    _login = jobject.getString("login");
                    // Read before the branch so both outcomes can show it.
                    String msg = jobject.getString("msg");
                    // Only the exact string "T" counts as success; any other value shows msg as a
                    // toast.
                    if (_login.equals("T")) {
                        String token = jobject.getString("token");
                        String toSal = jobject.getString("tosal");
                        String accountState = jobject.getString("stete_account");
                        String fullName = jobject.getString("name");
                        String _sal = jobject.getString("sal");
                        String stateUser = jobject.getString("state_user");
                        String userName = jobject.getString("user_name");
                        String upTime = jobject.getString("uptime");

                        // The account is filled from the server reply, including the user name it
                        // returns, and loginState is set to "T".
                        AppConfig.userName = userName;
                        AppConfig.subscriptionDate = toSal;
                        AppConfig.authToken = token;
                        AppConfig.accountState = accountState;
                        AppConfig.fullName = fullName;
                        AppConfig.sal = _sal;
                        AppConfig.stateUser = stateUser;
                        AppConfig.uptime = upTime;
                        AppConfig.loginState = "T";
                        // Persists the user name and token through AccountStore alongside the
                        // in-memory AppConfig values.
                        AccountStore.saveAccount(activity_encode.this, AppConfig.userName, token);
                        hideKeyboard();
                        // Switches the main screen's menu to its "ShowProfile" state before this
                        // screen closes.
                        activity_main.showMenuState("ShowProfile");

                        activity_encode.this.finish();
                    } else {
                        Toast.makeText(activity_encode.this, msg, Toast.LENGTH_LONG).show();
                    }
                    // Runs on both the success and failure branches, anchored to the login button.
                    UiHelper.showMessagePopup(activity_encode.this, loginButton, msg);

                } catch (Exception e) {

                    e.printStackTrace();
                    // Any parse or missing-key failure ends here with the generic error string.
                    Toast.makeText(activity_encode.this, getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures get no retry; the user can press login again.
                checkingDialog.dismiss();
                Toast.makeText(activity_encode.this, getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so AppConfig.userName is read at
                // send time, not when the request is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", AppConfig.userName);
                params.put("encode", strActivationCode);
                return params;
            }
        };

        // Adding request to request queue
        Volley.newRequestQueue(activity_encode.this).add(request);
    }

    /**
     * Takes the context to use for the dialog, toasts and request queue. The static loadingDialog
     * blocks input until a listener dismisses it.
     */
    public void resendCode(final Context context) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("لطفا شکیبا باشید!");
        // Not cancelable, so the dialog stays up until one of the listeners below dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();


        // Same base URL and path as sendActivationCode, with the "resend_encode" endpoint.
        String urlJsonArry = activity_main.apiUrl + AppConfig.apiPath + "resend_encode";
        StringRequest request = new StringRequest(Request.Method.POST,
                urlJsonArry, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Parseing json

                try {
                    // Same ISO-8859-1 to UTF-8 re-decoding as in sendActivationCode.
                    String decoded = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONArray jsonArray = new JSONArray(decoded);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // Both keys must be present, or getString throws and the countdown is not
                    // restarted.
                    String state = jsonObject.getString("state");
                    String msg = jsonObject.getString("msg");
                    // On success the message is shown and the screen stays open for the new code.
                    // In both branches the countdown starts again afterwards.
                    if (state.equals("T")) {
                        // Show message

                        messageText.setText(msg);
                    } else {
                        // Show popup message
                        UiHelper.showMessagePopup(context, loginButton, msg);
                    }
                    // Start countDown
                    startCountdown();
                } catch (Exception e) {

                    e.printStackTrace();
                    // The countdown is not restarted on this path, so the resend link stays
                    // visible for another try.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
                // Placed after the try/catch so the dialog closes whether parsing succeeded or
                // failed.
                loadingDialog.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the countdown is not restarted either, leaving the resend
                // link visible.
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the user name is sent; the server picks the number to send the new code to
                // from it.
                params.put("user_name", AppConfig.userName);
                return params;
            }
        };

        // Adding request to request queue
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Saves every static value that onCreate restores, under the same keys, so a recreated
     * activity sees the same configuration and session.
     */
    @Override
    public void onSaveInstanceState(Bundle onSavedInstanceState) {
        super.onSaveInstanceState(onSavedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        onSavedInstanceState.putString(userNameKey, AppConfig.userName);
        onSavedInstanceState.putString(accountStateKey, AppConfig.accountState);
        onSavedInstanceState.putString(downloadStateKey, AppConfig.downloadState);
        onSavedInstanceState.putString(playStateKey, AppConfig.playState);
        onSavedInstanceState.putString(loginStateKey, AppConfig.loginState);
        onSavedInstanceState.putString(tokenKey, AppConfig.authToken);
        onSavedInstanceState.putString(bodyKey, AppConfig.body);
        onSavedInstanceState.putString(languageTitleKey, AppConfig.languageTitle);
        // The uf keys pair in order with the activity_main URL fields, uf with baseUrl through uf6
        // with extraUrl, matching the restore order in onCreate.
        onSavedInstanceState.putString(ufKey, activity_main.baseUrl);
        onSavedInstanceState.putString(ufKey1, activity_main.apiUrl);
        onSavedInstanceState.putString(ufKey2, activity_main.mediaUrl);
        onSavedInstanceState.putString(ufKey3, activity_main.siteUrl);
        onSavedInstanceState.putString(ufKey4, activity_main.panelUrl);
        onSavedInstanceState.putString(ufKey5, activity_main.updateUrl);
        onSavedInstanceState.putString(ufKey6, activity_main.extraUrl);
        onSavedInstanceState.putString(mmuKey, AppConfig.mmu);
        onSavedInstanceState.putString(ipKey, AppConfig.ipAddress);
    }
}
