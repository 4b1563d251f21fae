/*
 * Shows one picture full-screen in a zoomable TouchImageView. Picasso loads the picture from the
 * URL given in the "picurl" extra. Like the other screens, it restores the shared static settings
 * in AppConfig and activity_main from saved state in onCreate, and writes them back in
 * onSaveInstanceState under the same keys. Both the back button and the system back key finish the
 * screen.
 */
package com.raldetia.irubibox.Activitys;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import com.raldetia.irubibox.Other.TouchImageView;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

public class activity_show_img extends androidx.appcompat.app.AppCompatActivity {


    /**
     * Bundle keys shared by onCreate and onSaveInstanceState. They must match for each value to be
     * restored.
     */
    private String userNameKey, stateAccKey, downloadStateKey, playStateKey, loginStateKey, tokenKey, bodyKey, languageTitleKey, ufKey, uf1Key, uf2Key, uf3Key, uf4Key, uf5Key, uf6Key, mmuKey, myIpKey;


    /**
     * Going back just closes the viewer; no other screen is started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);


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

        Bundle extras = getIntent().getExtras();
        // Without extras, no image is loaded and neither click listener below is set.
        if (extras != null) {


            // Any exception while setting up or loading the image is printed, and setup goes on,
            // so the back button is still wired.
            try {
                TouchImageView img = findViewById(R.id.touchImageView);
                // Zoom is limited to four times the fitted size.
                img.setMaxZoom(4f);

                String picUrl = extras.getString("picurl");
                // Picasso loads the image in the background and puts it into the view when it
                // arrives.
                Picasso
                        .with(getApplicationContext())
                        .load(picUrl)
                        .into(img);

            } catch (Exception e) {
                e.printStackTrace();
            }


            RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.BtnBack_ShowPic);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            LinearLayout linTop = (LinearLayout) findViewById(R.id.LinTop_ShowPic);
            // The empty listener makes the top bar clickable, so taps on it are handled there and
            // do not reach the image beneath.
            linTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }


    }

    /**
     * Writes the static settings under the same keys that onCreate reads.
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
