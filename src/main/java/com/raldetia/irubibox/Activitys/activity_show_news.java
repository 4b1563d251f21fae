/*
 * Displays a single news item, a learn item or a news list on one screen, chosen in onCreate from
 * the "Refrens" intent extra. For "news", NewsDetailTask downloads XML by id on a background
 * thread, parses it and posts view updates to the UI thread. For "Learn", the title and
 * description extras are shown directly. Any other value sends a Volley JSON request whose
 * NewsListListener fills the same views. The activity also saves and restores static settings in
 * AppConfig and activity_main through its instance-state bundle, using key strings set in
 * onCreate.
 */
package com.raldetia.irubibox.Activitys;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;

import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfig;
import app.config.PersianDigits;
import app.config.UiHelper;

import org.apache.http.client.ClientProtocolException;

import org.apache.http.client.methods.HttpGet;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

public class activity_show_news extends AppCompatActivity {

    // Buttons,Text View ,WebView ,ImageView...
    TextView toolbarTitleText, titleText, resourceText, timeText;
    /**
     * Each image view gets either a Picasso load or the placeholder drawable; imageView is also
     * filled by NewsUiUpdater on the list path.
     */
    ImageView imageView, resourceImageView;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Hidden only by showLearnItem.
     */
    RelativeLayout detailsLayout;

    // Data and Loader Variable

    HttpResponse response;
    /**
     * Raw body of the detail download; it starts as "" in onCreate, so a failed first fetch leaves
     * it empty and parsing then fails into the error return.
     */
    String responseText;
    /**
     * Taken from the "id" extra and appended to the detail URL as an "&id=" query value.
     */
    String newsId;
    /**
     * Written by the parser on the background thread, then read and rewritten in the UI runnable;
     * it keeps the "" from onCreate when the body tag is empty.
     */
    String newsBody;
    /**
     * Serves both as the dispatch value in onCreate and as the path suffix appended to the API
     * URL.
     */
    String referrer;
    /**
     * Bundle keys shared by onCreate and onSaveInstanceState; onCreate assigns them before either
     * method uses them, so save and restore see the same strings.
     */
    private String userNameKey, accountStateKey, downloadStateKey, playStateKey, loginStateKey, tokenKey, bodyKey;
    private String languageTitleKey, ufKey, uf1Key, uf2Key, uf3Key, uf4Key, uf5Key, uf6Key, mmuKey, myIpKey;

    /**
     * Returns null on success and a localized error message otherwise; onPostExecute shows a toast
     * only for a non-null result.
     */
    private class NewsDetailTask extends AsyncTask<Void, Void, String> {
        Context context;

        public NewsDetailTask(Context context) {
            this.context = context;
        }

        @Override

        protected String doInBackground(Void... params) {
            try {
                // With referrer "news" and newsId "42", the URL is updateUrl + apiPath +
                // "news&id=42".
                String Url = activity_main.updateUrl + AppConfig.apiPath + referrer + "&id=" + newsId;
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet(Url);

                // Fetch errors are only logged, and responseText keeps its previous value, so
                // parsing continues on whatever text it already held.
                try {
                    response = httpClient.execute(request);
                    responseText = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
                // Keep external entities in the server's XML from being resolved
                try {
                    dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                DocumentBuilder builder;
                try {
                    builder = dbfactory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader(responseText)));
                    Element rootElement = doc.getDocumentElement();
                    // The root's first child node must be the news element; a leading text node,
                    // such as whitespace before it, makes the task return the error message.
                    Node child1 = rootElement.getChildNodes().item(0);
                    if (child1.getNodeType() != Node.ELEMENT_NODE) {
                        return context.getResources().getString(R.string.ErrorMsg);
                    }
                    Element newsElement = (Element) child1;
                    // Each lookup below takes the first element with that tag. A missing tag makes
                    // item(0) null and throws, which the catch below turns into the error message.
                    // A present but empty tag keeps the default "".
                    String id = "";
                    if (newsElement.getElementsByTagName("id").item(0).getChildNodes().item(0) != null)
                        id = newsElement.getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
                    String title = "";
                    if (!(newsElement.getElementsByTagName("title").item(0).getChildNodes().item(0) == null))
                        title = newsElement.getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();

                    if (newsElement.getElementsByTagName("body").item(0).getChildNodes().item(0) != null)
                        newsBody = newsElement.getElementsByTagName("body").item(0).getChildNodes().item(0).getNodeValue();
                    String publishTime = "";
                    if (!(newsElement.getElementsByTagName("PublishTime").item(0).getChildNodes().item(0) == null))
                        publishTime = newsElement.getElementsByTagName("PublishTime").item(0).getChildNodes().item(0).getNodeValue();

                    String thumb_url = "";
                    if (!(newsElement.getElementsByTagName("thumb_url1").item(0).getChildNodes().item(0) == null))
                        thumb_url = newsElement.getElementsByTagName("thumb_url1").item(0).getChildNodes().item(0).getNodeValue();
                    String resourceImageUrl = "";
                    if (!(newsElement.getElementsByTagName("resource").item(0).getChildNodes().item(0) == null))
                        resourceImageUrl = newsElement.getElementsByTagName("resource").item(0).getChildNodes().item(0).getNodeValue();
                    String resourceTitle = "";
                    if (!(newsElement.getElementsByTagName("resTitle").item(0).getChildNodes().item(0) == null))
                        resourceTitle = newsElement.getElementsByTagName("resTitle").item(0).getChildNodes().item(0).getNodeValue();
                    String streamUrl = "";
                    if (!(newsElement.getElementsByTagName("StreamUrl").item(0).getChildNodes().item(0) == null))
                        streamUrl = newsElement.getElementsByTagName("StreamUrl").item(0).getChildNodes().item(0).getNodeValue();
                    // Copies into final locals so the anonymous runnable can capture them.
                    final String finalTitle = title;
                    final String finalImageUrl = thumb_url;
                    final String finalStreamUrl = streamUrl;
                    final String finalPublishTime = publishTime;
                    final String finalResourceTitle = resourceTitle;
                    final String finalResourceImageUrl = resourceImageUrl;
                    // Views may only be touched on the UI thread, so the parsed values are posted
                    // there and doInBackground then returns null.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolbarTitleText.setText(PersianDigits.toPersianDigits(finalTitle));
                            titleText.setText(PersianDigits.toPersianDigits(finalTitle));
                            resourceText.setText(PersianDigits.toPersianDigits(finalResourceTitle));
                            timeText.setText(PersianDigits.toPersianDigits(finalPublishTime));
                            // Replaces a fixed Persian sentence in the body with a line break
                            // before rendering.
                            newsBody = newsBody.replaceAll("ما را در کانال «آخرین خبر» دنبال کنید", "<br>");
                            webView.loadDataWithBaseURL("file:///android_asset/", UiHelper.toHtmlPage(newsBody), "text/html; charset=UTF-8", null, "about:blank");

                            // Same ten-character cutoff as NewsUiUpdater: "" or any short value
                            // shows the placeholder, while a full URL is loaded by Picasso.
                            if (finalImageUrl.length() > 10) {

                                Picasso.with(context)
                                        .load(finalImageUrl)
                                        .into(imageView);

                            } else {
                                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder));
                            }
                            // The source logo follows the same ten-character rule, with its own
                            // placeholder fallback.
                            if (finalResourceImageUrl.length() > 10) {

                                Picasso.with(context)
                                        .load(finalResourceImageUrl)
                                        .into(resourceImageView);

                            } else {
                                resourceImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder));
                            }
                            if (finalStreamUrl.length() > 10) {

                            } else {

                            }

                        }
                    });

                } catch (Exception e) {
                    // Any parse or lookup failure ends here, including a null pointer from a
                    // missing tag or a parse of "" after a failed fetch, and the task returns the
                    // ErrorMsg string.
                    e.printStackTrace();
                    return context.getResources().getString(R.string.ErrorMsg);
                }
            } catch (Exception e) {
                // Reached only by exceptions raised outside the inner try blocks, such as HttpGet
                // rejecting a malformed URL or an unchecked error from execute. They are logged,
                // null is returned and no toast appears.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after doInBackground; it hides the progress bar in every case
            // and shows a toast only when a message was returned.
            progressBar.setVisibility(View.GONE);
            if (s != null) Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a learn item passed in by the caller without any network request, hiding the progress
     * bar, the main image and the details layout before filling the title and HTML description.
     */
    private void showLearnItem(Context context, String title, String description) {


        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        titleText.setText(title);
        webView.loadDataWithBaseURL("file:///android_asset/", UiHelper.toHtmlPage(description), "text/html; charset=UTF-8", null, "about:blank");


    }


    /**
     * Queues a GET to updateUrl + apiPath + referrer that expects a JSON array. Success goes to
     * NewsListListener and failure shows the ErrorMsg toast; each call creates a new request
     * queue.
     */
    private void requestNews(final Context context) {
        try {
            final String url = activity_main.updateUrl + AppConfig.apiPath + referrer;

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new NewsListListener(this, context), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            });

            Volley.newRequestQueue(context).add(jsonArrayRequest);
            Log.d("ddddsdkjsf", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress bar is hidden as soon as the request is queued, not when the response
        // arrives.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_news);

        // Empty defaults keep newsId, responseText and newsBody non-null when the detail task
        // reads them, even if no value is ever fetched.
        referrer = "";
        newsId = "";
        responseText = "";
        newsBody = "";
        imageView = (ImageView) findViewById(R.id.Img_ActShowNews);
        resourceImageView = (ImageView) findViewById(R.id.ImgResorce_ActShowNews);
        titleText = (TextView) findViewById(R.id.TxtTitle_ActShowNews);
        resourceText = (TextView) findViewById(R.id.TxtResource_ActShowNews);
        timeText = (TextView) findViewById(R.id.TxtTime_ActShowNews);
        toolbarTitleText = (TextView) findViewById(R.id.TxtTitleToolbar_ActShowNews);
        webView = (WebView) findViewById(R.id.Wv_ActShowNews);
        progressBar = (ProgressBar) findViewById(R.id.progHorizontal_ActShowNews);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        detailsLayout = (RelativeLayout) findViewById(R.id.RelNewsDetials_ActShowNews);

        // These strings must match between the restore below and onSaveInstanceState; changing one
        // loses that value after the activity is recreated.
        userNameKey = "user_name_Config";
        accountStateKey = "StateAcc_Config";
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
        // On recreation, the static settings are restored from the bundle before any request
        // builds a URL from activity_main.updateUrl.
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
            activity_main.apiUrl = savedInstanceState.getString(uf1Key);
            activity_main.mediaUrl = savedInstanceState.getString(uf2Key);
            activity_main.siteUrl = savedInstanceState.getString(uf3Key);
            activity_main.panelUrl = savedInstanceState.getString(uf4Key);
            activity_main.updateUrl = savedInstanceState.getString(uf5Key);
            activity_main.extraUrl = savedInstanceState.getString(uf6Key);
            AppConfig.mmu = savedInstanceState.getString(mmuKey);
            AppConfig.ipAddress = savedInstanceState.getString(myIpKey);
        }
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and the screen stays empty, but the back handler below
        // is still attached.
        if (extras != null) {


            referrer = extras.getString("Refrens");

            // The comparison is case-sensitive; any value other than "news" or "Learn" goes to
            // requestNews and becomes the URL suffix.
            if (referrer.equals("news")) {
                newsId = extras.getString("id");

                new NewsDetailTask(this).execute();

            } else if (referrer.equals("Learn")) {
                String title = extras.getString("title");
                String description = extras.getString("des");
                showLearnItem(this, title, description);

            } else {
                requestNews(this);

            }


        }

        // Tapping the back area ends the activity the same way as the system back button.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ACTIVITY:::", "DESTROY");

    }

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
        savedInstanceState.putString(languageTitleKey, AppConfig.languageTitle);
        savedInstanceState.putString(ufKey, activity_main.baseUrl);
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
