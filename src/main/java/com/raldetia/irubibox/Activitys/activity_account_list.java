/*
 * Shows four subscription plans (one, three, six and twelve months), fetching their prices and a
 * description by POST and writing them into the plan labels with Persian digits and thousands
 * separators. Tapping a plan opens a purchase page in an outside app, but only when a user name is
 * set and that plan's price has loaded. The page address is built from the base URL in the price
 * response. Session values kept as statics in AppConfig and activity_main are written to the
 * instance-state Bundle and read back in onCreate, so a recreated activity still has them. On
 * back, it posts a request for fresh user info, which updates the account labels shown by
 * activity_main, and then finishes.
 */
package com.raldetia.irubibox.Activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import app.config.PersianDigits;
import app.config.UiHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class activity_account_list extends AppCompatActivity {
    /**
     * Price strings from the last successful price response; they stay null until one arrives, and
     * the plan click handlers check for that before opening a purchase page.
     */
    String priceResponse,price1,price3, price6, price12;
    String description,baseUrl;
    RelativeLayout month1Layout,month3Layout,month6Layout,month12Layout;
    TextView month1Text,month3Text,month6Text,month12Text,descriptionText;
    SwipeRefreshLayout swipeRefresh;
    /* Bundle keys */
    private String userNameKey,stateAccKey,stateDownloadKey,statePlayKey,loginStateKey,
            tokenKey,bodyKey,langTitleKey,uf0Key,uf1Key,uf2Key,uf3Key,uf4Key
            ,uf5Key,uf6Key,mmuKey,myIpKey;
    /* onBackPressed */
    private void refreshUserInfo(Context context) {
        // User info comes from apiUrl, while prices come from updateUrl; both are statics on
        // activity_main that may have been restored from the Bundle.
        String refreshUrl = activity_main.apiUrl + AppConfig.apiPath + "ReGetUserInfo";
        // Method 1 is Volley's POST, so the map from getParams is sent as the form body.
        StringRequest req = new StringRequest(1,
                refreshUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // دریافت پاسخ اصلی با UTF-8
                            String res = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray json = new JSONArray(res);
                            try {
                                // فقط اولین آبجکت JSON را از آرایه دریافت می‌کنیم
                                JSONObject jsonObj = json.getJSONObject(0);
                                // Only the value "T" counts as success; any other value leaves the
                                // globals untouched, and a missing field throws into the inner
                                // catch.
                                String check = jsonObj.getString("check");
                                if (check.equals("T")) {
                                    // استخراج اطلاعات و بروزرسانی متغیرهای سراسری
                                    String balance = jsonObj.getString("tosal");
                                    String accountState = jsonObj.getString("stete_account");
                                    AppConfig.subscriptionDate = balance;
                                    AppConfig.accountState = accountState;

                                    // The labels are redrawn through activity_main's static
                                    // method, so the new values show there even after this
                                    // activity has finished.
                                    activity_main.updateAccountLabels();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The context passed in is used for the toast because this listener is an
                        // anonymous class with no access to the activity's methods.
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg) , Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The refresh sends the user name together with the auth token, while the price
                // request sends only the user name under the key user_id.
                params.put("user_name", AppConfig.userName);
                params.put("token", AppConfig.authToken);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        Volley.newRequestQueue(context).add(req);
    }
    private void applyFocusBackground(RelativeLayout layout, boolean hasFocus) {
        // Both drawables are loaded on every focus change, and the focused one is chosen when
        // hasFocus is true, so the highlighted plan stands out when moving between plans with a
        // keyboard or D-pad.
        Drawable normalDrawable = getResources().getDrawable(R.drawable.bg_btn_profile);
        Drawable focusedDrawable = getResources().getDrawable(R.drawable.bg_btn_profile_focus);
        layout.setBackground(hasFocus ? focusedDrawable : normalDrawable);
    }
    /* load Account prices */
    public void loadAccountPrices(Context context){
        // With a VPN active no request is sent, so the labels keep their earlier text and the
        // refresh indicator is left as it was.
        if (!UiHelper.isVpnActive()) {
            try{
                String Url = activity_main.updateUrl + AppConfig.apiPath + "accountprice";
                //String get the Data from Url
                StringRequest stringRequest = new StringRequest(1,
                        Url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The decoded body is kept in a field; it is re-decoded the same way
                            // as in refreshUserInfo.
                            priceResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray json = new JSONArray(priceResponse);
                            // Only the first object of the array is read. A missing field throws,
                            // and then the fields read before it keep their new values while the
                            // later ones keep their old ones.
                            JSONObject jsonObj = json.getJSONObject(0);
                            // get Data and Store them
                            price1 = jsonObj.getString("price1");
                            price3 = jsonObj.getString("price3");
                            price6 = jsonObj.getString("price6");
                            price12 = jsonObj.getString("price12");
                            description = jsonObj.getString("des");
                            baseUrl = jsonObj.getString("url");
                            // Volley delivers responses on the main thread, so this only queues
                            // the label update to run next on that thread.
                            activity_account_list.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each price passes through formatWithCommas and then
                                    // toPersianDigits before being placed in its label; the four
                                    // labels differ only in the plan name and the field they read.
                                    month1Text.setText("خرید اشتراک یک ماه (" + PersianDigits.toPersianDigits(PersianDigits.formatWithCommas(price1)) + ") تومان");
                                    month3Text.setText("خرید اشتراک سه ماه (" + PersianDigits.toPersianDigits(PersianDigits.formatWithCommas(price3)) + ") تومان");
                                    month6Text.setText("خرید اشتراک شش ماه (" + PersianDigits.toPersianDigits(PersianDigits.formatWithCommas(price6)) + ") تومان");
                                    month12Text.setText("خرید اشتراک یک سال (" + PersianDigits.toPersianDigits(PersianDigits.formatWithCommas(price12)) + ") تومان");
                                    descriptionText.setText(PersianDigits.toPersianDigits(description));
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // This is outside the try, so the indicator stops after a successful parse
                        // and after a parse failure alike.
                        swipeRefresh.setRefreshing(false);
                    }},
                        new Response.ErrorListener(){
                            //Catch the Error
                            @Override
                            public void onErrorResponse(VolleyError error){
                                swipeRefresh.setRefreshing(false);
                                // The application context is used for the toast because the
                                // activity may be closing when the error arrives.
                                Toast.makeText(getApplicationContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }){
                    //Send Parameter to the Url with Post Method
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Set Parameters
                        params.put("user_id", AppConfig.userName);
                        return params;
                    }
                };
                // Each call builds a new request queue instead of reusing a shared one.
                Volley.newRequestQueue(context).add(stringRequest);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /* load Back */
    @Override
    public void onBackPressed() {
        // super.onBackPressed starts closing the activity before the user-info request is queued,
        // and that request's response arrives later and changes only statics and activity_main's
        // labels.
        super.onBackPressed();
        refreshUserInfo(activity_account_list.this);
        finish();
    }

    /* onCreate */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // An empty base URL keeps the purchase link from starting with the text "null" if a click
        // comes before a price response has set it.
        baseUrl = "";

        swipeRefresh = findViewById(R.id.Swipe);
        // The indicator stays on until the first price response or error clears it.
        swipeRefresh.setRefreshing(true);

        // Find The Views
        month1Layout = findViewById(R.id.Rel1_ActAccountList);
        month3Layout = findViewById(R.id.Rel2_ActAccountList);
        month6Layout = findViewById(R.id.Rel3_ActAccountList);
        month12Layout = findViewById(R.id.Rel4_ActAccountList);
        month1Text = findViewById(R.id.Txt1_ActAccountList);
        month3Text = findViewById(R.id.Txt2_ActAccountList);
        month6Text = findViewById(R.id.Txt3_ActAccountList);
        month12Text = findViewById(R.id.Txt4_ActAccountList);
        descriptionText = findViewById(R.id.TxtDes_ActAccountList);

        // back
        RelativeLayout relBack = findViewById(R.id.RelBack_ActAccountList);

        // شناسه‌های قابل ذخیره‌سازی
        userNameKey = "user_name_Config";
        stateAccKey = "StateAcc_Config";
        stateDownloadKey = "state_download_Config";
        statePlayKey = "state_play_Config";
        loginStateKey = "LoginState";
        tokenKey = "token_Config";
        bodyKey = "Body";
        langTitleKey = "Langueg_Title_Movies";
        uf0Key = "uf";
        uf1Key = "uf1";
        uf2Key = "uf2";
        uf3Key = "uf3";
        uf4Key = "uf4";
        uf5Key = "uf5";
        uf6Key = "uf6";
        mmuKey = "mmu";
        myIpKey = "Myipa";

        // بازیابی مقادیر از savedInstanceState
        if (savedInstanceState != null) {
            // Bundle.getString returns null for a key that is absent, so every restored global can
            // become null rather than keeping its old value.
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(stateAccKey);
            AppConfig.downloadState = savedInstanceState.getString(stateDownloadKey);
            AppConfig.playState = savedInstanceState.getString(statePlayKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(tokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(langTitleKey);
            activity_main.baseUrl = savedInstanceState.getString(uf0Key);
            activity_main.apiUrl = savedInstanceState.getString(uf1Key);
            activity_main.mediaUrl = savedInstanceState.getString(uf2Key);
            activity_main.siteUrl = savedInstanceState.getString(uf3Key);
            activity_main.panelUrl = savedInstanceState.getString(uf4Key);
            activity_main.updateUrl = savedInstanceState.getString(uf5Key);
            activity_main.extraUrl = savedInstanceState.getString(uf6Key);
            AppConfig.mmu = savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress = savedInstanceState.getString(myIpKey);
        }

        // load Data
        try {
            // The call sits inside the try, so an exception from it, or from the equals calls on a
            // null user name below, is printed instead of stopping onCreate, and the listeners
            // below are still attached.
            loadAccountPrices(activity_account_list.this);

            if(AppConfig.userName.equals("") || AppConfig.userName.equals("0")){

            } else {

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Swipe Refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pulling down sends the price request again; its response or error listener turns the
            // indicator off.
            @Override
            public void onRefresh() {
                // Reload the Data
                loadAccountPrices(activity_account_list.this);

            }
        });
        // month1Layout
        month1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty user name or "0" is treated as not logged in, and then a login-required
                // toast is shown instead of opening the page.
                if (AppConfig.userName.equals("") || AppConfig.userName.equals("0")) {
                    Toast.makeText(activity_account_list.this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
                } else {
                    if(price1 != null && !price1.equals("")){
                        // The plan number sent is the button's position rather than its month
                        // count: with a base URL "B/" and user "u42" this gives
                        // "B/request.php?id=u42&post=1", and the three-, six- and twelve-month
                        // buttons send post 2, 3 and 4.
                        String url = baseUrl + "request.php?id="+AppConfig.userName+"&post="+"1";
                        // ACTION_VIEW with the built URI lets the system pick the app that opens
                        // the purchase page.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }
            }
        });

        // month1Layout focus background
        month1Layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                applyFocusBackground(month1Layout,b);
            }
        });
        // month3Layout
        month3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.userName.equals("") || AppConfig.userName.equals("0")) {
                    Toast.makeText(activity_account_list.this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
                } else {
                    if(price3 != null && !price3.equals("")){
                        // Post value 2 marks the three-month plan; the click is ignored until
                        // price3 is loaded.
                        String url = baseUrl + "request.php?id="+AppConfig.userName+"&post="+"2";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }
            }
        });

        // month3Layout focus background
        month3Layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                applyFocusBackground(month3Layout,b);
            }
        });
        // month6Layout
        month6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.userName.equals("") || AppConfig.userName.equals("0")) {
                    Toast.makeText(activity_account_list.this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
                } else {
                    if(price6 != null && !price6.equals("")){
                        // Post value 3 marks the six-month plan; the click is ignored until price6
                        // is loaded.
                        String url = baseUrl + "request.php?id="+AppConfig.userName+"&post="+"3";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }
            }
        });

        // month6Layout focus background
        month6Layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                applyFocusBackground(month6Layout,b);
            }
        });
        // month12Layout
        month12Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.userName.equals("") || AppConfig.userName.equals("0")) {
                    Toast.makeText(activity_account_list.this, "جهت خرید اشتراک ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
                } else {
                    if(price12 != null && !price12.equals("")){
                        // Post value 4 marks the twelve-month plan; the click is ignored until
                        // price12 is loaded.
                        String url = baseUrl + "request.php?id="+AppConfig.userName+"&post="+"4";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }
            }
        });
        // month12Layout focus background
        month12Layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                applyFocusBackground(month12Layout,b);
            }
        });
        // Go back to the Previous Activity
        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back control goes through onBackPressed, so it triggers the same
                // user-info refresh as the system back action.
                onBackPressed();
            }
        });
    }

    /* onSaveInstanceState */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass saves the view hierarchy state first, and the session globals are added
        // to the same Bundle after it under the keys set in onCreate.
        super.onSaveInstanceState(savedInstanceState);
        // ذخیره کردن مقادیر در Bundle
        savedInstanceState.putString(userNameKey, AppConfig.userName);
        savedInstanceState.putString(stateAccKey, AppConfig.accountState);
        savedInstanceState.putString(stateDownloadKey, AppConfig.downloadState);
        savedInstanceState.putString(statePlayKey, AppConfig.playState);
        savedInstanceState.putString(loginStateKey, AppConfig.loginState);
        savedInstanceState.putString(tokenKey, AppConfig.authToken);
        savedInstanceState.putString(bodyKey, AppConfig.body);
        savedInstanceState.putString(langTitleKey, AppConfig.languageTitle);
        savedInstanceState.putString(uf0Key, activity_main.baseUrl);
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
