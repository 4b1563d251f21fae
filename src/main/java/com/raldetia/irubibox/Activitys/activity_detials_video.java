/*
 * Shows the details of one video and lets the user play, download or favorite it. onCreate wires
 * the views and listeners, then loadDetails posts the video id and stored credentials to a details
 * endpoint. The reply fills in titles, poster, description and related items, plus either a flat
 * movie link list or a per-session link table for a series. Tapping a link reaches
 * showPlayOptions, which stores the stream URL and title in static fields and reveals a
 * play-options panel; each option then goes through openPlayer, which checks that option's server
 * state, the login state and the account state before handing the URL to the built-in player, an
 * external app, the download manager or a generic view intent. The link list, adapter, session
 * table, stream URL and play-option views are static, so every instance shares them and the latest
 * onCreate overwrites them. Swipe-to-refresh and the disconnect popup's retry both clear this
 * state and call loadDetails again.
 */
package com.raldetia.irubibox.Activitys;

import com.squareup.picasso.Picasso;
import imagesize.ImageSize;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldetia.irubibox.ListActivity;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import download.DownloadManager;

import app.adapters.DownloadAdapter;
import app.adapters.FilmAdapter;

import app.models.DownloadItem;
import app.models.MovieItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.config.AppConfig;
import app.config.UiHelper;
import app.media.ui.FavoritesFragment;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Most fields are reset to "" or "F" in onCreate before any request is sent, so string comparisons
 * on them work before the server reply overwrites them.
 */
public class activity_detials_video extends AppCompatActivity {
    /**
     * Created once in onCreate with this activity as its context; startDownload queues the current
     * stream URL on it.
     */
    DownloadManager downloadManager;
    boolean favPending;
    /**
     * favState is "T" when the video is a favorite, "F" after a delete reply, and "" from reset
     * until details arrive; the favorite click posts to "new" only when it is exactly "F".
     * contentType is "seryal" or "movie", and the two download links hold the raw JSON text of the
     * reply's download_link field.
     */
    String videoId, favState, subtitles, contentType
            , seriesDownloadLink, movieDownloadLink;
    /**
     * Each option state is a two-letter code from the details reply: "FF" or "FT" hides that
     * option's button in loadDetails, "TF" lets openPlayer skip the login and account checks, and
     * the "F" set in onCreate does neither.
     */
    private String trailerUrl, playState, playVlcState, playMxState,
            downloaderState, downloaderAdmState, downloaderOtherState;
    /**
     * Tracks the more-description toggle; false means the description is clamped to 80 px.
     */
    private boolean descExpanded;
    /**
     * descriptionHeight is the full description height in pixels, taken once on the first layout
     * after details load, and it stays 0 until then; requestCode becomes 200 when the session
     * dropdown opens.
     */
    int descriptionHeight, requestCode;
    /**
     * Created and shown by the favorite click; every outcome of sendFavoriteRequest dismisses it,
     * including the VPN branch.
     */
    ProgressDialog progressDialog;
    /**
     * Volley queue created lazily on the first request and then reused by both the details and
     * favorite requests.
     */
    RequestQueue rQueue;
    private LinearLayout loadingLayout;
    private SwipeRefreshLayout refreshLayout;
    private ImageView imgPoster, imgPoster2, icoFave;
    private RecyclerView relatedRecycler;
    /**
     * Backing list of relatedAdapter; it is created in onCreate only when the launching intent
     * carries extras.
     */
    private List<MovieItem> relatedItems;
    private FilmAdapter relatedAdapter;
    /**
     * Shown only for series, where it opens the session dropdown.
     */
    private RelativeLayout sessionSelector;
    RelativeLayout btnAddFave, btnTrailer;
    private TextView txtTitleFa, txtTitleEn, txtYear, txtImdb, txtSessionTitle,
            txtDescription, txtMoreDes, txtFave;
    /**
     * These views and flags are static so the static methods showPlayOptions and loadSessionLinks
     * can reach them; each onCreate reassigns them to its own layout.
     */
    private static TextView txtTitleLink;
    private static RecyclerView linksRecycler;
    private static RelativeLayout playOptionsLayout, closePlayOptionsLayout, btnPlay, btnDownload,
            btnDownloadAdm, btnDownloadOther, layoutPlayVlc, layoutPlayMx;
    /**
     * True while the play-options panel is visible; onBackPressed uses it to close the panel
     * instead of the screen.
     */
    private static boolean playOptionsShown;
    /**
     * streamUrl and streamTitle hold the link last passed to showPlayOptions and are what every
     * play and download option acts on. movieTitle prefixes series link titles, and mediaSource is
     * passed to every DownloadItem.
     */
    private static String movieTitle, streamUrl, streamTitle, mediaSource;
    private static DownloadAdapter linkAdapter;
    /**
     * Backing list of linkAdapter; both the movie loader and the session loader fill it.
     */
    private static List<DownloadItem> linkItems;
    /**
     * One "title::index" entry per session; the index suffix keeps two sessions with the same
     * title distinct in the dropdown.
     */
    private static List<String> sessionTitleList;
    /**
     * Row i describes session i, column 1 holds its title and column 2 its links as JSON text;
     * only those two columns are written.
     */
    private static String[][] sessionLinks;
    /**
     * Array copy of sessionTitleList, handed to the dropdown popup each time it opens.
     */
    private static String[] sessionTitles;
    /**
     * The previous popup is passed back into UiHelper.createDropdownPopup on each open and
     * replaced by its result.
     */
    public static PopupWindow sessionPopup;
    /**
     * Bundle keys under which onSaveInstanceState stores static values of AppConfig and
     * activity_main; onCreate reads them back under the same keys.
     */
    private String userNameKey, stateAccKey, downloadStateKey, playStateKey, loginStateKey,
            tokenKey, bodyKey, languageKey, keyUf, keyUf1, keyUf2, keyUf3, keyUf4, keyUf5, keyUf6, keyMmu,
            keyMyIp;

    /**
     * Posts user name, id and token as form fields to url, which is the add or delete endpoint
     * chosen by the favorite click. It then updates favState, the icon and the label from the
     * first object of the reply array. While UiHelper.isVpnActive() is true no request is sent.
     * progressDialog must be non-null on entry, because every path dismisses it.
     */
    private void sendFavoriteRequest(final String url, final String user_name, final String videosID, final String token) {
        if (!UiHelper.isVpnActive()) {


            // Created on first use and kept, so the details and favorite requests share one queue.
            if (rQueue == null) rQueue = Volley.newRequestQueue(activity_detials_video.this);

            Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Re-reads the body as UTF-8: Volley's StringRequest decodes with
                                // ISO-8859-1 when the response names no charset, and that mapping
                                // is one byte per char. For example, a two-byte UTF-8 letter
                                // arrives as two chars, getBytes returns those same two bytes, and
                                // new String joins them back into one letter.
                                byte[] bytes = response.getBytes("ISO-8859-1");
                                String data = new String(bytes, "UTF-8");

                                JSONArray array = new JSONArray(data);
                                // Set as soon as the reply parses as an array, before the state
                                // check, so onBackPressed reloads the favorites list whenever any
                                // favorite reply parsed.
                                AppConfig.favoritesDirty = true;
                                JSONObject jsonObject = array.getJSONObject(0);
                                // getString throws if msg or state is missing, and the catch below
                                // then shows the generic error toast instead of msg.
                                String msg = jsonObject.getString("msg");
                                String state = jsonObject.getString("state");


                                // Only "T" and "Del" change the UI; any other state leaves
                                // favState and the icon as they were but still shows msg.
                                if (state.equals("T")) {
                                    favState = "T";
                                    icoFave.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_w));
                                    txtFave.setText(getResources().getString(R.string.Msg10));

                                } else if (state.equals("Del")) {
                                    // The server's "Del" is stored as "F", the value the favorite
                                    // click checks to choose the add endpoint next time.
                                    favState = "F";
                                    icoFave.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_w));
                                    txtFave.setText(getResources().getString(R.string.Msg9));
                                }


                                progressDialog.dismiss();
                                Toast.makeText(activity_detials_video.this, msg, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(activity_detials_video.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failure or timeout: the dialog closes and favState stays as it was.
                    progressDialog.dismiss();
                    Toast.makeText(activity_detials_video.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley sends these as a form-encoded POST body; the keys must match what the
                    // endpoint reads.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", user_name);
                    params.put("id", videosID);
                    params.put("token", token);
                    return params;
                }
            };
            // Initial timeout of 60000 ms, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(request);
        } else {
            // With a VPN active the click only closes the progress dialog, with no message shown.
            progressDialog.dismiss();
        }
    }

    /**
     * playId names one of six options. An option whose server state is "TF" runs at once; any
     * other state needs AppConfig.loginState "T" and then AppConfig.accountState "T". For example,
     * "PlayVlc" with playVlcState "TT", loginState "T" and accountState "F" reaches the
     * buy-account popup with the matching message. An unknown playId is never free and, once both
     * checks pass, does nothing.
     */
    private void openPlayer(String playId) {

        // an option in state "TF" opens without login or subscription checks
        boolean freeAccess = false;

        if (playId.equals("MainPlay")) {
            freeAccess = playState.equals("TF");
        } else if (playId.equals("PlayVlc")) {
            freeAccess = playVlcState.equals("TF");
        } else if (playId.equals("PlayMx")) {
            freeAccess = playMxState.equals("TF");
        } else if (playId.equals("Downloader")) {
            freeAccess = downloaderState.equals("TF");
        } else if (playId.equals("DownloaderAdm")) {
            freeAccess = downloaderAdmState.equals("TF");
        } else if (playId.equals("DownloaderOther")) {
            freeAccess = downloaderOtherState.equals("TF");
        }

        // freeAccess appears in both conditions so a free option passes both checks at once.
        if (freeAccess || AppConfig.loginState.equals("T")) {
            if (freeAccess || AppConfig.accountState.equals("T")) {
                // showPlayOptions stores whatever URL it is given, so null is turned into ""
                // before the equals checks below.
                if (streamUrl == null) streamUrl = "";

                if (playId.equals("MainPlay")) {
                    // With an empty stream URL the main play option does nothing and shows no
                    // message.
                    if (!streamUrl.equals("")) {
                        Intent intent = new Intent(activity_detials_video.this, activity_video_player.class);
                        intent.putExtra("url", streamUrl);
                        intent.putExtra("stream", "film");
                        intent.putExtra("title", streamTitle);
                        intent.putExtra("sub_title", "");
                        activity_detials_video.this.startActivity(intent);
                    }
                } else if (playId.equals("PlayVlc")) {
                    openVlcPlayer(this);
                } else if (playId.equals("PlayMx")) {
                    openMxPlayer(this);
                } else if (playId.equals("Downloader")) {
                    // Asks for storage read permission when it is not yet granted, then queues the
                    // download.
                    requestStoragePermission();
                    startDownload();
                } else if (playId.equals("DownloaderAdm")) {
                    openAdmDownloader(this);
                } else if (playId.equals("DownloaderOther")) {
                    if (!streamUrl.equals("")) {
                        // Generic view intent, so the system chooses which installed app opens the
                        // URL.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(streamUrl));
                        startActivity(i);
                    }
                }
            } else {
                // Logged in but without an account: each option has its own message, and an
                // unknown playId leaves it empty.
                String msg = "";
                if (playId.equals("MainPlay")) {
                    msg = "برای پخش آنلاین نیاز به تهیه اشتراک می باشد";
                } else if (playId.equals("PlayVlc")) {
                    msg = "برای پخش آنلاین با VLC player نیاز به تهیه اشتراک می باشد";
                } else if (playId.equals("PlayMx")) {
                    msg = "برای پخش آنلاین با MX player نیاز به تهیه اشتراک می باشد";
                } else if (playId.equals("Downloader")) {
                    msg = "برای دانلود با دانلودر داخلی نیاز به تهیه اشتراک می باشد";
                } else if (playId.equals("DownloaderAdm")) {
                    msg = "برای دانلود با دانلودر ADM نیاز به تهیه اشتراک می باشد";
                } else if (playId.equals("DownloaderOther")) {
                    msg = "برای دانلود با سایر دانلودرها نیاز به تهیه اشتراک می باشد";
                }
                showBuyAccountPopup(msg);
            }
        } else {
            // Not logged in: passing "all" makes showLoginPopup show this message unchanged.
            String msg = "";
            if (playId.equals("MainPlay")) {
                msg = "برای پخش آنلاین ابتدا وارد حساب کاربری خود شوید";
            } else if (playId.equals("PlayVlc")) {
                msg = "برای پخش آنلاین با VLC player ابتدا وارد حساب کاربری خود شوید";
            } else if (playId.equals("PlayMx")) {
                msg = "برای پخش آنلاین با MX player ابتدا وارد حساب کاربری خود شوید";
            } else if (playId.equals("Downloader")) {
                msg = "برای دانلود با دانلودر داخلی ابتدا وارد حساب کاربری خود شوید";
            } else if (playId.equals("DownloaderAdm")) {
                msg = "برای دانلود با دانلودر ADM ابتدا وارد حساب کاربری خود شوید";
            } else if (playId.equals("DownloaderOther")) {
                msg = "برای دانلود با سایر دانلودرها ابتدا وارد حساب کاربری خود شوید";
            }
            showLoginPopup("all", msg);
        }
    }

    /**
     * This is static so the session list popup can call back without an activity reference. Only
     * request code 200, the one the session selector sets, is handled. sessionIndex must parse as an int
     * index into sessionLinks, or parseInt throws NumberFormatException.
     */
    public static void onSessionPicked(Context context, int requestCode, String sessionIndex) {
        if (requestCode == 200)
            loadSessionLinks(context, Integer.parseInt(sessionIndex));
    }

    /**
     * Hides the content, shows the loading layout, empties links, related items, the session table
     * and session titles, resets download links and favState, and then refetches. It is called by
     * swipe-to-refresh and by the retry button of the disconnect popup.
     */
    private void resetAndReload() {

        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        /*delete all items*/
        linkItems.clear();
        relatedItems.clear();
        // Set to null here; loadSeriesSessions allocates a fresh table when the new reply is a
        // series.
        sessionLinks = null;
        // Cleared here because loadSeriesSessions only appends to this list.
        sessionTitleList.clear();

        /*remove all views*/
        relatedRecycler.removeAllViews();
        // Removes the recycled child views as well as clearing the data, so no rows of the old
        // content stay on screen while the reload runs.
        linksRecycler.removeAllViews();

        /*Notify data change*/
        relatedAdapter.notifyDataSetChanged();
        linkAdapter.notifyDataSetChanged();

        seriesDownloadLink = "";
        movieDownloadLink = "";
        // favState is "" until the new reply arrives, and a favorite click in that window takes
        // the delete path because only "F" selects the add endpoint.
        favState = "";

        loadDetails(this);
    }

    /**
     * Opens streamUrl with a view intent limited to one fixed package and with NEW_TASK set. If no
     * activity in that package handles it, ActivityNotFoundException leads to a dialog offering
     * that app's store page. An empty URL does nothing.
     */
    private void openAdmDownloader(Context context) {
        if (streamUrl == null) streamUrl = "";
        if (!streamUrl.equals("")) {

            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(streamUrl));
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.setPackage("com.dv.adm");
            try {
                startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {

                // The positive button opens the store listing with a plain view intent; the
                // negative button only closes the dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                                appIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dv.adm"));
                                startActivity(appIntent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                // Uses android.app.AlertDialog, whereas the two player variants use the appcompat
                // AlertDialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("برای دانلود با دانلودر ADM باید این نرم افزار را نصب کنید")
                        .setPositiveButton("نصب", dialogClickListener)
                        .setNegativeButton("لغو", dialogClickListener).show();
            }

        }

    }

    /**
     * Same pattern as openAdmDownloader, for a different fixed package, with the URL typed as
     * "application/mp4" and started through the given context.
     */
    private void openMxPlayer(Context context) {


        if (streamUrl == null) streamUrl = "";
        if (!streamUrl.equals("")) {

            Intent mxIntent = new Intent(Intent.ACTION_VIEW);
            mxIntent.setPackage("com.mxtech.videoplayer.ad");
            // setDataAndType sets both values at once; calling setData and then setType would
            // clear the data, because setType clears it.
            mxIntent.setDataAndType(Uri.parse(streamUrl), "application/mp4");
            try {
                context.startActivity(mxIntent);
            } catch (ActivityNotFoundException ex) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                                appIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad"));
                                // Uses the context captured from the outer method, which the
                                // caller passes as this activity.
                                context.startActivity(appIntent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
                dialog.setMessage("برای پخش با پلیر MX Player باید این نرم افزار را نصب کنید")
                        .setPositiveButton("نصب", dialogClickListener)
                        .setNegativeButton("لغو", dialogClickListener).show();
            }

        }
    }

    /**
     * Same as openMxPlayer, but the intent is limited to another fixed package.
     */
    private void openVlcPlayer(Context context) {
        if (streamUrl == null) streamUrl = "";
        if (!streamUrl.equals("")) {

            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
            vlcIntent.setPackage("org.videolan.vlc");
            vlcIntent.setDataAndType(Uri.parse(streamUrl), "application/mp4");
            try {
                context.startActivity(vlcIntent);
            } catch (ActivityNotFoundException ex) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                                appIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc"));
                                context.startActivity(appIntent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
                dialog.setMessage("برای پخش با پلیر VLC باید این نرم افزار را نصب کنید")
                        .setPositiveButton("نصب", dialogClickListener)
                        .setNegativeButton("لغو", dialogClickListener).show();
            }

        }
    }

    /**
     * Posts user name, token, video id, body and language to the details endpoint and fills the
     * screen from the reply. The reply's "detiles" value is itself JSON array text, and its first
     * element holds every field. Fields are read first, then option buttons are hidden, titles,
     * trailer and poster are set, series or movie links load, and favorite state and description
     * follow. Only then is the loading layout swapped for the content and related items added.
     * While a VPN is active nothing is sent, so the loading layout stays up.
     */
    private void loadDetails(final Context context) {

        if (!UiHelper.isVpnActive()) {
            try {
                // The endpoint is activity_main.mediaUrl, then AppConfig.apiPath, then the literal
                // "detials".
                String urlPath = activity_main.mediaUrl + AppConfig.apiPath + "detials";

                // Created on first use, shared with sendFavoriteRequest.
                if (rQueue == null) rQueue = Volley.newRequestQueue(context);
                Request<String> request = new StringRequest(Request.Method.POST, urlPath,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Any reply stops the refresh spinner before parsing, so a parse
                                // failure does not leave it spinning.
                                refreshLayout.setRefreshing(false);

                                try {
                                    // Same ISO-8859-1 to UTF-8 re-encoding as in
                                    // sendFavoriteRequest.
                                    byte[] bytes = response.getBytes("ISO-8859-1");
                                    String data = new String(bytes, "UTF-8");
                                    Log.d("fdisiudfsoi", "Data : " + data);

                                    // Any missing field makes getString throw, which skips the
                                    // rest of this block, including the swap from loading layout
                                    // to content, so the screen stays on the loading view.
                                    try {
                                        JSONObject reply = new JSONObject(data);
                                        // The value is a string that holds JSON, so it is parsed a
                                        // second time as an array.
                                        String detailsJson = reply.getString("detiles");
                                        JSONArray array = new JSONArray(detailsJson);
                                        JSONObject jsonObject = array.getJSONObject(0);
                                        // Calls whose result is discarded still throw when the key
                                        // is absent, so "id", "genre", "country" and "is_duble"
                                        // are required in the reply.
                                        jsonObject.getString("id");
                                        String title = jsonObject.getString("title");
                                        String titleEn = jsonObject.getString("titleEn");
                                        String year = jsonObject.getString("year");
                                        String description = jsonObject.getString("description");
                                        // These AppConfig values are static and shared with other
                                        // screens, so they change as soon as this reply parses.
                                        AppConfig.searchMp = jsonObject.getString("search_mp");
                                        final String thumbUrl = jsonObject.getString("thumbnail_url");
                                        AppConfig.sizeMp = jsonObject.getString("size_mp");
                                        String imdb = jsonObject.getString("imdb_rating");
                                        trailerUrl = jsonObject.getString("trailer_url");
                                        jsonObject.getString("genre");
                                        AppConfig.subMp = jsonObject.getString("sub_mp");
                                        jsonObject.getString("country");
                                        favState = jsonObject.getString("fav");
                                        String relatedJson = jsonObject.getString("related_movie");

                                        final String isMovie = jsonObject.getString("is_movie");
                                        AppConfig.dlMp = jsonObject.getString("dl_mp");
                                        AppConfig.movieTime = jsonObject.getString("movie_time");
                                        AppConfig.downloadState = jsonObject.getString("StateDownload");
                                        AppConfig.playState = jsonObject.getString("StatePlay");
                                        playState = jsonObject.getString("StPlay");
                                        playVlcState = jsonObject.getString("StPlayVlc");
                                        playMxState = jsonObject.getString("StPlayMx");
                                        downloaderState = jsonObject.getString("StDownloader");
                                        downloaderAdmState = jsonObject.getString("StDownloaderAdm");
                                        downloaderOtherState = jsonObject.getString("StDownloaderOther");
                                        AppConfig.ticketsMp = jsonObject.getString("tikets_mp");
                                        AppConfig.usePlayOnline = jsonObject.getString("UsePlayOnline");

                                        String stateSerie = jsonObject.getString("state_serie");
                                        jsonObject.getString("is_duble");

                                        // "FF" or "FT" hides and disables the button. Other codes
                                        // leave it as it is, and nothing in this class sets these
                                        // buttons visible again, so a button hidden once stays
                                        // hidden after a refresh.
                                        if (playState.equals("FF") || playState.equals("FT")) {
                                            btnPlay.setVisibility(View.GONE);
                                            btnPlay.setEnabled(false);
                                            btnPlay.setFocusable(false);
                                        }
                                        if (playVlcState.equals("FF") || playVlcState.equals("FT")) {
                                            layoutPlayVlc.setVisibility(View.GONE);
                                            layoutPlayVlc.setEnabled(false);
                                            layoutPlayVlc.setFocusable(false);
                                        }
                                        if (playMxState.equals("FF") || playMxState.equals("FT")) {
                                            layoutPlayMx.setVisibility(View.GONE);
                                            layoutPlayMx.setEnabled(false);
                                            layoutPlayMx.setFocusable(false);
                                        }
                                        if (downloaderAdmState.equals("FF") || downloaderAdmState.equals("FT")) {
                                            btnDownloadAdm.setVisibility(View.GONE);
                                            btnDownloadAdm.setEnabled(false);
                                            btnDownloadAdm.setFocusable(false);
                                        }
                                        if (downloaderOtherState.equals("FF") || downloaderOtherState.equals("FT")) {
                                            btnDownloadOther.setVisibility(View.GONE);
                                            btnDownloadOther.setEnabled(false);
                                            btnDownloadOther.setFocusable(false);
                                        }
                                        if (downloaderState.equals("FF") || downloaderState.equals("FT")) {
                                            btnDownload.setVisibility(View.GONE);
                                            btnDownload.setEnabled(false);
                                            btnDownload.setFocusable(false);
                                        }

                                        // Static copy read by loadSessionLinks for link titles and
                                        // by showLoginPopup for the login screen's extras.
                                        movieTitle = title;
                                        txtTitleFa.setText(title);
                                        txtTitleEn.setText(titleEn);
                                        if (year == null) year = "";
                                        txtYear.setText(year);

                                        subtitles = jsonObject.getString("subtitles");
                                        // A non-empty subtitles value must be valid JSON array
                                        // text; otherwise the parse throws and the rest of the
                                        // fill is skipped.
                                        if (!subtitles.equals("")) {
                                            JSONArray jsonArray = new JSONArray(subtitles);
                                            int subCount = jsonArray.length();
                                        }

                                        if (trailerUrl == null) trailerUrl = "";
                                        // The button appears when the trailer URL is longer than
                                        // 10 chars, but the click handler needs more than 20. A
                                        // 15-char URL therefore shows the button, and a click only
                                        // gives the Msg13 toast.
                                        if (trailerUrl.length() > 10)
                                            btnTrailer.setVisibility(View.VISIBLE);
                                        else
                                            btnTrailer.setVisibility(View.GONE);

                                        stateSerie.length();

                                        // Picasso makes no request for a null path and shows the
                                        // placeholder. The cast picks the String overload of load,
                                        // because a bare null would match more than one overload.
                                        if (thumbUrl.length() == 0) {
                                            Picasso.with(activity_detials_video.this)
                                                    .load((String) null).placeholder(R.drawable.placeholder).into(imgPoster);
                                            Picasso.with(activity_detials_video.this)
                                                    .load((String) null).placeholder(R.drawable.placeholder).into(imgPoster2);
                                        } else {
                                            ImageSize posterSize = new ImageSize(0, 0);

                                            Picasso.with(activity_detials_video.this)
                                                    .load(thumbUrl).transform(posterSize)
                                                    .error(R.drawable.placeholder).into(imgPoster);

                                            Picasso.with(activity_detials_video.this)
                                                    .load(thumbUrl).transform(posterSize)
                                                    .error(R.drawable.placeholder).into(imgPoster2);

                                            // The full-image screen only opens when there is a
                                            // thumbnail, since this listener is set only in this
                                            // branch.
                                            imgPoster.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(activity_detials_video.this,
                                                            activity_show_img.class);
                                                    intent.putExtra("picurl", thumbUrl);
                                                    startActivity(intent);
                                                }
                                            });
                                        }

                                        // "0" means series and "1" means movie. Any other value
                                        // loads no links and leaves contentType as it was, which
                                        // is "" on the first load.
                                        if (isMovie.equals("0")) {
                                            contentType = "seryal";
                                            // download_link holds JSON text: for series an array
                                            // of sessions, each with its own links array.
                                            seriesDownloadLink = jsonObject.getString("download_link");
                                            /*load download links*/
                                            loadSeriesSessions(context, seriesDownloadLink);

                                        } else if (isMovie.equals("1")) {
                                            contentType = "movie";
                                            movieDownloadLink = jsonObject.getString("download_link");
                                            loadMovieLinks(movieDownloadLink);
                                        }

                                        // Same mapping as in sendFavoriteRequest: "T" shows the
                                        // remove icon and "Del" becomes "F" with the add icon; a
                                        // server "F" keeps the layout's current icon.
                                        if (favState.equals("T")) {
                                            favState = "T";
                                            icoFave.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove_w));
                                            txtFave.setText(getResources().getString(R.string.Msg10));

                                        } else if (favState.equals("Del")) {
                                            favState = "F";
                                            icoFave.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_w));
                                            txtFave.setText(getResources().getString(R.string.Msg9));
                                        }

                                        txtImdb.setText(imdb);
                                        txtDescription.setText(description);
                                        // Reads the description's full height once, on the first
                                        // layout after the text is set, and then removes itself so
                                        // the later clamp to 80 px does not overwrite the stored
                                        // height.
                                        txtDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                Log.d("fskjfsdkf", "" + txtDescription.getHeight());
                                                descriptionHeight = txtDescription.getHeight();
                                                txtDescription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            }
                                        });

                                        // Reached only when every required field parsed, so the
                                        // content becomes visible only for a complete reply.
                                        loadingLayout.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        /*load related reouts*/


                                        if (relatedJson.length() > 10) {
                                            try {
                                                JSONArray relatedArray = new JSONArray(relatedJson);

                                                final int arrayLength = relatedArray.length();
                                                if (arrayLength > 0) {

                                                    // values carry over to the next item when a field is missing
                                                    String relatedID = "", relatedTitle = "", relatedThumb = "", relatedYear = "", relatedImdb = "";
                                                    // One MovieItem per array element, even when some of
                                                    // its fields failed to read.
                                                    for (int s = 0; s < arrayLength; s++) {
                                                        JSONObject relatedObject = relatedArray.getJSONObject(s);

                                                        try {


                                                            relatedID = relatedObject.getString("videos_id");
                                                            relatedTitle = relatedObject.getString("title");
                                                            relatedThumb = relatedObject.getString("thumbnail_url");
                                                            relatedYear = relatedObject.getString("year");
                                                            relatedImdb = relatedObject.getString("imdb");

                                                        } catch (Exception e) {
                                                            e.printStackTrace();

                                                        }
                                                        relatedItems.add(
                                                                new MovieItem(relatedID, relatedTitle, "", "", relatedThumb, "", contentType, relatedYear, relatedImdb)
                                                        );

                                                    }
                                                    // One notification after the loop, so the adapter
                                                    // redraws once for the whole batch.
                                                    relatedAdapter.notifyDataSetChanged();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // One second after the reply, the description is clamped to 80
                                    // px. The delay gives the layout listener above time to record
                                    // the full height first. It runs even when parsing failed.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            txtDescription.setHeight(80);
                                        }
                                    }, 1000);

                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure a toast shows, the disconnect popup opens over the loading
                        // layout, and the spinner stops; the loading layout itself stays visible.
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        showDisconnectPopup(context, loadingLayout);
                        refreshLayout.setRefreshing(false);
                        Log.d("dsfjkjoiefsd", error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The keys, including "langueg", are the names the endpoint reads, so they
                        // must stay as written.
                        params.put("user_name", AppConfig.userName);
                        params.put("token", AppConfig.authToken);
                        params.put("id", videoId);
                        params.put("body", AppConfig.body);
                        params.put("langueg", AppConfig.languageTitle);
                        return params;
                    }
                };
                // Initial timeout of 500000 ms, with Volley's default retry count and backoff.
                request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                rQueue.add(request);
            } catch (Exception e) {
                // Catches failures while building the request; nothing is shown to the user, and
                // the loading layout stays.
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps between the focused and normal backgrounds, so the option under focus stands out when
     * the buttons are driven by focus rather than touch.
     */
    private void setButtonFocusBackground(boolean hasFocus, RelativeLayout button) {
        if (hasFocus) {
            button.setBackground(getResources().getDrawable(R.drawable.radius_bg_item_pop_btn_focus));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.radius_bg_item_pop_btn));
        }
    }

    /**
     * Hides the session selector and appends one DownloadItem per link, titled with movieTitle; an
     * entry with a missing field is skipped. It then sets the recycler to a fixed height and turns
     * off nested scrolling, so every row shows inside the outer scroll.
     */
    private void loadMovieLinks(String links) {

        sessionSelector.setVisibility(View.GONE);

        try {
            JSONArray array = new JSONArray(links);
            final int arrayLength = array.length();
            for (int i = 0; i < arrayLength; i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                try {
                    String title = jsonObject.getString("name");
                    String link = jsonObject.getString("link");
                    String subtitle = jsonObject.getString("subtitle");
                    String vSize = jsonObject.getString("video_size");
                    linkItems.add(new DownloadItem("", title, link, "play", movieTitle, subtitle, "", vSize, mediaSource));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Notifies once per entry, inside the loop.
                linkAdapter.notifyDataSetChanged();
            }

            // 76 dp per row in pixels: at a density of 2.0 that is 152 px, so 3 links give a
            // height of 456 px. arrayLength also counts skipped entries, so each of them still
            // adds one row of height.
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 76, getResources().getDisplayMetrics());
            int pxFinal = Math.round(px);
            int newHeight = arrayLength * pxFinal;
            linksRecycler.getLayoutParams().height = newHeight;
            linksRecycler.setNestedScrollingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates a 1000 by 8 table and puts session i in row i. The first session's title goes on
     * the selector, and each title plus "::" plus its index goes into sessionTitleList, copied to
     * sessionTitles for the dropdown. Finally session 0's links load. With more than 1000 sessions
     * the table write throws and the empty catch ends the method, so neither sessionTitles nor any
     * links are set.
     */
    private void loadSeriesSessions(Context context, String links) {

        sessionSelector.setVisibility(View.VISIBLE);
        sessionLinks = new String[1000][8];

        try {
            JSONArray array = new JSONArray(links);
            final int arrayLength = array.length();
            if (arrayLength > 0) {
                boolean setTitle = true;
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String sessionTitle = jsonObject.getString("session_title");
                    // This local shadows the static field of the same name, which is why the
                    // writes below name the class.
                    String sessionLinks = jsonObject.getString("links");
                    String uniqSession = sessionTitle + "::" + i;
                    sessionTitleList.add(uniqSession);
                    if (setTitle) {
                        txtSessionTitle.setText(sessionTitle);
                        setTitle = false;
                    }
                    activity_detials_video.sessionLinks[i][1] = sessionTitle;
                    activity_detials_video.sessionLinks[i][2] = sessionLinks;
                }

                sessionTitles = new String[sessionTitleList.size()];
                sessionTitleList.toArray(sessionTitles);
            }

            // Row 0 has a title only when the array had at least one session; an empty array loads
            // no links.
            if (activity_detials_video.sessionLinks[0][1] != null) {
                loadSessionLinks(context, 0);
            }

        } catch (Exception e) {
        }
    }

    /**
     * This is static so onSessionPicked can call it. It rebuilds the link list for session s,
     * and each link title becomes "movie title - session title". An s outside 0 to 999 throws, and
     * the catch below swallows it.
     */
    private static void loadSessionLinks(Context context, int s) {
        try {
            // Drops the previous session's rows before the new ones are added.
            linkItems.clear();
            linkAdapter.notifyDataSetChanged();
            linksRecycler.removeAllViewsInLayout();
            // Throws when sessionLinks is null, for example after resetAndReload and before a new
            // series reply; the catch below logs it.
            JSONArray array = new JSONArray(sessionLinks[s][2]);
            final int arrayLength = array.length();
            for (int i = 0; i < arrayLength; i++) {


                // Unlike loadMovieLinks, a missing field here ends the loop, and rows added before
                // it stay in the list.
                JSONObject jsonObject = array.getJSONObject(i);
                String title = jsonObject.getString("name");
                String link = jsonObject.getString("link");
                String subtitle = jsonObject.getString("subtitle");
                String vSize = jsonObject.getString("video_size");
                // The row title joins movieTitle and the session title; for a movie "A" and
                // session "S2" it is "A - S2".
                linkItems.add(new DownloadItem("", title, link, "play", movieTitle + " - " + sessionLinks[s][1], subtitle, "", vSize, mediaSource));
            }

            // Same 76 dp per-row height rule as loadMovieLinks, using the context passed in
            // because this method is static.
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 76, context.getResources().getDisplayMetrics());
            int pxFinal = Math.round(px);
            int newHeight = arrayLength * pxFinal;
            linksRecycler.getLayoutParams().height = newHeight;
            linksRecycler.setNestedScrollingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Shows a full-screen popup at the given view. Its OK button retries through resetAndReload;
     * its other button, relabelled here, closes this screen. Any exception while building the
     * popup is logged and no popup appears.
     */
    private void showDisconnectPopup(final Context context, View view) {

        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_show_disconnect, null);
            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            // A focusable popup takes key input, so its buttons can be reached; update applies the
            // change to the window.
            popupWindow.setFocusable(true);
            popupWindow.update();

            Button btnOk = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
            Button btnNotOk = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reloads before dismissing, so the loading layout is already visible when the
                    // popup goes away.
                    resetAndReload();
                    popupWindow.dismiss();
                }
            });


            btnNotOk.setText("بازگشت");
            btnNotOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Static entry point that takes the chosen link's URL and title. It stores them for every play
     * and download option, shows the panel with focus on the main play button, and puts the title
     * on the panel. onCreate must have run first, since the views it uses are assigned there.
     */
    public static void showPlayOptions(String url, String title) {
        playOptionsShown = true;
        streamUrl = url;
        streamTitle = title;

        playOptionsLayout.setVisibility(View.VISIBLE);
        // The focus is requested twice, once in a direction and once plainly, with focusable set
        // between them, because loadDetails may have made btnPlay non-focusable.
        btnPlay.requestFocus(View.FOCUS_BACKWARD);
        btnPlay.setFocusable(true);
        btnPlay.requestFocus();
        btnPlay.isFocused();
        txtTitleLink.setText(title);
    }

    /**
     * Queues streamUrl on the download manager and shows a start toast. On the first download it
     * asks whether to open the download list and keeps the answer in AppConfig. Later downloads
     * open the list only if the answer was yes. An empty URL only shows a toast.
     */
    private void startDownload() {
        if (!streamUrl.equals("")) {
            String dName = streamUrl + "/token";
            downloadManager.addDownload(dName, streamUrl);
            Toast.makeText(this, getResources().getString(R.string.DlStart), Toast.LENGTH_SHORT).show();
            // The asked flag is static in AppConfig, so the question comes once per process, not
            // once per screen.
            if (!AppConfig.downloadListAsked) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                AppConfig.downloadListAsked = true;
                                AppConfig.showDownloadList = true;
                                openDownloadList();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                AppConfig.downloadListAsked = true;
                                AppConfig.showDownloadList = false;
                                break;
                        }
                    }
                };

                String msg = getResources().getString(R.string.MsgShowDLList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg)
                        .setPositiveButton("بله", dialogClickListener)
                        .setNegativeButton("خیر", dialogClickListener)
                        .show();
            } else {
                if (AppConfig.showDownloadList)
                    openDownloadList();
            }


        } else {
            Toast.makeText(activity_detials_video.this, "لطفا لینک را وارد کنید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Full-screen popup that shows msg. OK opens the account list and closes this screen; the
     * other button only dismisses. It is anchored on btnAddFave, which only supplies the window to
     * attach to.
     */
    void showBuyAccountPopup(String msg) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_buy_account, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        popupWindow.setFocusable(true);
        popupWindow.update();

        Button btnOk = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnOk);
        Button btnNotOk = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView txtMsg = (TextView) popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);

        txtMsg.setText(msg);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_detials_video.this, activity_account_list.class);
                startActivity(intent);
                popupWindow.dismiss();
                activity_detials_video.this.finish();

            }
        });

        btnNotOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Any attached view of this screen works as the anchor, since the popup is full screen and
        // centered.
        popupWindow.showAtLocation(btnAddFave, Gravity.CENTER, 0, 0);
    }

    /**
     * reason selects a fixed message. "all" uses customMsg, and any unknown value gets the download
     * message. Logging in closes this screen and passes the video id, title and content type to
     * the login screen.
     */
    void showLoginPopup(String reason, String customMsg) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);


        // Reuses the buy-account layout and relabels its OK button for login.
        View popupView = layoutInflater.inflate(R.layout.popup_buy_account, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        popupWindow.setFocusable(true);
        popupWindow.update();


        Button btnOk = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnOk);
        Button btnNotOk = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView txtMsg = (TextView) popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);

        String msg = "";
        if (reason.equals("play"))
            msg = "جهت پخش رسانه ابتدا وارد حساب کاربری خود شوید";
        else if (reason.equals("fav"))
            msg = "جهت افزودن به لیست علاقه مندی ابتدا وارد حساب کاربری خود شوید";
        else if (reason.equals("comment"))
            msg = "جهت ارسال نظر ابتدا وارد حساب کاربری خود شوید";
        else if (reason.equals("all"))
            msg = customMsg;
        else
            msg = "جهت دانلود ابتدا وارد حساب کاربری خود شوید";


        txtMsg.setText(msg);
        btnOk.setText("ورود");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_detials_video.this, activity_login.class);
                intent.putExtra("refrens", "ActDetialsVideo");
                intent.putExtra("videoid", videoId);
                intent.putExtra("title", movieTitle);
                intent.putExtra("poster", "");
                intent.putExtra("what", contentType);
                startActivity(intent);
                popupWindow.dismiss();
                activity_detials_video.this.finish();


            }
        });

        btnNotOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Anchored on imgPoster2 only to attach to this screen's window.
        popupWindow.showAtLocation(imgPoster2, Gravity.CENTER, 0, 0);

    }

    /**
     * Asks for READ_EXTERNAL_STORAGE only when it is not granted; 123 is the request code the
     * result callback receives.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        }
    }

    /**
     * Opens the download list screen on top of this one.
     */
    public void openDownloadList() {
        startActivity(new Intent(this, ListActivity.class));
    }

    /**
     * The first back press closes the play-options panel. Otherwise, when the favorites screen is
     * visible, its tab was added and a favorite reply has parsed, the favorites list is cleared
     * and reloaded before this screen closes.
     */
    @Override
    public void onBackPressed() {
        if (playOptionsShown) {
            playOptionsShown = false;
            playOptionsLayout.setVisibility(View.GONE);
        } else {
            if (AppConfig.favoritesVisible) {
                // Failures while reloading favorites are logged, so back still closes the screen.
                try {
                    if (activity_main.favoritesAdded) {
                        if (AppConfig.favoritesDirty) {
                            FavoritesFragment.clearLists();
                            FavoritesFragment.loadShows(this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // finish is called before super, so the screen closes even if super's handling does
            // nothing.
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Order: bind views, set the Bundle keys, restore static config from saved state, reset fields
     * and lists, then, only when the intent has extras, set up adapters and listeners and call
     * loadDetails. Without extras only the back button is wired, and no request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detials_video);


        refreshLayout = findViewById(R.id.Swipe_ActDetils);
        txtTitleFa = findViewById(R.id.TxtTitleFa_ActDetialsVideo);
        txtTitleEn = findViewById(R.id.TxtTitleEn_ActDetialsVideo);
        txtYear = findViewById(R.id.TxtYear_ActDetialsVideo);
        txtImdb = findViewById(R.id.TxtImdb_ItemSeryalHome);
        txtSessionTitle = findViewById(R.id.TxtTitleSession_ActDetialsVideo);
        imgPoster = findViewById(R.id.ImgPoster_ActDetialsVideo);
        imgPoster2 = findViewById(R.id.ImgPoster2_ActDetialsVideo);
        sessionSelector = findViewById(R.id.RelSelestSession_ActDetialsVideo);
        linksRecycler = findViewById(R.id.RecyclerLinks_ADV);
        playOptionsLayout = findViewById(R.id.RelListPlayOption_ADV);
        closePlayOptionsLayout = findViewById(R.id.RelCloseListPlayOption_ADV);
        btnDownload = findViewById(R.id.RelBtnDownload_ADV);
        btnDownloadAdm = findViewById(R.id.RelBtnDownloadADM_ADV);
        btnDownloadOther = findViewById(R.id.RelBtnDownloadOther_ADV);
        btnPlay = findViewById(R.id.RelBtnPlay_ADV);
        layoutPlayVlc = findViewById(R.id.RelBtnPlayVlc_ADV);
        layoutPlayMx = findViewById(R.id.RelBtnPlayMx_ADV);
        txtTitleLink = findViewById(R.id.TxtTitleLink_ADV);
        txtDescription = findViewById(R.id.TxtDes_ADV);
        txtMoreDes = findViewById(R.id.TxtMoreDes_ADV);
        btnTrailer = findViewById(R.id.RelTrailer_ADV);
        RelativeLayout btnComment = findViewById(R.id.RelComment_ADV);
        btnAddFave = findViewById(R.id.RelAddFave_ADV);
        RelativeLayout btnBack = findViewById(R.id.RelBack_ToolBar_ADV);
        icoFave = findViewById(R.id.IcoAddFave_ADV);
        txtFave = findViewById(R.id.TxtAddFave_ADV);
        loadingLayout = findViewById(R.id.LinLoading_ADV);
        relatedRecycler = findViewById(R.id.RecyclerRelated_ActDetialsVideo);

        // The keys must be set before the restore below and before onSaveInstanceState, which both
        // use them.
        userNameKey = "user_name_Config";
        stateAccKey = "StateAcc_Config";
        downloadStateKey = "state_download_Config";
        playStateKey = "state_play_Config";
        loginStateKey = "LoginState";
        tokenKey = "token_Config";
        bodyKey = "Body";
        languageKey = "Langueg_Title_Movies";
        keyUf = "uf";
        keyUf1 = "uf1";
        keyUf2 = "uf2";
        keyUf3 = "uf3";
        keyUf4 = "uf4";
        keyUf5 = "uf5";
        keyUf6 = "uf6";
        keyMmu = "mmu";
        keyMyIp = "Myipa";

        // After the process is recreated, these statics would be empty. Restoring them before
        // loadDetails lets the request build its URL and form fields.
        if (savedInstanceState != null) {
            AppConfig.userName = savedInstanceState.getString(userNameKey);
            AppConfig.accountState = savedInstanceState.getString(stateAccKey);
            AppConfig.downloadState = savedInstanceState.getString(downloadStateKey);
            AppConfig.playState = savedInstanceState.getString(playStateKey);
            AppConfig.loginState = savedInstanceState.getString(loginStateKey);
            AppConfig.authToken = savedInstanceState.getString(tokenKey);
            AppConfig.body = savedInstanceState.getString(bodyKey);
            AppConfig.languageTitle = savedInstanceState.getString(languageKey);
            activity_main.baseUrl = savedInstanceState.getString(keyUf);
            activity_main.apiUrl = savedInstanceState.getString(keyUf1);
            activity_main.mediaUrl = savedInstanceState.getString(keyUf2);
            activity_main.siteUrl = savedInstanceState.getString(keyUf3);
            activity_main.panelUrl = savedInstanceState.getString(keyUf4);
            activity_main.updateUrl = savedInstanceState.getString(keyUf5);
            activity_main.extraUrl = savedInstanceState.getString(keyUf6);
            AppConfig.mmu = savedInstanceState.getString(keyMmu);
            AppConfig.ipAddress = savedInstanceState.getString(keyMyIp);
        }


        /*Prepare Variables*/
        downloadManager = new DownloadManager(this);
        // "F" neither hides an option nor makes it free, so options stay visible and checked until
        // the reply sets their real states.
        playState = "F";
        playVlcState = "F";
        playMxState = "F";
        downloaderAdmState = "F";
        downloaderState = "F";
        downloaderOtherState = "F";
        descriptionHeight = 0;
        movieTitle = "";
        favState = "";
        subtitles = "";
        contentType = "";
        seriesDownloadLink = "";
        movieDownloadLink = "";
        mediaSource = "";
        streamUrl = "";
        streamTitle = "";
        trailerUrl = "";
        playOptionsShown = false;
        descExpanded = false;
        // Fresh static lists replace those of any earlier instance; the adapter created below is
        // bound to this new list.
        linkItems = new ArrayList<>();
        sessionTitleList = new ArrayList<>();

        /*Get intent data*/
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // null when the extra is absent, and it is then sent as the id in the details request.
            videoId = bundle.getString("videoid");

            /*prepare links recyclerview*/
            linksRecycler.setLayoutManager(new LinearLayoutManager(this));
            linkAdapter = new DownloadAdapter(linkItems, this);
            linksRecycler.setAdapter(linkAdapter);

            /*prepare related reouts*/
            relatedItems = new ArrayList<>();
            // A horizontal layout with reverseLayout true, so the first related item sits at the
            // end edge.
            relatedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
            relatedAdapter = new FilmAdapter(relatedItems, this);
            relatedRecycler.setAdapter(relatedAdapter);

            /*prepare Swipe refresh*/
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    resetAndReload();
                }
            });

            /*Select session*/
            sessionSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 200 is what onSessionPicked checks when a session is picked
                    // from the popup.
                    requestCode = 200;
                    // Offsets the dropdown 5 px to the left of the selector.
                    sessionPopup = UiHelper.createDropdownPopup(activity_detials_video.this, requestCode, "ActDetiles", sessionTitles, txtSessionTitle, sessionPopup);
                    sessionPopup.showAsDropDown(view, -5, 0);
                }
            });
            sessionSelector.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        sessionSelector.setBackground(getResources().getDrawable(R.drawable.radius_select_session_focus));
                    } else {
                        sessionSelector.setBackground(getResources().getDrawable(R.drawable.radius_select_session));
                    }
                }
            });

            /*more description*/
            txtMoreDes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expands to the measured height with the Msg8 label, or clamps back to 80 px
                    // with the Msg7 label.
                    if (!descExpanded) {
                        descExpanded = true;
                        txtDescription.setHeight(descriptionHeight);
                        txtMoreDes.setText(getResources().getString(R.string.Msg8));

                    } else {
                        descExpanded = false;
                        txtDescription.setHeight(80);
                        txtMoreDes.setText(getResources().getString(R.string.Msg7));
                    }

                }
            });

            txtMoreDes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        txtMoreDes.setBackgroundColor(getResources().getColor(R.color.colorCanceled));
                    } else {
                        txtMoreDes.setBackgroundColor(getResources().getColor(R.color.BgAct));
                    }
                }
            });

            /*play options*/
            playOptionsLayout.setOnClickListener(new View.OnClickListener() {
                // Clicking the panel's background or its close control hides it and resets the
                // flag that onBackPressed reads.
                @Override
                public void onClick(View v) {
                    playOptionsShown = false;
                    playOptionsLayout.setVisibility(View.GONE);

                }
            });
            closePlayOptionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOptionsShown = false;
                    playOptionsLayout.setVisibility(View.GONE);

                }
            });

            /*buttons*/
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openPlayer("Downloader");
                }
            });
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openPlayer("MainPlay");
                }
            });
            layoutPlayVlc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayer("PlayVlc");
                }
            });

            layoutPlayMx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayer("PlayMx");
                }
            });

            btnDownloadAdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayer("DownloaderAdm");
                }
            });

            btnDownload.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setButtonFocusBackground(hasFocus, btnDownload);
                }
            });

            btnDownloadAdm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setButtonFocusBackground(hasFocus, btnDownloadAdm);
                }
            });

            btnDownloadOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayer("DownloaderOther");
                }
            });

            btnDownloadOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });

            btnPlay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setButtonFocusBackground(hasFocus, btnPlay);
                }
            });

            layoutPlayVlc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setButtonFocusBackground(hasFocus, layoutPlayVlc);
                }
            });

            layoutPlayMx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setButtonFocusBackground(hasFocus, layoutPlayMx);
                }
            });

            closePlayOptionsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setButtonFocusBackground(hasFocus, closePlayOptionsLayout);
                }
            });

            /*trailer*/
            btnTrailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs more than 20 chars, a stricter test than the more-than-10 rule that
                    // shows the button in loadDetails.
                    if (trailerUrl == null) trailerUrl = "";
                    Log.d("fdsjfsdklf", "t : " + trailerUrl);
                    if (trailerUrl.length() > 20) {
                        Intent intent = new Intent(activity_detials_video.this, activity_video_player.class);
                        intent.putExtra("url", trailerUrl);
                        intent.putExtra("stream", "film");
                        intent.putExtra("title", "تریلر : " + movieTitle);
                        intent.putExtra("sub_title", "");
                        activity_detials_video.this.startActivity(intent);
                    } else {
                        Toast.makeText(activity_detials_video.this, getResources().getString(R.string.Msg13), Toast.LENGTH_LONG).show();
                    }
                }
            });

            btnTrailer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnTrailer.setBackground(getResources().getDrawable(R.drawable.radius_btn_de_focus));
                    } else {
                        btnTrailer.setBackground(getResources().getDrawable(R.drawable.radius_btn_trailer));
                    }
                }
            });


            /*Add to favorites*/
            btnAddFave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A non-empty AppConfig.userName counts as logged in here; loginState is not
                    // checked.
                    if (!AppConfig.userName.equals("")) {

                        final String url;
                        favPending = true;

                        // Only "F" selects the add endpoint; "T" and "" both take the delete path.
                        if (favState.equals("F")) {
                            progressDialog = new ProgressDialog(activity_detials_video.this);
                            progressDialog.setMessage("در اضافه کردن به نشان ها! لطفا شکیبا باشید");
                            progressDialog.setCancelable(true);
                            progressDialog.show();

                            // Both favorite endpoints are activity_main.siteUrl, then
                            // AppConfig.apiPath, then "new" or "del".
                            url = activity_main.siteUrl + AppConfig.apiPath + "new";
                        } else {
                            progressDialog = new ProgressDialog(activity_detials_video.this);
                            progressDialog.setMessage("در حال حذف از نشان ها! لطفا شکیبا باشید");
                            progressDialog.setCancelable(true);
                            progressDialog.show();

                            url = activity_main.siteUrl + AppConfig.apiPath + "del";
                        }
                        // The dialog shown above is dismissed by sendFavoriteRequest on every
                        // outcome.
                        sendFavoriteRequest(url, AppConfig.userName, videoId, AppConfig.authToken);

                    } else {
                        showLoginPopup("fav", "");
                    }
                }
            });
            btnAddFave.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnAddFave.setBackground(getResources().getDrawable(R.drawable.radius_btn_de_focus));
                    } else {
                        btnAddFave.setBackground(getResources().getDrawable(R.drawable.radius_btn_fave));
                    }
                }
            });


            /*Comment*/
            btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment screen with the video id and a fixed action string.
                    Intent intent = new Intent(activity_detials_video.this, activity_comment.class);
                    intent.putExtra("videoid", videoId);
                    intent.putExtra("action", "select_comment");
                    startActivity(intent);
                }
            });
            btnComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnComment.setBackground(getResources().getDrawable(R.drawable.radius_btn_de_focus));
                    } else {
                        btnComment.setBackground(getResources().getDrawable(R.drawable.radius_btn_comment));
                    }
                }
            });

            // The first load runs only after every adapter and listener is set, because the reply
            // handler uses them.
            loadDetails(this);
        }


        /*Back*/
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.

        super.onSaveInstanceState(outState);

        // Saves the same statics onCreate restores, under the same keys, so they survive the
        // process being recreated.
        outState.putString(userNameKey, AppConfig.userName);
        outState.putString(stateAccKey, AppConfig.accountState);
        outState.putString(downloadStateKey, AppConfig.downloadState);
        outState.putString(playStateKey, AppConfig.playState);
        outState.putString(loginStateKey, AppConfig.loginState);
        outState.putString(tokenKey, AppConfig.authToken);
        outState.putString(bodyKey, AppConfig.body);
        outState.putString(languageKey, AppConfig.languageTitle);
        outState.putString(keyUf, activity_main.baseUrl);
        outState.putString(keyUf1, activity_main.apiUrl);
        outState.putString(keyUf2, activity_main.mediaUrl);
        outState.putString(keyUf3, activity_main.siteUrl);
        outState.putString(keyUf4, activity_main.panelUrl);
        outState.putString(keyUf5, activity_main.updateUrl);
        outState.putString(keyUf6, activity_main.extraUrl);
        outState.putString(keyMmu, AppConfig.mmu);
        outState.putString(keyMyIp, AppConfig.ipAddress);
    }
}
