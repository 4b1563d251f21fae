/*
 * Runs the app's main screen. A bottom navigation bar swaps four content fragments in one
 * container, and a right-hand drawer holds the account, search, support, title-language, update,
 * share and night-mode actions. onCreate restores the shared AppConfig values from the saved
 * bundle, rebuilds the server URL set from AppConfig.mmu or a default address, and loads stored
 * credentials from shared preferences. It then creates the fragments and wires every drawer row.
 * Views and fragment bookkeeping live in static fields so that static helpers such as
 * showMenuState, updateAccountLabels and reloadFavorites can be called from elsewhere, but only
 * after onCreate has assigned them. The update check and the title-language change are Volley
 * POSTs that share one lazily created request queue.
 */
package com.raldetia.irubibox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldetia.irubibox.Activitys.activity_account_list;
import com.raldetia.irubibox.Activitys.activity_comment;
import com.raldetia.irubibox.Activitys.activity_filters;
import com.raldetia.irubibox.Activitys.activity_login;
import com.raldetia.irubibox.Activitys.activity_search_cast;
import com.raldetia.irubibox.Activitys.activity_search_film;
import com.raldetia.irubibox.Activitys.activity_signup;
import com.raldetia.irubibox.Activitys.activity_tikets;
import com.raldetia.irubibox.Other.TouchImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.ui.CinemaFragment;
import app.media.ui.FavoritesFragment;
import app.media.ui.SeriesFragment;
import app.media.ui.VitrinFragment;

import app.config.AccountStore;
import app.config.AppConfig;
import app.config.CircleBitmapTransform;
import app.config.PersianDigits;
import app.config.RequestSigner;
import app.config.ServerUrls;
import app.config.UiHelper;

public class activity_main extends AppCompatActivity {

    /**
     * Static so that closeDrawer and openDrawer work without an instance; both stay null until
     * onCreate runs, so calling either helper earlier throws.
     */
    private static DrawerLayout drawerLayout;
    private static FrameLayout rightDrawer;

    /**
     * Drawer labels written by updateAccountLabels, the logout handler and the night-mode toggle.
     */
    private static TextView accountTimeText;
    private static TextView userNameText;
    private static TextView nightModeText;
    private static RelativeLayout nightModeRow;

    /**
     * Drawer rows kept static so that showMenuState can switch their visibility. buyAccountRow
     * also serves as the anchor view for the update-check popups, and changeTitleRow as the anchor
     * for the title-language message.
     */
    private static RelativeLayout buyAccountRow;
    private static RelativeLayout registerRow;
    private static RelativeLayout loginRow;
    private static RelativeLayout exitAccountRow;
    private static RelativeLayout myCommentRow;
    private static RelativeLayout supportRow;
    private static RelativeLayout changeTitleRow;
    private static RelativeLayout shareRow;
    private static RelativeLayout searchProRow;
    private static RelativeLayout searchNormalRow;
    private static RelativeLayout updateAppRow;

    private static RelativeLayout movieRow;
    private static RelativeLayout serieRow;
    private static RelativeLayout favoritesRow;
    private static ImageView telegramImage;
    private static ImageView instaImage;

    /**
     * Shown while the update check is running; the success path and the error listener both
     * dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by checkForUpdate and setTitleLanguage; whichever runs first creates it from the
     * context it was given.
     */
    RequestQueue queue;


    /**
     * currentFragment is the fragment now visible in main_container and is hidden before another
     * is shown. Each Added flag records whether its fragment has already been added under its tag
     * ("1" to "4"), which decides between an add and a plain show.
     */
    public static BottomNavigationView bottomNav;
    public static Fragment homeFragment, moviesFragment, seriesFragment, favoritesFragment, currentFragment;
    public static FragmentManager fragmentManager;
    public static boolean homeAdded, moviesAdded, seriesAdded, favoritesAdded;


/**
 * Server base addresses. onCreate recomputes all of them from baseUrl through ServerUrls, and
 * onSaveInstanceState writes them under the uf to uf6 keys.
 */
public static String baseUrl ,apiUrl, mediaUrl,siteUrl,panelUrl,updateUrl,extraUrl;

    /**
     * Time of the last back press that did not exit; it starts at 0, so the first press never
     * exits.
     */
    private long lastBackPressTime;
    /**
     * Window in milliseconds for the double-press exit, set to 2000 in onCreate.
     */
    private static int backPressDelay;

    /**
     * Bundle keys shared by the restore in onCreate and by onSaveInstanceState. onCreate assigns
     * them before it reads the bundle, so both sides use the same strings.
     */
    private String userNameKey;
    private String accountStateKey;
    private String downloadStateKey;
    private String playStateKey;
    private String loginStateKey;
    private String tokenKey;
    private String bodyKey;
    private String languageKey;
    private String ufKey;
    private String uf1Key;
    private String uf2Key;
    private String uf3Key;
    private String uf4Key;
    private String uf5Key;
    private String uf6Key;
    private String mmuKey;
    private String myIpKey;
    /**
     * Opened on the "MyPrefers" file; onCreate reads the saved "username" and "t" entries from it.
     */
    SharedPreferences prefs;
    private String prefsName;

    /**
     * On the first call it hides the current fragment and adds the movies fragment with tag "2",
     * as two separate commits. Later calls hide and show in one transaction. For example, from
     * home the first call adds movies and sets moviesAdded, and a later call from series hides
     * series and shows movies.
     */
    private static void showMoviesFragment() {
        if (!moviesAdded) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, moviesFragment, "2").commit();
            moviesAdded = true;
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).show(moviesFragment).commit();
        }
        currentFragment = moviesFragment;
        AppConfig.favoritesVisible = false;
    }


    /**
     * Same pattern as showMoviesFragment, using tag "3" and the seriesAdded flag.
     */
    private static void showSeriesFragment() {

        if (!seriesAdded) {
            fragmentManager.beginTransaction().hide(currentFragment).commit();
            fragmentManager.beginTransaction().add(R.id.main_container, seriesFragment, "3").commit();
            seriesAdded = true;
        } else {
            fragmentManager.beginTransaction().hide(currentFragment).show(seriesFragment).commit();
        }
        currentFragment = seriesFragment;
        AppConfig.favoritesVisible = false;

    }



    /**
     * Posts user_name and token to updateUrl plus AppConfig.apiPath plus "appupdate". It compares
     * the server's version number with AppConfig.versionCode and shows either the server message
     * or a no-update note. When UiHelper.isVpnActive() is true it returns before creating the
     * dialog, so nothing at all is shown.
     */
    private void checkForUpdate(final Context con) {

        if(UiHelper.isVpnActive()){
            return;
        }

        try {

            progressDialog = new ProgressDialog(con);
            progressDialog.setMessage("لطفا شکیبا باشید!");
            progressDialog.setCancelable(true);
            progressDialog.show();

            // One request queue is created on first use and kept for the screen.
            String url = updateUrl + AppConfig.apiPath + "appupdate";
            if (queue == null) queue = Volley.newRequestQueue(con);
            // An anonymous StringRequest subclass, so that getParams can supply the form fields
            // Volley encodes into the POST body.
            Request<String> r = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        // the response text arrives as Latin-1; re-decode it as UTF-8
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        JSONObject update;
                        try {
                            // The reply must be a JSON array whose first object carries "version"
                            // and "msg". An empty array or text that does not parse ends the
                            // handler here.
                            JSONArray updates = new JSONArray(response);
                            if (updates.length() <= 0) {
                                return;
                            }
                            update = updates.getJSONObject(0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }

                        try {
                            String version = update.getString("version");
                            String msg = update.getString("msg");

                            // The version must be a decimal integer. With a server "42" and a
                            // versionCode of 40, 42 > 40 shows the server message in a web popup.
                            // With "40" the NoUpdate text is shown instead. A non-numeric value
                            // throws, is caught just below, and control still reaches the dismiss.
                            int serverVersion = Integer.parseInt(version);
                            if (serverVersion > AppConfig.versionCode) {
                                UiHelper.showWebMessagePopup(con,buyAccountRow,msg);
                            } else {
                                UiHelper.showMessagePopup(con,buyAccountRow, con.getResources().getString(R.string.NoUpdate));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure a generic error toast appears and the dialog is
                    // closed.
                    Toast.makeText(con, con.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.authToken);
                    return params;
                }

            };

            queue.add(r);
        } catch (Exception ee) {
            ee.printStackTrace();
        }


    }


    /**
     * Closes the right-side drawer; onBackPressed also calls it, and it needs the static views
     * from onCreate.
     */
    public static void closeDrawer() {
        drawerLayout.closeDrawer(rightDrawer);
    }

        /**
         * Counterpart of closeDrawer that opens the same right-side drawer.
         */
        public static void openDrawer() {
        drawerLayout.openDrawer(rightDrawer);
    }





    /**
     * Does nothing until the favorites tab has been added once, since a fragment that was never
     * added is built fresh on its first selection anyway.
     */
    public static void reloadFavorites() {
        if (favoritesAdded) {
            // detach and re-attach so the favorites fragment rebuilds its view
            fragmentManager.beginTransaction().detach(favoritesFragment).commit();
            fragmentManager.beginTransaction().attach(favoritesFragment).commit();
        }
    }

    /**
     * The subscription line changes only when subscriptionDate is non-empty: it shows the date
     * when accountState is "T", otherwise the no-subscription text. The name line changes only
     * when loginState is "T". Any exception is swallowed, so a null accountState with a date
     * present also skips the name update.
     */
    public static void updateAccountLabels() {
        try {
            if (AppConfig.subscriptionDate != null && !AppConfig.subscriptionDate.equals("")) {
                if (AppConfig.accountState.equals("T")) {
                    accountTimeText.setText("تاریخ اشتراک : " + AppConfig.subscriptionDate);
                } else {
                    accountTimeText.setText("فاقد اشتراک");
                }
            }

            if (AppConfig.loginState != null)
                if (AppConfig.loginState.equals("T"))
                    userNameText.setText(AppConfig.fullName + " (" + AppConfig.userName + ")");


        } catch (Exception t) {

        }
    }

    /**
     * Each social icon becomes visible with a click handler when its URL is non-empty and is
     * hidden when the URL is empty. A null URL leaves the icon as it was.
     */
    public static void setupSocialButtons(final Context con) {
        try {
Log.d("fdsljkfkldsj","insta 2 : "+AppConfig.instaUrl);
            if (AppConfig.telegramUrl != null) {
                if (!AppConfig.telegramUrl.equals("")) {
                    telegramImage.setVisibility(View.VISIBLE);
                    telegramImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is read from AppConfig at click time, so later changes to it
                            // take effect without rewiring.
                            UiHelper.openUrlInBrowser(con,AppConfig.telegramUrl);
                        }
                    });
                } else {
                    telegramImage.setVisibility(View.GONE);
                }
            }
            if (AppConfig.instaUrl != null) {
                if (!AppConfig.instaUrl.equals("")) {
                    Log.d("fdsljkfkldsj","insta 3 : ");
                    instaImage.setVisibility(View.VISIBLE);
                    instaImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiHelper.openUrlInBrowser(con,AppConfig.instaUrl);
                        }
                    });
                } else {
                    instaImage.setVisibility(View.GONE);
                }
            }

            // Normalised to empty so that the share handler's equals call cannot meet a null.
            if (AppConfig.shareText == null) {
                AppConfig.shareText = "";
            }

            shareRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty share text makes the click do nothing; otherwise a plain-text
                    // ACTION_SEND goes through a chooser.
                    if (!AppConfig.shareText.equals("")) {
                        try {
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,con.getResources().getString(R.string.TitleMsg24));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
                            con.startActivity(Intent.createChooser(sharingIntent, "choose one"));
                        } catch (Exception ex) {
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts user_name, token, body and the requested "langueg" value to apiUrl plus apiPath plus
     * "SetLanguegTitleMovies". It reads "state" and "msg" from the first object of the reply
     * array.
     */
    private void setTitleLanguage(final Context context, final String language) {


        String url = apiUrl + AppConfig.apiPath + "SetLanguegTitleMovies";
        if (queue == null) queue = Volley.newRequestQueue(context);
        Request<String> r = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONArray replies = new JSONArray(response);
                    JSONObject reply = replies.getJSONObject(0);
                    String msg = reply.getString("msg");
                    String state = reply.getString("state");
                    // On success it restarts from SplashActivity and finishes this screen, so the
                    // app reloads under the new title language. Otherwise a non-empty msg is shown
                    // in a popup at the change-title row.
                    if (state.equals("T")) {
                        startActivity(new Intent(activity_main.this, SplashActivity.class));
                        finish();
                    } else{
                        if (msg.length() > 0)
                            UiHelper.showMessagePopup(context,changeTitleRow,msg);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the raw Volley error text rather than a fixed message.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", AppConfig.userName);
                params.put("token", AppConfig.authToken);
                params.put("body", AppConfig.body);
                params.put("langueg", language);
                return params;
            }

        };

        queue.add(r);
        // With Volley's DefaultRetryPolicy the first attempt waits 50000 ms and one retry follows.
        // With a backoff multiplier of 1 the retry's timeout grows by 50000 to 100000 ms.
        r.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
    }

    /**
     * "ShowRegister" shows the register and login rows and hides the profile rows. "ShowProfile"
     * does the reverse. Any other string changes no visibility but still refreshes the labels, and
     * a null state throws inside the try and is only logged.
     */
    public static void showMenuState(String state) {

        try {
            if (state.equals("ShowRegister")) {
                registerRow.setVisibility(View.VISIBLE);
                loginRow.setVisibility(View.VISIBLE);
                exitAccountRow.setVisibility(View.GONE);
                myCommentRow.setVisibility(View.GONE);
                buyAccountRow.setVisibility(View.GONE);
            } else if (state.equals("ShowProfile")) {
                registerRow.setVisibility(View.GONE);
                loginRow.setVisibility(View.GONE);
                exitAccountRow.setVisibility(View.VISIBLE);
                myCommentRow.setVisibility(View.VISIBLE);
                // The buy-account row and subscription label are shown only when both states are
                // non-null and at least one is "T". Otherwise they keep whatever visibility they
                // already had.
                if (AppConfig.downloadState != null && AppConfig.playState != null)
                    if (AppConfig.downloadState.equals("T") || AppConfig.playState.equals("T")) {
                        buyAccountRow.setVisibility(View.VISIBLE);
                        accountTimeText.setVisibility(View.VISIBLE);
                    }
            }

            updateAccountLabels();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Full-screen popup asking the user to log in. Its message is chosen from type, and any type
     * not listed keeps the download message. OK opens the login screen with "refrens" set to
     * "MainAct"; No just dismisses.
     */
    void showLoginPopup(final String type) {

        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popup_buy_account, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Making the popup focusable gives it key input, so the back key goes to the popup while
        // it is open.
        popupWindow.setFocusable(true);
        popupWindow.update();

        Button okButton = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnOk);
        Button noButton = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView txtMsg = (TextView) popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);

        String msg = "جهت دانلود ابتدا وارد حساب کاربری خود شوید";
        if (type.equals("play"))
            msg = "جهت پخش رسانه ابتدا وارد حساب کاربری خود شوید";
        else if (type.equals("fav"))
            msg = "جهت مشاهده لیست نشان شده ها ابتدا وارد حساب کاربری خود شوید";
        else if (type.equals("mycomment"))
            msg = "جهت مشاهده نظرات ارسالی خود ابتدا وارد حساب کاربری خود شوید";
        else if (type.equals("ChangeTitleLang"))
            msg = "جهت تغییر زبان عناوین فیلم ها ابتدا وارد حساب کاربری خود شوید";
        else if (type.equals("tiket"))
            msg = "جهت ارتباط با پشتیبانی ابتدا وارد حساب کاربری خود شوید";

        txtMsg.setText(msg);
        okButton.setText("ورود");
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_main.this, activity_login.class);
                intent.putExtra("refrens", "MainAct");
                startActivity(intent);
                popupWindow.dismiss();
            }
        });


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Centred in the window that holds the bottom navigation bar, with no offset.
        popupWindow.showAtLocation(bottomNav, Gravity.CENTER, 0, 0);

    }


    /**
     * Exits only on a second press within backPressDelay. With a first press at 10000 ms, a press
     * at 11500 ms exits because 10000 + 2000 > 11500. A press at 12500 ms does not exit; it counts
     * as a new first press, which closes the drawer again and shows the toast.
     */
    @Override
    public void onBackPressed() {


        if (lastBackPressTime + backPressDelay > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            closeDrawer();
            Toast.makeText(getBaseContext(), "به منظور خروج دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }

    }

    /**
     * Order matters here. Views are found before any static helper runs, keys are set before the
     * bundle is read, the URL set is rebuilt before any request, and the fragments and bottom
     * navigation are set up before the first tab is selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightDrawer = (FrameLayout) findViewById(R.id.right_drawer);


        accountTimeText = (TextView) findViewById(R.id.DrMenu_TxtTimeAcc);
        userNameText = (TextView) findViewById(R.id.DrMenu_TxtName);
        nightModeText = (TextView) findViewById(R.id.DrMenu_TxtNightMood);
        nightModeRow = (RelativeLayout) findViewById(R.id.DrMenu_RelNightMood);


        buyAccountRow = (RelativeLayout) findViewById(R.id.DrMenu_RelBuyAcc);
        registerRow = (RelativeLayout) findViewById(R.id.DrMenu_RelRegister);
        loginRow = (RelativeLayout) findViewById(R.id.DrMenu_RelLogin);
        exitAccountRow = (RelativeLayout) findViewById(R.id.DrMenu_RelExitAcc);
        myCommentRow = (RelativeLayout) findViewById(R.id.DrMenu_RelMyComment);
        supportRow = (RelativeLayout) findViewById(R.id.DrMenu_RelSupport);
        changeTitleRow = (RelativeLayout) findViewById(R.id.DrMenu_RelChangeMovieTitle);
        shareRow = (RelativeLayout) findViewById(R.id.DrMenu_RelShare);
        searchProRow = (RelativeLayout) findViewById(R.id.DrMenu_RelSearchPro);
        searchNormalRow = (RelativeLayout) findViewById(R.id.DrMenu_RelSearchNormal);
        updateAppRow = (RelativeLayout) findViewById(R.id.DrMenu_UpdateApp);


        movieRow = (RelativeLayout) findViewById(R.id.DrMenu_RelMovie);
        serieRow = (RelativeLayout) findViewById(R.id.DrMenu_RelSerie);
        favoritesRow = (RelativeLayout) findViewById(R.id.DrMenu_RelFave);
        final RelativeLayout searchCastRow = (RelativeLayout) findViewById(R.id.DrMenu_RelSearchCast);

        final TextView changeTitleText = (TextView) findViewById(R.id.DrMenu_TxtChangeMovieTitle);


        telegramImage = (ImageView) findViewById(R.id.DrMenu_ImgTelegram);
        instaImage = (ImageView) findViewById(R.id.DrMenu_ImgInsta);


        // Assigned before the bundle restore below and reused by onSaveInstanceState, so a key
        // must not change on one side only.
        userNameKey = "user_name_Config";
        accountStateKey = "StateAcc_Config";
        downloadStateKey = "state_download_Config";
        playStateKey = "state_play_Config";
        loginStateKey = "LoginState";
        tokenKey = "token_Config";
        bodyKey = "Body";
        languageKey = "Langueg_Title_Movies";
        ufKey = "uf";
        uf1Key = "uf1";
        uf2Key = "uf2";
        uf3Key = "uf3";
        uf4Key = "uf4";
        uf5Key = "uf5";
        uf6Key = "uf6";
        mmuKey = "mmu";
        myIpKey = "Myipa";


        // Present when the system recreates this activity, for example after a configuration
        // change, and refills the shared AppConfig fields. The URL fields restored here are
        // recomputed further down from AppConfig.mmu.
        if (savedInstanceState != null) {
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(accountStateKey);
            AppConfig.downloadState = savedInstanceState.getString(downloadStateKey);
            AppConfig.playState = savedInstanceState.getString(playStateKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(tokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(languageKey);
            baseUrl = savedInstanceState.getString(ufKey);
            apiUrl = savedInstanceState.getString(uf1Key);
            mediaUrl = savedInstanceState.getString(uf2Key);
            siteUrl = savedInstanceState.getString(uf3Key);
            panelUrl = savedInstanceState.getString(uf4Key);
            updateUrl = savedInstanceState.getString(uf5Key);
            extraUrl = savedInstanceState.getString(uf6Key);
            AppConfig.mmu = savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress = savedInstanceState.getString(myIpKey);
        }

        // default server address, assembled from pieces kept in several classes
        String appName = getResources().getString(R.string.app_name_u);
        String defaultUrl = CircleBitmapTransform.urlPartHtt+PersianDigits.urlPartP + appName + UiHelper.partYz+ TouchImageView.partSeparatorF + RequestSigner.partIdos + PersianDigits.urlPartIvod + UiHelper.partX+UiHelper.partTail;



        // Normalised so the equals checks here and in the change-title handler never run on null.
        // "EN" switches the drawer label to the other language text.
        AppConfig.languageTitle = UiHelper.nullToEmpty(AppConfig.languageTitle);
        if (AppConfig.languageTitle.equals("EN"))
            changeTitleText.setText(getResources().getString(R.string.Txt31));


        backPressDelay = 2000;
        // After this line loginState is never null, so the menu-state check below always runs.
        AppConfig.loginState = UiHelper.nullToEmpty(AppConfig.loginState);


        prefsName = "MyPrefers";



        // A non-empty AppConfig.mmu replaces the default address as the base URL.
        baseUrl=(AppConfig.mmu.equals(""))?defaultUrl:AppConfig.mmu;
        // Each endpoint base is derived from the single base URL. The field names map as follows:
        // apiUrl takes usersUrl, mediaUrl takes v1Url, siteUrl takes favsUrl, panelUrl takes
        // ticketUrl and updateUrl takes msgsUrl.
        ServerUrls serverUrls = new ServerUrls(baseUrl);
        apiUrl = serverUrls.usersUrl();
        mediaUrl = serverUrls.v1Url();
        siteUrl = serverUrls.favsUrl();
        panelUrl = serverUrls.ticketUrl();
        updateUrl = serverUrls.msgsUrl();
        extraUrl = "";


        // Called with the appversion resource string and AppConfig.body; nothing it returns is
        // stored here.
        new RequestSigner().signRequest(getResources().getString(R.string.appversion), AppConfig.body);


        // The stored username and token replace the AppConfig values only when both keys exist,
        // and they override anything just restored from the bundle.
        prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs.contains("username")&&prefs.contains("t")) {
            String userName = prefs.getString("username", null);
            String token = prefs.getString("t", null);
            AppConfig.userName = userName;
            AppConfig.authToken = token;
        }



        // New fragment instances on every creation. Only home is marked as added, because it is
        // added or restored just below.
        homeFragment = new VitrinFragment();
        moviesFragment = new CinemaFragment();
        seriesFragment = new SeriesFragment();
        favoritesFragment = new FavoritesFragment();

        homeAdded = true;
        moviesAdded = false;
        seriesAdded = false;
        favoritesAdded = false;

        currentFragment = homeFragment;

        fragmentManager = getSupportFragmentManager();
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNav.inflateMenu(R.menu.bottom_menu);

        // Home is added directly, and setSelectedItemId below then takes the show branch for
        // frag1, hiding and showing the same fragment. After a recreation the fragment manager
        // has already restored it under tag "1", so that one is used instead.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.main_container, homeFragment, "1").commit();
        } else {
            homeFragment = currentFragment = fragmentManager.findFragmentByTag("1");
        }

        // Tabs frag1 to frag4 switch fragments and return true so the tab shows as selected. frag4
        // requires loginState "T"; otherwise a login popup appears and false keeps the previous
        // tab highlighted. frag5 opens ListActivity and returns false, so the highlighted tab does
        // not move.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.frag1:
                        if (!homeAdded) {
                            fragmentManager.beginTransaction().hide(currentFragment).commit();
                            fragmentManager.beginTransaction().add(R.id.main_container, homeFragment, "1").commit();
                            homeAdded = true;
                        } else {
                            fragmentManager.beginTransaction().hide(currentFragment).show(homeFragment).commit();
                        }
                        currentFragment = homeFragment;
                        AppConfig.favoritesVisible = false;
                        return true;
                    case R.id.frag2:
                        showMoviesFragment();
                        return true;
                    case R.id.frag3:
                        showSeriesFragment();
                        return true;
                    case R.id.frag4:
                        if (AppConfig.loginState.equals("T")) {
                            if (!favoritesAdded) {
                                fragmentManager.beginTransaction().hide(currentFragment).commit();
                                fragmentManager.beginTransaction().add(R.id.main_container, favoritesFragment, "4").commit();
                                favoritesAdded = true;
                            } else {
                                // When AppConfig.favoritesDirty is set, the lists are cleared and
                                // reloaded before the already-added favorites fragment is shown
                                // again.
                                if (AppConfig.favoritesDirty) {
                                    FavoritesFragment.clearLists();
                                    FavoritesFragment.loadShows(activity_main.this);
                                }
                                fragmentManager.beginTransaction().hide(currentFragment).show(favoritesFragment).commit();
                            }
                            currentFragment = favoritesFragment;
                            AppConfig.favoritesVisible = true;
                            return true;
                        } else {
                            showLoginPopup("fav");
                            return false;
                        }

                    case R.id.frag5:

                        AppConfig.favoritesVisible = false;
                        Intent intent = new Intent(activity_main.this, ListActivity.class);
                        startActivity(intent);

                        return false;

                }
                return false;
            }
        });


        // With a reselection listener set, tapping the current tab does not reach the selection
        // listener, so a repeated tap does nothing.
        bottomNav.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
            }
        });


        // Fires the selection listener for frag1, which takes its show branch because homeAdded is
        // already true.
        bottomNav.setSelectedItemId(R.id.frag1);


        if (AppConfig.loginState != null) {
            // "T" shows the profile rows; any other value, including the empty string, shows
            // register and login.
            String menuState = AppConfig.loginState.equals("T") ? "ShowProfile" : "ShowRegister";
            showMenuState(menuState);
        }

        registerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_main.this, activity_signup.class);
                // Tells the sign-up screen it was opened from "home"; the login row passes the
                // same value.
                intent.putExtra("refrens", "home");
                startActivity(intent);

            }
        });


        loginRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_main.this, activity_login.class);
                intent.putExtra("refrens", "home");
                startActivity(intent);
            }
        });

        buyAccountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_main.this, activity_account_list.class);
                startActivity(intent);
            }
        });

        exitAccountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored account and clears the user name, full name, subscription
                // date and login state. updateAccountLabels then changes nothing because the date
                // is empty and the state is "F", so the name label is reset explicitly to
                // NoSignup.
                AccountStore.deleteAccount(activity_main.this);
                AppConfig.userName = "";
                AppConfig.fullName = "";
                AppConfig.subscriptionDate = "";
                AppConfig.loginState = "F";

                showMenuState("ShowRegister");
                reloadFavorites();
                activity_main.updateAccountLabels();
                userNameText.setText(getResources().getString(R.string.NoSignup));
                accountTimeText.setVisibility(View.GONE);
            }
        });


        searchCastRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_main.this, activity_search_cast.class);
                startActivity(intent);
            }
        });


        myCommentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.loginState.equals("T")) {
                    Intent intent = new Intent(activity_main.this, activity_comment.class);
                    // Opens the comment screen in "my_comments" mode with an empty video id.
                    intent.putExtra("action", "my_comments");
                    intent.putExtra("videoid", "");
                    startActivity(intent);
                } else {
                    showLoginPopup("mycomment");
                }
            }
        });

        supportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.loginState != null) {
                    if (AppConfig.loginState.equals("T")) {
                        Intent intent = new Intent(activity_main.this, activity_tikets.class);
                        startActivity(intent);
                    } else {
                        showLoginPopup("tiket");
                    }
                }
            }
        });

        changeTitleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.loginState != null) {
                    if (AppConfig.loginState.equals("T")) {
                        // An empty title language requests "EN"; any other value, such as "EN",
                        // requests "Fa".
                        String language = AppConfig.languageTitle.equals("") ? "EN" : "Fa";
                        setTitleLanguage(activity_main.this, language);
                    } else {
                        showLoginPopup("ChangeTitleLang");
                    }
                }
            }
        });

        searchProRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_main.this, activity_filters.class);
                startActivity(intent);
            }
        });

        searchNormalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_main.this, activity_search_film.class);
                startActivity(intent);
            }
        });
        updateAppRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkForUpdate(activity_main.this);


            }
        });


        movieRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawer shortcuts close the drawer and then select the tab programmatically,
                // which runs the same selection listener, so the favorites row still requires a
                // login.
                closeDrawer();

                bottomNav.setSelectedItemId(R.id.frag2);

            }
        });


        serieRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                bottomNav.setSelectedItemId(R.id.frag3);
            }
        });

        favoritesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                bottomNav.setSelectedItemId(R.id.frag4);

            }
        });

        nightModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between "0" and "1", saves the choice, and restarts through
                // SplashActivity so the new theme applies. Any value other than "0" switches to
                // "0".
                if (AppConfig.nightMode.equals("0")) {
                    AppConfig.nightMode = "1";
                    UiHelper.saveNightMode(activity_main.this);
                    nightModeText.setText(getResources().getString(R.string.Txt317));
                    startActivity(new Intent(activity_main.this, SplashActivity.class));
                    finish();
                } else {
                    AppConfig.nightMode = "0";
                    UiHelper.saveNightMode(activity_main.this);
                    nightModeText.setText(getResources().getString(R.string.Txt316));
                    startActivity(new Intent(activity_main.this, SplashActivity.class));
                    finish();
                }
            }
        });

        // Runs after the drawer views are found, since it sets visibility and click handlers on
        // them.
        setupSocialButtons(this);


        // Matches the label to the current mode: "1" shows Txt317 and anything else shows Txt316.
        if (AppConfig.nightMode.equals("1"))
            nightModeText.setText(getResources().getString(R.string.Txt317));
        else
            nightModeText.setText(getResources().getString(R.string.Txt316));

    }

    /**
     * Writes the same keys that onCreate reads; a null field is stored as null and restored as
     * null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(userNameKey, AppConfig.userName);
        savedInstanceState.putString(accountStateKey, AppConfig.accountState);
        savedInstanceState.putString(downloadStateKey, AppConfig.downloadState);
        savedInstanceState.putString(playStateKey, AppConfig.playState);
        savedInstanceState.putString(loginStateKey, AppConfig.loginState);
        savedInstanceState.putString(tokenKey, AppConfig.authToken);
        savedInstanceState.putString(bodyKey, AppConfig.body);
        savedInstanceState.putString(languageKey, AppConfig.languageTitle);
        savedInstanceState.putString(ufKey, baseUrl);
        savedInstanceState.putString(uf1Key, apiUrl);
        savedInstanceState.putString(uf2Key, mediaUrl);
        savedInstanceState.putString(uf3Key, siteUrl);
        savedInstanceState.putString(uf4Key, panelUrl);
        savedInstanceState.putString(uf5Key, updateUrl);
        savedInstanceState.putString(uf6Key, extraUrl);
        savedInstanceState.putString(mmuKey, AppConfig.mmu);
        savedInstanceState.putString(myIpKey, AppConfig.ipAddress);

    }


}
