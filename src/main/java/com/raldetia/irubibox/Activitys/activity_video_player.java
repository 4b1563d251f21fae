/*
 * Plays one video full screen with ExoPlayer, taking the address, stream kind, title and optional
 * subtitle address from the launching intent's extras. onCreate first restores shared static
 * settings from a saved bundle, then builds the player and picks a media source: HLS when the
 * stream kind is "tv", a progressive source merged with an SRT subtitle track when a subtitle
 * address is given, and a plain progressive HTTP source otherwise. Custom overlay buttons seek by
 * 15 seconds or toggle playback, and they follow the built-in controller's visibility. Lifecycle
 * callbacks pause, resume and finally release the single player instance, and onSaveInstanceState
 * writes the same static settings back under the same keys.
 */
package com.raldetia.irubibox.Activitys;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfig;
import app.config.PersianDigits;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

public class activity_video_player extends AppCompatActivity {
    private TextView errorText;
    private RelativeLayout topLayout;
    private RelativeLayout playPauseLayout;
    private ImageView playPauseIcon;
    private RelativeLayout rewindLayout;
    private RelativeLayout forwardLayout;
    private ProgressBar loadingProgressBar;
    /**
     * Starts as an empty string but is replaced by the "stream" extra, which is null when that
     * extra is absent.
     */
    String streamType = "";
    ImageView backImage;
    /**
     * These key strings are only assigned in onCreate and are used both to read the bundle there
     * and to write it in onSaveInstanceState, so a key changed in one place must match the other
     * or the value comes back null.
     */
    private String userNameKey;
    private String accountStateKey;
    private String downloadStateKey;
    private String playStateKey;
    private String loginStateKey;
    private String tokenKey;
    private String bodyKey ;
    private String languageTitleKey ;
    private String ufKey;
    private String uf1Key;
    private String uf2Key;
    private String uf3Key;
    private String uf4Key;
    private String uf5Key ;
    private  String uf6Key ;
    MediaSource mediaSource;
    private String mmuKey;
    RelativeLayout progressLayout;
    private  String myIpKey ;
    /**
     * Stops and releases the player, then clears the field so every later null check skips it;
     * calling it twice is harmless because the second call finds null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    /**
     * Must run only after the player field has been created, since it ends by preparing that
     * player; onCreate calls it only on the non-"tv" path when the subtitle address is non-empty.
     */
    public void prepareSubtitledMedia(Uri mainUri, String subtitleUrl) {
        Uri subtitleUri = Uri.parse(subtitleUrl);
        // Unlike the plain progressive path, this data source factory sends the app name as user
        // agent and also serves the subtitle file.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
        // Create a media source for main video
        MediaSource mainSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mainUri);

        // Describes the subtitle as an English SubRip text track; -1 is the library's unset marker
        // for the numeric fields.
        Format textFormat = Format.createTextSampleFormat(null, "application/x-subrip",
                null, -1, -1, "en", null, Long.MAX_VALUE);
        // C.TIME_UNSET leaves the subtitle duration unknown, so it is not forced to match the
        // video length.
        MediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                .createMediaSource(subtitleUri, textFormat, C.TIME_UNSET);
        // Play the video together with its subtitle track
        MergingMediaSource mergedSource =
                new MergingMediaSource(mainSource, subtitleSource);
        player.prepare(mergedSource);
    }
    /**
     * Playback is turned off before finishing so sound stops at once, even before onDestroy
     * releases the player.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null)
            player.setPlayWhenReady(false);
        finish();
    }

    SimpleExoPlayerView playerView;
    String url;
    SimpleExoPlayer player;
    RelativeLayout mediaPlayerLayout;

    /**
     * Any exception while building or preparing the player is only printed, so the activity still
     * shows its views and wires its buttons even if playback could not start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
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
        //restore saved instance state--------------------
        if(savedInstanceState !=null)
        {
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

        // The immersive sticky flags exist only from KitKat on, so older devices keep the normal
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        playPauseIcon = findViewById(R.id.ImgRelPuse_ActVideoPlayer);
        topLayout = findViewById(R.id.RelTop_ActVideoPlayer);
        playPauseLayout = findViewById(R.id.RelPuse_ActVideoPlayer);
        rewindLayout = findViewById(R.id.Rel15SecAfter_ActVideoPlayer);
        forwardLayout = findViewById(R.id.Rel15SecNext_ActVideoPlayer);
        TextView filmTitleTxt = findViewById(R.id.FilmTitle_ActPlayer);
        progressLayout = findViewById(R.id.RelProg_ActVideoPlayer);
        loadingProgressBar = findViewById(R.id.ProsRelProg_ActVideoPlayer);
        errorText = findViewById(R.id.TxtMsgError_ActActVideoPlayer);
        // Without extras the method returns before any player exists, leaving the buttons unwired;
        // the lifecycle methods all tolerate a null player.
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return;
         url = extras.getString("url");
        streamType = extras.getString("stream");
        String title = extras.getString("title");
        String subtitleUrl = "";
        // A missing subtitle extra leaves the empty string, which later selects a source with no
        // subtitle track.
        if ((extras.getString("sub_title") != null)) {
            subtitleUrl = extras.getString("sub_title");
        }
        mediaPlayerLayout = findViewById(R.id.RelMediaPlayer_ActVideoPlayer);
        backImage = findViewById(R.id.ImgBack_ActVideoPlayer);
        playerView = findViewById(R.id.exo_playerview);
        filmTitleTxt.setText(PersianDigits.toPersianDigits(title));
        playerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
         int playerLayoutHeight = mediaPlayerLayout.getLayoutParams().height;
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // The adaptive track selection lets the player switch between available quality tracks
            // according to the bandwidth estimate.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));
            Uri videoURI = Uri.parse(url);

            // Only the exact value "tv" chooses HLS; any other stream kind is treated as a single
            // progressive file.
            if(streamType.equals("tv")) {
                DefaultBandwidthMeter hlsBandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory hlsDataSourceFactory = new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, "oxoo"), hlsBandwidthMeter);
                mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).createMediaSource(videoURI);

                player.prepare(mediaSource);
            }
            else {
                // An empty subtitle address, including the default when the extra was absent,
                // falls through to the plain source.
                if (!subtitleUrl.equals(""))
                {
                    prepareSubtitledMedia(videoURI , subtitleUrl);
                }
                else {
                    // This path uses a bare HTTP data source with the user agent "exoplayer", so
                    // it only reaches addresses served over HTTP or HTTPS.
                    mediaSource = new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("exoplayer")).createMediaSource(videoURI);

                    player.prepare(mediaSource);
                }
            }


            // The view is attached before playback is requested so the first frames have a surface
            // to render into.
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    // Visibility arrives as a View constant, for example 0 for VISIBLE or 8 for
                    // GONE.
                    Log.e("Visibil", String.valueOf(visibility));
                    // The custom overlay is shown and hidden together with the
                    // built-in controller, so the two never drift apart.
                    if(visibility ==View.VISIBLE)
                    {
                        topLayout.setVisibility(View.VISIBLE);
                        forwardLayout.setVisibility(View.VISIBLE);
                        playPauseLayout.setVisibility(View.VISIBLE);
                        rewindLayout.setVisibility(View.VISIBLE);
                    }else
                    {
                        topLayout.setVisibility(View.GONE);
                        forwardLayout.setVisibility(View.GONE);
                        playPauseLayout.setVisibility(View.GONE);
                        rewindLayout.setVisibility(View.GONE);
                    }

                }
            });
            try {
                // keep screen on while playing
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skips forward 15000 ms; when the duration is still unknown the library reports
        // C.TIME_UNSET, a negative value, so the comparison fails and no seek happens.
        forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null)
                {
                    if(player.getCurrentPosition() < player.getDuration()){
                        // Example: at 30000 ms of a 600000 ms video the player seeks to 45000 ms;
                        // the target itself is not capped at the duration.
                        player.seekTo(player.getCurrentPosition()+15000);
                    }
                }
            }
        });
        rewindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player!=null)
                {
                    // Example: at 40000 ms the player seeks to 25000 ms, while at 9000 ms it goes
                    // to 0, so the target never falls below the start.
                    if(player.getCurrentPosition() >15000){
                        player.seekTo(player.getCurrentPosition()-15000);
                    }else
                    {
                        player.seekTo(0);
                    }
                }
            }
        });
        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(player!=null)
                {
                    // Flips the play request and icon here as well; the state listener below sets
                    // the same icon again, so both stay in agreement.
                    if(player.getPlayWhenReady()){
                        player.setPlayWhenReady(false);
                        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_play));
                    }else {
                        player.setPlayWhenReady(true);
                        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_puse));
                    }
                }
            }
        });
        // The back arrow and the title both route through onBackPressed so they pause and finish
        // exactly like the system back key.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filmTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The listener is only attached when the player was created, so a failed setup leaves the
        // progress layout and icon untouched.
        if (player != null) player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The progress layout is hidden only once playback
                // is both requested and buffered, so a paused ready player keeps it visible.
                if(playWhenReady && playbackState ==Player.STATE_READY)//hide progress layout
                {
                    progressLayout.setVisibility(View.GONE);
                }
                // The icon shows the action a tap will perform: the pause image while playback is
                // requested, the play image otherwise.
                if(playWhenReady)
                {
                    playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_puse));
                }else {
                    playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.replay_play));
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errorText.setText("متاسفانه مشکلی در پخش وجود دارد");
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releasing after the superclass call frees the decoder and network resources as the
        // activity goes away; afterwards the field is null.
        super.onDestroy();
        Log.e("ACTIVITY:::","DESTROY");
        releasePlayer();


    }
    @Override
    protected void onPause() {
        // Pausing here stops playback whenever the activity loses the foreground, including when a
        // dialog or another activity covers it.
        super.onPause();
        Log.e("ACTIVITY:::","PAUSE");
        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        // Playback always restarts on resume, even if the user had paused before leaving; on first
        // start the player was already set to play, so nothing changes.
        super.onResume();
        Log.e("ACTIVITY:::","RESUME");
        // The null check covers the case where onCreate returned early or player setup threw
        // before assignment.
        if (player != null) {
            Log.e("PLAY:::","RESUME");
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The superclass call comes first so the views' own state is stored before the shared
        // static settings are added.
        super.onSaveInstanceState(savedInstanceState);
        // Each value is written under the same key string that onCreate reads back, so the two
        // lists must stay in the same pairing.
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

    @Override
    protected void onStop() {
        // Turns the play request off once more when the activity is no longer visible; onResume
        // turns it back on when the user returns.
        super.onStop();
        Log.e("ACTIVITY:::","STOP");
        if (player != null)
            player.setPlayWhenReady(false);

    }
}
