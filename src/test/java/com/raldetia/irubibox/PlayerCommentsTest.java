/*
 * Drives the video player, the comment screen and the download list as Robolectric activities
 * against a local HTTP server that setUp starts fresh and tearDown stops, so each test gets its
 * own server data. Each test builds an activity with the extras the app would send, runs the main
 * looper with pump or pumpUntil until a view condition holds, and then asserts on views. The
 * helpers read rows through the RecyclerView's view holders and use reflection to reach private
 * fields: the activity's player and the SwipeRefreshLayout's listener. Tests that post or delete
 * as a user call signIn before they build the comment screen.
 */
package com.raldetia.irubibox;

import static com.raldetia.irubibox.TestUtil.pump;
import static com.raldetia.irubibox.TestUtil.pumpUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.raldetia.irubibox.Activitys.activity_comment;
import com.raldetia.irubibox.Activitys.activity_test;
import com.raldetia.irubibox.Activitys.activity_video_player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.AppConfig;
import data.DownloadEntry;
import download.DownloadProvider;
import irubibox.server.StandInServer;

/** The video player through the ExoPlayer stand-in, the comments screen, and the downloads. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCommentsTest {
    /**
     * Account key on the server that signIn gives a token to; it is also stored as the session
     * user name.
     */
    private static final String USER = "09120000001";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The session is reset before a new server starts, so no login state or server data
        // carries over from an earlier test.
        StartTest.resetSession();
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playerPlaysLinkWithControlsAndReleasesOnClose() throws Exception {
        // setup() runs create, start and resume, so the player starts loading the server URL
        // inside this call.
        ActivityController<activity_video_player> controller = Robolectric.buildActivity(
                activity_video_player.class, playerIntent(server.base() + "/media/video.mp4")).setup();
        activity_video_player player = controller.get();
        View progress = player.findViewById(R.id.RelProg_ActVideoPlayer);
        // The progress overlay hides once the media is ready. The empty error text then shows that
        // the failure path never ran.
        pumpUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("", text(player, R.id.TxtMsgError_ActActVideoPlayer));
        // The player is read from the activity's private field. A 120000 ms (two minute) duration
        // leaves room for the 15 s jumps below.
        SimpleExoPlayer exo = (SimpleExoPlayer) playerField(player).get(player);
        assertEquals(120000, exo.getDuration());

        // the controller shows once playing, and the overlay shows and hides with it
        View top = player.findViewById(R.id.RelTop_ActVideoPlayer);
        assertEquals(View.VISIBLE, top.getVisibility());
        // Each click on the player view toggles the controller, and the top overlay follows it:
        // visible, then gone, then visible again.
        player.findViewById(R.id.exo_playerview).performClick();
        assertEquals(View.GONE, top.getVisibility());
        player.findViewById(R.id.exo_playerview).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.Rel15SecNext_ActVideoPlayer).getVisibility());

        // pause and play
        ImageView icon = player.findViewById(R.id.ImgRelPuse_ActVideoPlayer);
        // Pausing clears playWhenReady and swaps the icon to the play drawable. The position is
        // then captured, and 500 ms of looper time must leave it unchanged.
        player.findViewById(R.id.RelPuse_ActVideoPlayer).performClick();
        assertTrue(!exo.getPlayWhenReady());
        assertEquals(R.drawable.replay_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        long position = exo.getCurrentPosition();
        pump(500);
        assertEquals(position, exo.getCurrentPosition());

        // forward 15 s, back 15 s, and back again stops at the start
        player.findViewById(R.id.Rel15SecNext_ActVideoPlayer).performClick();
        // The player is paused, so forward moves exactly +15000 ms and back returns to the
        // captured position. A second back from a position under 15 s would go negative, for
        // example 3000 - 15000 = -12000, and is clamped to 0.
        assertEquals(position + 15000, exo.getCurrentPosition());
        player.findViewById(R.id.Rel15SecAfter_ActVideoPlayer).performClick();
        assertEquals(position, exo.getCurrentPosition());
        player.findViewById(R.id.Rel15SecAfter_ActVideoPlayer).performClick();
        assertEquals(0, exo.getCurrentPosition());

        // Resuming flips playWhenReady back and shows the pause icon. After 100 ms the position
        // has moved past 0.
        player.findViewById(R.id.RelPuse_ActVideoPlayer).performClick();
        pump(100);
        assertTrue(exo.getPlayWhenReady());
        assertEquals(R.drawable.replay_puse, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(exo.getCurrentPosition() > 0);

        player.findViewById(R.id.exo_playerview).performClick();
        assertEquals(View.GONE, top.getVisibility());

        // Destroying the activity must null its player field. The test's own reference shows the
        // player was left not playing.
        controller.pause().stop().destroy();
        assertNull(playerField(player).get(player));
        assertTrue(!exo.getPlayWhenReady());
    }

    @Test
    public void playerShowsErrorWhenSourceCannotBeRead() {
        // No route serves missing.mp4, so loading fails.
        activity_video_player player = Robolectric.buildActivity(activity_video_player.class,
                playerIntent(server.base() + "/media/missing.mp4")).setup().get();
        // On failure the inner spinner hides while the outer overlay stays visible to hold the
        // error message.
        pumpUntil(() -> !text(player, R.id.TxtMsgError_ActActVideoPlayer).isEmpty());
        assertEquals("متاسفانه مشکلی در پخش وجود دارد", text(player, R.id.TxtMsgError_ActActVideoPlayer));
        assertEquals(View.GONE, player.findViewById(R.id.ProsRelProg_ActVideoPlayer).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.RelProg_ActVideoPlayer).getVisibility());
    }

    @Test
    public void commentsLoadPageByPageAndRefreshStartsOver() throws Exception {
        // Video 101 with the select_comment action has 12 comments on the server, and the first
        // page brings 10.
        activity_comment comments = openComments("101", "select_comment");
        RecyclerView list = comments.findViewById(R.id.Recycler_ActCom);
        pumpUntil(() -> list.getAdapter().getItemCount() == 10);
        // The header shows the server's total (12), not the 10 rows loaded so far.
        assertEquals("تعداد نظرات : 12", text(comments, R.id.TxtCount_ActCom));
        assertEquals("Could watch it again.", rowText(list, 0, R.id.TxtDes_ItemComment));
        // Row 0's manage box is hidden because no user is signed in. Row 2 is the one with an
        // answer box.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.LinManage_ItemComment).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.LinBoxAnswer_ItemComment).getVisibility());

        // scrolling to the end loads page 2; the empty page 3 leaves no loading row behind
        loadToEnd(list, 12);

        // Refresh empties the adapter synchronously, which is why the count is 0 before any reply,
        // and then reloads from page 1.
        refresh(comments);
        assertEquals(0, list.getAdapter().getItemCount());
        pumpUntil(() -> list.getAdapter().getItemCount() >= 10);
        assertEquals("Could watch it again.", rowText(list, 0, R.id.TxtDes_ItemComment));
        loadToEnd(list, 12);
    }

    @Test
    public void failedCommentPageLeavesNoLoadingRowAndIsAskedAgain() {
        activity_comment comments = openComments("101", "select_comment");
        RecyclerView list = comments.findViewById(R.id.Recycler_ActCom);
        pumpUntil(() -> list.getAdapter().getItemCount() == 10);
        // Records the pageno of each request that reaches the replaced route.
        List<String> pages = new CopyOnWriteArrayList<>();
        server.route("video-v1", "select_comment", call -> {
            pages.add(call.param("pageno"));
            // A null reply makes the first request fail and show the ErrorMsg toast. Any later
            // request gets an empty page with the same total.
            return pages.size() == 1 ? null : "{\"comments\":[],\"counts\":\"12\"}";
        });
        // Scrolling to the last of 10 rows asks for page 2.
        list.scrollToPosition(9);
        pumpUntil(() -> comments.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the adapter still holds exactly 10 rows, so no loading row was left.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling away and back again triggers a new request. The recorded "[2, 2]" shows the
        // page number did not advance past the failed page.
        list.scrollToPosition(0);
        pump(100);
        list.scrollToPosition(9);
        pumpUntil(() -> pages.size() == 2);
        assertEquals("[2, 2]", pages.toString());
    }

    @Test
    public void signedInCommentNeedsTwoCharactersAndAppearsFirst() throws Exception {
        signIn();
        activity_comment comments = openComments("103", "select_comment");
        RecyclerView list = comments.findViewById(R.id.Recycler_ActCom);
        // Video 103 starts with one comment on the server.
        pumpUntil(() -> commentRows(list) == 1);
        pump(5000);
        EditText input = comments.findViewById(R.id.EditTxt_ActCom);
        View send = comments.findViewById(R.id.RelSend_ActCom);

        // A one-character comment is refused with the Comment toast and nothing is added. The
        // longer text below passes.
        input.setText("x");
        send.performClick();
        assertEquals(comments.getString(R.string.Comment), ShadowToast.getTextOfLatestToast());

        input.setText("A clever film");
        send.performClick();
        // The new comment is inserted at row 0 under the session's full name, and the input box is
        // cleared.
        pumpUntil(() -> commentRows(list) == 2);
        assertEquals("نظر شما ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertEquals("A clever film", rowText(list, 0, R.id.TxtDes_ItemComment));
        assertEquals("Sara Ahmadi", rowText(list, 0, R.id.TxtName_ItemComment));

        // the server keeps it first
        refresh(comments);
        pumpUntil(() -> commentRows(list) == 2);
        // After a reload the server's count is 2 and the comment is still at row 0, so its place
        // comes from the server's order as well.
        assertEquals("تعداد نظرات : 2", text(comments, R.id.TxtCount_ActCom));
        assertEquals("A clever film", rowText(list, 0, R.id.TxtDes_ItemComment));
    }

    @Test
    public void myCommentsShowVideoTitlesAndDeleteRemovesOne() throws Exception {
        signIn();
        // An empty videoid with the my_comments action lists the signed-in user's comments from
        // all videos. The send box is hidden, and the name field shows each comment's video title.
        activity_comment comments = openComments("", "my_comments");
        RecyclerView list = comments.findViewById(R.id.Recycler_ActCom);
        pumpUntil(() -> commentRows(list) == 9);
        pump(5000);
        assertEquals(View.GONE, comments.findViewById(R.id.RelSendBox_ActCom).getVisibility());
        assertEquals("Inside Out", rowText(list, 0, R.id.TxtName_ItemComment));
        assertEquals("A Separation", rowText(list, 1, R.id.TxtName_ItemComment));

        // Deleting row 0 removes it from the list, and the next comment moves up to row 0.
        row(list, 0).findViewById(R.id.RelDeleteCom_ItemComment).performClick();
        pumpUntil(() -> commentRows(list) == 8);
        assertEquals("نظر حذف شد", ShadowToast.getTextOfLatestToast());
        assertEquals("A Separation", rowText(list, 0, R.id.TxtName_ItemComment));

        // gone from the server too: the video has no comment left
        activity_comment video = openComments("103", "select_comment");
        pumpUntil(() -> text(video, R.id.TxtCount_ActCom).endsWith("0"));
        assertEquals(0, commentRows(video.findViewById(R.id.Recycler_ActCom)));
    }

    @Test
    public void downloadedLinkShowsOnceInListAndPlays() throws Exception {
        // The menu button starts the download list. With nothing downloaded yet, it shows the
        // empty text.
        activity_test screen = Robolectric.buildActivity(activity_test.class).setup().get();
        screen.findViewById(R.id.button_menu).performClick();
        ListActivity empty = Robolectric.buildActivity(ListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());

        // Downloading with an empty link field only shows a toast.
        screen.findViewById(R.id.button_download2).performClick();
        assertEquals("لطفا لینک را وارد کنید", ShadowToast.getTextOfLatestToast());

        String link = server.base() + "/media/video.mp4";
        File downloads = new File(screen.getFilesDir(), "downloads");
        // The provider looks up a download's state by its link and is polled until the state is
        // done.
        DownloadProvider provider = new DownloadProvider(screen);
        ((EditText) screen.findViewById(R.id.links2)).setText(link);
        screen.findViewById(R.id.button_download2).performClick();
        pumpUntil(() -> DownloadEntry.STATE_DONE.equals(provider.find(link).getState()));
        ((EditText) screen.findViewById(R.id.links3)).setText(link + " ");
        screen.findViewById(R.id.button_download3).performClick();
        pumpUntil(() -> DownloadEntry.STATE_DONE.equals(provider.find(link).getState()));
        assertEquals(1, downloads.listFiles().length);
        assertEquals(408, downloads.listFiles()[0].length());

        screen.findViewById(R.id.button_menu).performClick();
        ListActivity list = Robolectric.buildActivity(ListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_downloads);
        // The list loads asynchronously, so the test waits for one laid-out child before reading
        // row 0.
        pumpUntil(() -> rows.getChildCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("video.mp4", rowText(rows, 0, R.id.TxtName_DlItem));
        assertTrue(rowText(rows, 0, R.id.TxtState_DlItem).startsWith("دانلود شده"));

        // a finished file plays from the app's storage
        row(rows, 0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(activity_video_player.class.getName(), play.getComponent().getClassName());
        assertEquals(downloads.listFiles()[0].toURI().getPath(), android.net.Uri.parse(play.getStringExtra("url")).getPath());
        // The player must reach its ready state on the local file, just as it does on the server
        // URL.
        activity_video_player player = Robolectric.buildActivity(activity_video_player.class, play).setup().get();
        pumpUntil(() -> player.findViewById(R.id.RelProg_ActVideoPlayer).getVisibility() == View.GONE);
    }

    /** The intent activity_detials_video sends for its play option. */
    private static Intent playerIntent(String url) {
        // Carries the url to play plus the stream, title and sub_title extras the player reads.
        return new Intent().putExtra("url", url).putExtra("stream", "film").putExtra("title", "A Separation")
                .putExtra("sub_title", "");
    }

    private static activity_comment openComments(String videoId, String action) {
        // The action extra chooses between one video's comments (select_comment) and the signed-in
        // user's own comments (my_comments).
        return Robolectric.buildActivity(activity_comment.class,
                new Intent().putExtra("videoid", videoId).putExtra("action", action)).setup().get();
    }

    /** Signs Sara in as a login leaves it: a token the server knows, and the session values. */
    private void signIn() throws Exception {
        // The token is stored on the server's account so that requests carrying
        // AppConfig.authToken are matched to this user.
        server.accounts.find(USER).put("token", "tok-sara");
        AppConfig.userName = USER;
        AppConfig.authToken = "tok-sara";
        AppConfig.fullName = "Sara Ahmadi";
        AppConfig.loginState = "T";
    }

    /** Scrolls to the end until every page is loaded; no loading row is left behind. */
    private static void loadToEnd(RecyclerView list, int total) {
        // Three rounds cover 10 rows, then 12, then an empty third page. Each round scrolls to the
        // current last row, runs 2500 ms, and waits until every item is a comment row, so no
        // loading row remains.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            pump(2500);
            pumpUntil(() -> commentRows(list) == list.getAdapter().getItemCount());
        }
        assertEquals(total, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        pump(100);
    }

    /** The comment rows, leaving out a loading row. */
    private static int commentRows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View type 1 is a comment row. Any other type is counted as a loading row and
            // skipped.
            rows += list.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        return rows;
    }

    /** Pulls to refresh: the listener the screen gave its SwipeRefreshLayout. */
    private static void refresh(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.Swipe_ActCom);
        // The private mListener field is read by reflection and its onRefresh is called directly,
        // without a swipe gesture. The call throws NoSuchFieldException if the class has no field
        // by that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Returns the Field rather than its value, so the test can read it again after the activity is
     * destroyed.
     */
    private static Field playerField(activity_video_player player) throws Exception {
        Field field = activity_video_player.class.getDeclaredField("player");
        field.setAccessible(true);
        return field;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // the assert then names that position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
