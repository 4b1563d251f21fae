/*
 * Drives the video details screen under Robolectric against a local HTTP server started fresh for
 * each test, checking the movie and series details, season switching, the play-option panel and
 * its sign-in and subscription gates, the trailer, favourites and the full-screen poster viewer.
 * Each test opens the screen through open(), which builds the activity from an intent and waits
 * for loading to end, then clicks views and reads the activities, toasts, dialogs and popups that
 * Robolectric records. AppConfig holds static session and download flags shared by every activity,
 * so setUp resets them before each test. signIn() and markPaid change only the session values and
 * the server's account data, and those decide which gate a play option hits.
 */
package com.raldetia.irubibox;

import static com.raldetia.irubibox.TestUtil.pump;
import static com.raldetia.irubibox.TestUtil.pumpUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.raldetia.irubibox.Activitys.activity_account_list;
import com.raldetia.irubibox.Activitys.activity_detials_video;
import com.raldetia.irubibox.Activitys.activity_login;
import com.raldetia.irubibox.Activitys.activity_show_img;
import com.raldetia.irubibox.Activitys.activity_video_player;
import com.raldetia.irubibox.Other.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.config.AppConfig;
import app.config.PersianDigits;
import download.DownloadProvider;
import irubibox.server.StandInServer;

/** The video details screen: details, seasons, the play options and their gate, trailer, favourite, picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {
    /**
     * Account id the server's account store knows; signIn, markPaid and the favourites lookups all
     * key on it.
     */
    private static final String USER = "09120000001";
    /**
     * Replaced during failedDetailsRequestOffersRetry, so tearDown always stops whichever server
     * is current.
     */
    private StandInServer server;
    /**
     * Trailer URL expected for title 101, built from the server's base address once it is known.
     */
    private String video;

    @Before
    public void setUp() throws Exception {
        // AppConfig fields are static and outlive each activity, so a sign-in, download-list
        // answer or favourites flag left by one test would change the gates and dialogs of the
        // next.
        StartTest.resetSession();
        // With this false, the first internal download asks whether to show the download list,
        // which freeOptionsSendTheirIntentsAndTheDownloadStarts relies on.
        AppConfig.downloadListAsked = false;
        AppConfig.showDownloadList = false;
        AppConfig.favoritesVisible = false;
        server = TestUtil.startServer();
        video = server.base() + "/media/video.mp4";
    }

    @After
    public void tearDown() {
        // Stops the current server so the next test's setUp can start its own.
        server.stop();
    }

    @Test
    public void movieDetailsShowEverythingAndRefreshReloadsOnce() throws Exception {
        activity_detials_video details = open("101");
        assertEquals("A Separation", text(details, R.id.TxtTitleFa_ActDetialsVideo));
        assertEquals("A Separation", text(details, R.id.TxtTitleEn_ActDetialsVideo));
        assertEquals("2011", text(details, R.id.TxtYear_ActDetialsVideo));
        // The IMDb score view reuses an id from the home item layout.
        assertEquals("8.3", text(details, R.id.TxtImdb_ItemSeryalHome));
        assertTrue(text(details, R.id.TxtDes_ADV).startsWith("A couple faces a hard choice"));
        assertEquals(details.getString(R.string.Msg9), text(details, R.id.TxtAddFave_ADV));
        assertEquals(View.VISIBLE, details.findViewById(R.id.RelTrailer_ADV).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.RelSelestSession_ActDetialsVideo).getVisibility());
        // Title 101 has two quality links; sizes are compared after Persian-digit conversion
        // inside assertLinks.
        assertLinks(details, "720p", "900 MB", "1080p", "1.6 GB");
        // related: the other movies sharing a genre (drama)
        RecyclerView related = details.findViewById(R.id.RecyclerRelated_ActDetialsVideo);
        // Three related titles share the drama genre with 101.
        assertEquals(3, related.getAdapter().getItemCount());

        // the description collapses after a second; "more" opens it to its full height and back
        TextView description = details.findViewById(R.id.TxtDes_ADV);
        // 80 is the collapsed height; open() pumps past one second, so the collapse has already
        // run.
        assertEquals(80, description.getMaxHeight());
        details.findViewById(R.id.TxtMoreDes_ADV).performClick();
        assertEquals(details.getString(R.string.Msg8), text(details, R.id.TxtMoreDes_ADV));
        // Only checks that the expanded height is positive and differs from the collapsed 80, not
        // an exact value.
        assertTrue(description.getMaxHeight() > 0 && description.getMaxHeight() != 80);
        details.findViewById(R.id.TxtMoreDes_ADV).performClick();
        assertEquals(details.getString(R.string.Msg7), text(details, R.id.TxtMoreDes_ADV));
        assertEquals(80, description.getMaxHeight());

        // pull-to-refresh loads the same details again, without doubling the lists
        SwipeRefreshLayout swipe = details.findViewById(R.id.Swipe_ActDetils);
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // mListener field to fire a refresh directly; renaming that field in the library breaks
        // this step.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Loading shows at once, before any pumping, so the refresh begins synchronously.
        assertEquals(View.VISIBLE, details.findViewById(R.id.LinLoading_ADV).getVisibility());
        pumpUntil(() -> details.findViewById(R.id.LinLoading_ADV).getVisibility() == View.GONE);
        // The same link and related counts after refresh prove the lists are replaced, not
        // appended to.
        assertLinks(details, "720p", "900 MB", "1080p", "1.6 GB");
        assertEquals(3, related.getAdapter().getItemCount());

        // a related card opens that title's details
        row(related, 0).performClick();
        // getNextStartedActivity pops the intent from Robolectric's queue, so each started
        // activity can be read only once.
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(activity_detials_video.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("videoid"));
    }

    @Test
    public void failedDetailsRequestOffersRetry() throws Exception {
        int port = Integer.parseInt(server.base().substring(server.base().lastIndexOf(':') + 1));
        // With the server down, the first details request fails.
        server.stop();
        // Built directly rather than through open(), which would wait forever for loading to end.
        activity_detials_video details = Robolectric.buildActivity(activity_detials_video.class,
                new Intent().putExtra("videoid", "101")).setup().get();
        pumpUntil(() -> latestPopup() != null && latestPopup().isShowing());
        assertEquals(details.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
        assertEquals(details.getString(R.string.ErrorMsg), ((TextView) latestPopup().getContentView().findViewById(R.id.PopupShowDisConnect_TxtTitle)).getText().toString());
        // Loading stays visible behind the error popup until a retry succeeds.
        assertEquals(View.VISIBLE, details.findViewById(R.id.LinLoading_ADV).getVisibility());

        // Restarts on the same port so the retry reaches a server at the address the failed
        // request used; reassigning the field lets tearDown stop it.
        server = StandInServer.start(port);
        // The popup's OK button sends the request again.
        latestPopup().getContentView().findViewById(R.id.PopupShowDisConnect_BtnOk).performClick();
        pumpUntil(() -> details.findViewById(R.id.LinLoading_ADV).getVisibility() == View.GONE);
        assertEquals("A Separation", text(details, R.id.TxtTitleFa_ActDetialsVideo));
    }

    @Test
    public void seriesSeasonSelectorShowsThePickedSeasonsLinks() {
        activity_detials_video details = open("201");
        // Series 201 shows the season selector, which stays hidden for movies.
        View selector = details.findViewById(R.id.RelSelestSession_ActDetialsVideo);
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals("Season 1", text(details, R.id.TxtTitleSession_ActDetialsVideo));
        assertLinks(details, "Episode 1", "400 MB", "Episode 2", "410 MB");

        selector.performClick();
        // sessionPopup is a static field on the activity; its content view is the season ListView.
        ListView seasons = (ListView) activity_detials_video.sessionPopup.getContentView();
        assertEquals(2, seasons.getAdapter().getCount());
        // getView builds a fresh row for position 1, which performItemClick then passes with
        // position 1 and id 1.
        View second = seasons.getAdapter().getView(1, null, seasons);
        assertEquals("Season 2", ((TextView) second).getText().toString());
        seasons.performItemClick(second, 1, 1);
        // Gives the popup time to close and the links to reload for the picked season.
        pump(200);
        assertFalse(activity_detials_video.sessionPopup.isShowing());
        assertEquals("Season 2", text(details, R.id.TxtTitleSession_ActDetialsVideo));
        // Season 2 has one episode, so the list shrinks from two rows to one.
        assertLinks(details, "Episode 1", "420 MB");

        // a season's link names the series and the season
        row(links(details), 0).performClick();
        // A season link's title joins series name, season and episode with " - ".
        assertEquals("Shahrzad - Season 2 - Episode 1", text(details, R.id.TxtTitleLink_ADV));
    }

    @Test
    public void freeOptionPlaysWithoutSignInAndPanelCloses() {
        activity_detials_video details = open("103");
        // The URL the free 1080p option of title 103 is expected to carry in every intent below.
        String link = server.base() + "/media/103-4.mp4";
        View panel = details.findViewById(R.id.RelListPlayOption_ADV);
        // The option panel stays hidden until a link row is clicked.
        assertEquals(View.GONE, panel.getVisibility());
        row(links(details), 0).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Inside Out - 1080p", text(details, R.id.TxtTitleLink_ADV));

        details.findViewById(R.id.RelBtnPlay_ADV).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(activity_video_player.class.getName(), play.getComponent().getClassName());
        assertEquals(link, play.getStringExtra("url"));
        assertEquals("film", play.getStringExtra("stream"));
        assertEquals("Inside Out - 1080p", play.getStringExtra("title"));
        // Films send an empty subtitle, not null.
        assertEquals("", play.getStringExtra("sub_title"));

        // back closes the panel first, then the screen
        details.onBackPressed();
        // The first back press only hides the open panel and leaves the activity running.
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(details.isFinishing());
        row(links(details), 0).performClick();
        // The close button hides the panel the same way back does.
        details.findViewById(R.id.RelCloseListPlayOption_ADV).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        details.onBackPressed();
        // With the panel closed, back finishes the screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void freeOptionsSendTheirIntentsAndTheDownloadStarts() throws Exception {
        activity_detials_video details = open("103");
        String link = server.base() + "/media/103-4.mp4";
        row(links(details), 0).performClick();

        // The external player buttons send ACTION_VIEW intents aimed at fixed package names.
        details.findViewById(R.id.RelBtnPlayVlc_ADV).performClick();
        Intent vlc = shadowOf(details).getNextStartedActivity();
        assertEquals("org.videolan.vlc", vlc.getPackage());
        assertEquals(Intent.ACTION_VIEW, vlc.getAction());
        assertEquals("application/mp4", vlc.getType());
        assertEquals(link, vlc.getDataString());
        details.findViewById(R.id.RelBtnPlayMx_ADV).performClick();
        assertEquals("com.mxtech.videoplayer.ad", shadowOf(details).getNextStartedActivity().getPackage());
        details.findViewById(R.id.RelBtnDownloadOther_ADV).performClick();
        Intent other = shadowOf(details).getNextStartedActivity();
        assertEquals(link, other.getDataString());
        // With no package set, the system chooses any app that can open the link.
        assertEquals(null, other.getPackage());

        // a missing downloader app: the dialog offers to install it
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.RelBtnDownloadADM_ADV).performClick();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("برای دانلود با دانلودر ADM باید این نرم افزار را نصب کنید",
                shadowOf(install).getMessage().toString());
        install.dismiss();
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(false);

        // the internal downloader fetches the link, and asks once whether to show the list
        details.findViewById(R.id.RelBtnDownload_ADV).performClick();
        assertEquals(details.getString(R.string.DlStart), ShadowToast.getTextOfLatestToast());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.MsgShowDLList), shadowOf(ask).getMessage().toString());
        // The positive answer opens ListActivity after a short pump.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(100);
        assertEquals(ListActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // A second provider on the same context reads what the download recorded; find returns
        // non-null once the link is stored.
        DownloadProvider provider = new DownloadProvider(details);
        pumpUntil(() -> provider.find(link) != null);
        // A second press goes straight to the list with no dialog, because the question is asked
        // only once.
        details.findViewById(R.id.RelBtnDownload_ADV).performClick();
        assertEquals(ListActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // another title's link names its own file, so the list holds a row for each download
        signIn();
        server.accounts.markPaid(USER, "1405/12/29");
        AppConfig.accountState = "T";
        activity_detials_video second = open("101");
        row(links(second), 0).performClick();
        second.findViewById(R.id.RelBtnDownload_ADV).performClick();
        Intent list = shadowOf(second).getNextStartedActivity();
        // Waits until the second title's link is recorded under its own URL.
        pumpUntil(() -> provider.find(server.base() + "/media/101-1.mp4") != null);
        // Builds the list from the intent the second press sent; two rows show the two downloads
        // did not overwrite each other.
        RecyclerView rows = Robolectric.buildActivity(ListActivity.class, list).setup().get().findViewById(R.id.rv_downloads);
        pumpUntil(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void paidOptionAsksSignedOutUserToSignInAndReturnsHere() {
        activity_detials_video details = open("101");
        // Row 1 of title 101 is a paid option, and no user is signed in.
        row(links(details), 1).performClick();
        details.findViewById(R.id.RelBtnPlay_ADV).performClick();
        assertEquals("برای پخش آنلاین ابتدا وارد حساب کاربری خود شوید", popupMessage());
        // Nothing starts until the user answers the popup.
        assertEquals(null, shadowOf(details).getNextStartedActivity());

        // OK opens the login screen with extras that bring the user back to these details.
        latestPopup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        Intent login = shadowOf(details).getNextStartedActivity();
        assertEquals(activity_login.class.getName(), login.getComponent().getClassName());
        // refrens names this screen as the one to return to after login.
        assertEquals("ActDetialsVideo", login.getStringExtra("refrens"));
        assertEquals("101", login.getStringExtra("videoid"));
        assertEquals("A Separation", login.getStringExtra("title"));
        assertEquals("movie", login.getStringExtra("what"));
        // The details screen finishes once it hands over to login.
        assertTrue(details.isFinishing());
    }

    @Test
    public void unpaidAccountGetsBuyPopupAndPaidAccountPlays() throws Exception {
        // signIn leaves accountState "F", so the account counts as unpaid.
        signIn();
        activity_detials_video details = open("101");
        row(links(details), 0).performClick();
        details.findViewById(R.id.RelBtnDownload_ADV).performClick();
        // The internal downloader needs a subscription even for row 0.
        assertEquals("برای دانلود با دانلودر داخلی نیاز به تهیه اشتراک می باشد", popupMessage());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        // OK sends an unpaid user to the account list and finishes this screen.
        latestPopup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        assertEquals(activity_account_list.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());

        // only test code can mark an account paid; the login then reports it as "T"
        server.accounts.markPaid(USER, "1405/12/29");
        // Set by hand to match what a login would report for a paid account.
        AppConfig.accountState = "T";
        activity_detials_video paid = open("101");
        // Row 1 is the paid option that was blocked for signed-out users.
        row(links(paid), 1).performClick();
        paid.findViewById(R.id.RelBtnPlay_ADV).performClick();
        Intent play = shadowOf(paid).getNextStartedActivity();
        assertEquals(activity_video_player.class.getName(), play.getComponent().getClassName());
        assertEquals("A Separation - 1080p", play.getStringExtra("title"));
    }

    @Test
    public void trailerPlaysOrShowsItsMissingMessage() {
        activity_detials_video details = open("101");
        details.findViewById(R.id.RelTrailer_ADV).performClick();
        Intent trailer = shadowOf(details).getNextStartedActivity();
        assertEquals(activity_video_player.class.getName(), trailer.getComponent().getClassName());
        assertEquals(video, trailer.getStringExtra("url"));
        // The trailer title is the movie title behind a fixed label.
        assertEquals("تریلر : A Separation", trailer.getStringExtra("title"));

        activity_detials_video none = open("102");
        View button = none.findViewById(R.id.RelTrailer_ADV);
        // Title 102 has no trailer, so its button is hidden.
        assertEquals(View.GONE, button.getVisibility());
        // performClick still runs the listener on a hidden view, showing the missing-trailer toast
        // and starting nothing.
        button.performClick();
        assertEquals(none.getString(R.string.Msg13), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void signedInFavouriteIsAddedAndRemovedOnTheServer() throws Exception {
        signIn();
        activity_detials_video details = open("102");
        details.findViewById(R.id.RelAddFave_ADV).performClick();
        // The label turns to Msg10 only after the server answers.
        pumpUntil(() -> text(details, R.id.TxtAddFave_ADV).equals(details.getString(R.string.Msg10)));
        assertEquals("به نشان ها اضافه شد", ShadowToast.getTextOfLatestToast());
        assertTrue(server.catalog.favorites(USER).contains("102"));
        // Marks the cached favourites list as needing a reload.
        assertTrue(AppConfig.favoritesDirty);

        // opened again, the screen shows the state the server keeps, and removes it
        activity_detials_video again = open("102");
        // A fresh screen reads the favourite state from the server, not from the first activity.
        assertEquals(again.getString(R.string.Msg10), text(again, R.id.TxtAddFave_ADV));
        again.findViewById(R.id.RelAddFave_ADV).performClick();
        pumpUntil(() -> text(again, R.id.TxtAddFave_ADV).equals(again.getString(R.string.Msg9)));
        assertFalse(server.catalog.favorites(USER).contains("102"));
        // A third click adds it back, so each click flips the state on the server.
        again.findViewById(R.id.RelAddFave_ADV).performClick();
        pumpUntil(() -> server.catalog.favorites(USER).contains("102"));
    }

    @Test
    public void signedOutFavouriteAsksToSignIn() {
        activity_detials_video details = open("102");
        details.findViewById(R.id.RelAddFave_ADV).performClick();
        // Signed out, the favourite button opens the sign-in popup instead of calling the server.
        assertEquals("جهت افزودن به لیست علاقه مندی ابتدا وارد حساب کاربری خود شوید", popupMessage());
        latestPopup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        assertEquals(activity_login.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Nothing is stored on the server for the signed-out attempt.
        assertTrue(server.catalog.favorites(USER).isEmpty());
    }

    @Test
    public void posterOpensFullScreenAndZooms() {
        activity_detials_video details = open("101");
        details.findViewById(R.id.ImgPoster_ActDetialsVideo).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(activity_show_img.class.getName(), intent.getComponent().getClassName());
        // The viewer receives the poster URL the server serves for title 101.
        assertEquals(server.base() + "/img/poster101.png", intent.getStringExtra("picurl"));

        activity_show_img viewer = Robolectric.buildActivity(activity_show_img.class, intent).setup().get();
        TouchImageView picture = viewer.findViewById(R.id.touchImageView);
        // The image loads asynchronously, so zooming waits for the drawable.
        pumpUntil(() -> picture.getDrawable() != null);
        // Spreading the fingers from 200 to 400 pixels doubles their span; the check allows 1.2 to
        // 2.1 rather than exactly 2.
        pinch(picture, 200, 400);
        assertTrue(picture.getCurrentZoom() > 1.2f && picture.getCurrentZoom() < 2.1f);
        // the viewer allows up to four times
        pinch(picture, 200, 2000);
        assertEquals(4f, picture.getCurrentZoom(), 0.001f);

        viewer.findViewById(R.id.BtnBack_ShowPic).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Opens the details with the intent a home card sends, and waits until they are shown. */
    private static activity_detials_video open(String id) {
        // Title and poster are empty, so everything shown comes from the server's response.
        Intent intent = new Intent().putExtra("videoid", id).putExtra("title", "").putExtra("poster", "")
                .putExtra("what", "movie");
        activity_detials_video details = Robolectric.buildActivity(activity_detials_video.class, intent)
                .setup().get();
        pumpUntil(() -> details.findViewById(R.id.LinLoading_ADV).getVisibility() == View.GONE);
        // The extra 1200 ms passes the one-second description collapse so tests see the collapsed
        // state.
        pump(1200);
        return details;
    }

    /** Signs Sara in as a login leaves it: a token the server knows, and the session values. */
    private void signIn() throws Exception {
        // Storing the token in the server's account record makes the server accept requests that
        // carry it.
        server.accounts.find(USER).put("token", "tok-sara");
        AppConfig.userName = USER;
        AppConfig.authToken = "tok-sara";
        AppConfig.fullName = "Sara Ahmadi";
        AppConfig.loginState = "T";
        // "F" means an unpaid account; tests that need a paid one call markPaid and set "T".
        AppConfig.accountState = "F";
    }

    /** The link rows: title and size of each (the rows show Persian digits). */
    private static void assertLinks(activity_detials_video details, String... titleAndSize) {
        RecyclerView links = links(details);
        // Arguments come in title/size pairs, so four strings mean two rows.
        assertEquals(titleAndSize.length / 2, links.getAdapter().getItemCount());
        for (int i = 0; i < titleAndSize.length / 2; i++) {
            // Expected text is converted the same way the rows show it, so "900 MB" is compared in
            // Persian digits.
            assertEquals(PersianDigits.toPersianDigits(titleAndSize[2 * i]), text(row(links, i), R.id.TxtTitle_IPD));
            assertEquals(PersianDigits.toPersianDigits(titleAndSize[2 * i + 1]), text(row(links, i), R.id.TxtSize_IPD));
        }
    }

    private static RecyclerView links(activity_detials_video details) {
        return details.findViewById(R.id.RecyclerLinks_ADV);
    }

    /** Two fingers moving apart from `from` to `to` pixels along a line through the view's middle. */
    private static void pinch(View view, float from, float to) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN carries one pointer, so only the first x is used. On a 1000-pixel-wide view
        // with from 200, cx is 500 and the first finger lands at 400.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, cx - from / 2, cx - from / 2, cy));
        // The pointer index 1 shifted into the action marks the second finger going down, at 600
        // in the same example.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - from / 2, cx + from / 2, cy));
        for (int step = 1; step <= 10; step++) {
            // The span grows linearly over ten moves 20 ms apart; for 200 to 400, step 5 gives
            // 300.
            float span = from + (to - from) * step / 10;
            view.dispatchTouchEvent(event(down + step * 20, MotionEvent.ACTION_MOVE, cx - span / 2, cx + span / 2, cy));
        }
        // Lifts the second finger at the final span, 40 ms after the last move.
        view.dispatchTouchEvent(event(down + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - to / 2, cx + to / 2, cy));
        // The last finger up ends the gesture so the view finishes the scale.
        view.dispatchTouchEvent(event(down + 260, MotionEvent.ACTION_UP, cx - to / 2, cx - to / 2, cy));
    }

    private static MotionEvent event(long time, int action, float x0, float x1, float y) {
        // Only ACTION_DOWN and ACTION_UP carry one pointer; pointer-indexed actions and moves
        // carry two.
        boolean one = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP;
        int count = one ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Metastate, button state, device, edge flags, source and flags are 0, and both precisions
        // are 1.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static PopupWindow latestPopup() {
        // Robolectric records the last popup shown in the app, so this finds popups the activity
        // created.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupMessage() {
        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // Checks that a popup is showing before reading its message, so a missing popup fails here
        // rather than with a null pointer.
        return ((TextView) popup.getContentView().findViewById(R.id.PopupBuyAcc_TxtMsg)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the row is not laid out, which fails with the row's position.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * An Activity is not a View, so this overload reads a text view from the activity's whole
     * layout.
     */
    private static String text(activity_detials_video activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
