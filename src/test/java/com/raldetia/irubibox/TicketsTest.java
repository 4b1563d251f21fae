/*
 * Drives the support-ticket screens and the news and information page against a StandInServer,
 * with the session set directly in AppConfig instead of through login. Each test builds an
 * activity with Robolectric, lets the app's requests reach the server on background threads, and
 * pumps the main looper in fake time until the rows, dialogs, popups or toasts it expects appear.
 * Buttons that open another screen are followed by reading the started intent and building the
 * next activity from it. The private helpers wait on RecyclerView contents, find laid-out rows and
 * read text from rows, popups and the WebView.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldetia.irubibox.Activitys.activity_login;
import com.raldetia.irubibox.Activitys.activity_send_tiket;
import com.raldetia.irubibox.Activitys.activity_show_news;
import com.raldetia.irubibox.Activitys.activity_show_tiket;
import com.raldetia.irubibox.Activitys.activity_tikets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import irubibox.server.StandInServer;

/** Support tickets (list, new ticket, conversation, answer) and the information pages. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    /**
     * Given TOKEN on the server before each test, so the app's requests carry credentials the
     * server accepts.
     */
    private static final String USER = "09120000001";
    private static final String TOKEN = "tok-tickets";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Clears any session left in the static AppConfig fields before a signed-in one is set
        // below.
        StartTest.resetSession();
        server = TestUtil.startServer();
        AppConfig.vpnCheckEnabled = false;
        // The server's account and AppConfig get the same user and token, plus loginState "T", so
        // the screens act as signed in without a login screen.
        server.accounts.find(USER).put("token", TOKEN);
        AppConfig.userName = USER;
        AppConfig.authToken = TOKEN;
        AppConfig.loginState = "T";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ticketListPagesToTheEndAndRowOpensConversation() throws Exception {
        // Ten tickets go straight to the server before the list opens; with this user's two seed
        // tickets that makes 12, served as pages of 10, 2 and 0.
        for (int i = 1; i <= 10; i++) {
            post("new", "tit=Ticket+" + i + "&des=text&child_id=");
        }
        // Counts Volley's NetworkDispatcher threads already running, so the later check measures
        // only threads the list adds; one RequestQueue starts four dispatchers by default.
        long queues = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        // the intent the drawer's support row sends
        activity_tikets list = Robolectric.buildActivity(activity_tikets.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.Recycler_ActTiketss);
        // Waits for the first page and its load-more check to settle at 10 ticket rows.
        loaded(rows, 10);
        // Newest first: the last posted ticket, its number shown in Persian digits.
        assertEquals("Ticket ۱۰", rowText(rows, 0, R.id.TxtTitle_ItemTiketList));
        // scrolling to the end loads page 2 (2 tickets), then page 3 comes back empty
        for (int i = 0; i < 3; i++) {
            // Each round scrolls to the final adapter position, the loading row when one is shown,
            // and pumps 2.5 s of fake time to cover the load-more delay and the reply.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            pump(2500);
        }
        // ticketRows counts view type 1 only, so a loading row left at the end is not counted
        // here.
        assertEquals(12, ticketRows(rows));
        // all pages go through one request queue (4 network threads)
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() - queues <= 4);

        // past the last page, scrolling to the end again adds no loading row
        rows.scrollToPosition(0);
        pump(100);
        rows.scrollToPosition(11);
        pump(500);
        // Item count rather than ticket rows: a loading row added past the last page would make it
        // 13.
        assertEquals(12, rows.getAdapter().getItemCount());

        // the seed tickets come last, the closed one before the oldest
        assertEquals("پاسخ داده شده", rowText(rows, 11, R.id.TxtState_ItemTiketList));
        assertEquals("بسته شده", rowText(rows, 10, R.id.TxtState_ItemTiketList));
        row(rows, 10).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(activity_show_tiket.class.getName(), open.getComponent().getClassName());
        // The closed seed ticket opens with its id and stateopen "F", the same pair
        // closedTicketTakesNoAnswer builds by hand.
        assertEquals("3", open.getStringExtra("id"));
        assertEquals("F", open.getStringExtra("stateopen"));
    }

    @Test
    public void newTicketNeedsTitleAndDescription() {
        // First case, description only: just the title's marker shows, along with the toast.
        activity_send_tiket send = openSend();
        type(send, R.id.EditTxtDes_ActSendTiket, "text");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertEquals(View.VISIBLE, send.findViewById(R.id.ImgTxt1_ActSendTiket).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.ImgTxt2_ActSendTiket).getVisibility());
        assertEquals("لطفا فیلد های اجباری را تکمیل نمایید", ShadowToast.getTextOfLatestToast());

        // A fresh activity, so markers from the first case cannot carry over.
        send = openSend();
        type(send, R.id.EditTxtTitle_ActSendTiket, "title");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertEquals(View.GONE, send.findViewById(R.id.ImgTxt1_ActSendTiket).getVisibility());
        assertEquals(View.VISIBLE, send.findViewById(R.id.ImgTxt2_ActSendTiket).getVisibility());
        // After 3 s of fake time the server still holds its four seed entries, so neither
        // incomplete form was sent.
        pump(3000);
        assertEquals(4, server.tickets.tickets.size());
    }

    @Test
    public void ticketLeftBeforeItsReplyIsSentWithoutPopup() {
        activity_send_tiket send = openSend();
        type(send, R.id.EditTxtTitle_ActSendTiket, "title");
        type(send, R.id.EditTxtDes_ActSendTiket, "text");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        // Back is pressed while the request is in flight; the wait then ends when the progress
        // dialog closes on the reply.
        send.onBackPressed();
        pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the reply came (an error enables the button again), and no popup opened for it
        assertTrue(!send.findViewById(R.id.LinBtnSubmit_ActSendTiket).isEnabled());
        // No popup window was created anywhere in the app for the reply that arrived after the
        // screen was left.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void newTicketIsStoredAndListed() throws Exception {
        activity_send_tiket send = openSend();
        type(send, R.id.EditTxtTitle_ActSendTiket, "پخش زنده");
        type(send, R.id.EditTxtDes_ActSendTiket, "کانال پخش نمی شود");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        // popup() waits until the latest popup window in the app is showing.
        PopupWindow popup = popup();
        assertEquals("پیام شما ثبت شد", popupText(popup, R.id.PopupShowMsg_TxtTitle));
        // The new ticket is the last entry in the server's list; its four fields are joined into
        // one string so a failure shows them all at once.
        JSONObject stored = server.tickets.tickets.get(server.tickets.tickets.size() - 1);
        assertEquals(USER + "/پخش زنده/کانال پخش نمی شود/T", stored.getString("user_name") + "/"
                + stored.getString("tit") + "/" + stored.getString("des") + "/" + stored.getString("StateOpen"));

        // Pressing Ok starts the ticket list, which is built next from that intent.
        popup.getContentView().findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        Intent back = shadowOf(send).getNextStartedActivity();
        assertEquals(activity_tikets.class.getName(), back.getComponent().getClassName());
        activity_tikets list = Robolectric.buildActivity(activity_tikets.class, back).setup().get();
        RecyclerView rows = list.findViewById(R.id.Recycler_ActTiketss);
        // Three rows: this user's two seed tickets and the new one, newest first.
        loaded(rows, 3);
        assertEquals("پخش زنده", rowText(rows, 0, R.id.TxtTitle_ItemTiketList));
    }

    @Test
    public void conversationShowsBothSidesAndKeepsAnAnswer() throws Exception {
        activity_show_tiket show = openConversation("1", "T");
        RecyclerView rows = show.findViewById(R.id.Recycler_ActShowTikets);
        // Ticket 1 has two messages, the user's first and then the support reply, each showing
        // only its own avatar.
        loaded(rows, 2);
        assertEquals("کاربر", rowText(rows, 0, R.id.TxtUserName_ItemTiket));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.ImgAvatarUser_ItemTiket).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.ImgAvatarAdmin_ItemTiket).getVisibility());
        assertEquals("پشتیبان", rowText(rows, 1, R.id.TxtUserName_ItemTiket));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ImgAvatarAdmin_ItemTiket).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.ImgAvatarUser_ItemTiket).getVisibility());
        assertEquals(show.getResources().getColor(R.color.BackTiketUser),
                ((ColorDrawable) row(rows, 1).findViewById(R.id.LinDescription_ItemTiket).getBackground()).getColor());
        // The closed-ticket notice stays hidden for a ticket opened with "T".
        assertEquals(View.GONE, show.findViewById(R.id.TxtMsgCloseTiket_ActShowTiket).getVisibility());

        show.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).performClick();
        Intent answer = shadowOf(show).getNextStartedActivity();
        // The answer intent carries action "Answer" with the same ticket id and state, joined for
        // one assertion.
        assertEquals("Answer/1/T", answer.getStringExtra("action") + "/" + answer.getStringExtra("id") + "/"
                + answer.getStringExtra("stateopen"));
        activity_send_tiket send = Robolectric.buildActivity(activity_send_tiket.class, answer).setup().get();
        // Answering hides the title field, so the description alone is enough to submit.
        assertEquals(View.GONE, send.findViewById(R.id.LinTitle_ActSendTiket).getVisibility());
        assertEquals("پاسخ به پیام", StartTest.text(send, R.id.TxtToolBar_ActSendTiket));
        type(send, R.id.EditTxtDes_ActSendTiket, "هنوز پخش نمی شود");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        PopupWindow popup = popup();
        assertEquals("پاسخ شما ثبت شد", popupText(popup, R.id.PopupShowMsg_TxtTitle));
        popup.getContentView().findViewById(R.id.PopupShowMsg_BtnOk).performClick();

        // Ok after an answer reopens the same conversation, which reloads with the answer as a
        // third row from the user.
        Intent reopen = shadowOf(send).getNextStartedActivity();
        assertEquals(activity_show_tiket.class.getName(), reopen.getComponent().getClassName());
        show = Robolectric.buildActivity(activity_show_tiket.class, reopen).setup().get();
        RecyclerView again = show.findViewById(R.id.Recycler_ActShowTikets);
        loaded(again, 3);
        assertEquals("هنوز پخش نمی شود", rowText(again, 2, R.id.TxtDes_ItemTiket));
        assertEquals("کاربر", rowText(again, 2, R.id.TxtUserName_ItemTiket));
    }

    @Test
    public void conversationWaitsForEachPageBeforeAskingTheNext() throws Exception {
        // The gate starts with no permits, so the route handler, on a server thread, holds each
        // page request until the test releases a permit or 5 s of real time pass.
        Semaphore gate = new Semaphore(0);
        List<String> pages = new CopyOnWriteArrayList<>();
        String row = "{\"id\":\"1\",\"user_name\":\"u\",\"tit\":\"\",\"des\":\"m\",\"sal\":\"1\","
                + "\"state\":\"User\",\"child_id\":\"1\",\"StateOpen\":\"T\"}";
        server.route("tiket", "select_tiket", call -> {
            pages.add(call.param("pageno"));
            gate.tryAcquire(5, TimeUnit.SECONDS);
            // Page 1 gets ten copies of one row, a full page that makes the screen ask for more;
            // every later page is empty.
            return call.param("pageno").equals("1") ? "[" + String.join(",", Collections.nCopies(10, row)) + "]" : "[]";
        });
        activity_show_tiket show = openConversation("1", "T");
        RecyclerView rows = show.findViewById(R.id.Recycler_ActShowTikets);
        // pump(300) is six 5 ms sleeps, about 30 ms of real time, so page 1 is still held at the
        // gate.
        pump(300);
        // the dialog stays up while the first page is on its way
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Five permits, more than page 1 needs, so nothing blocks until the permits are drained.
        gate.release(5);
        pumpUntil(() -> rows.getAdapter().getItemCount() == 10);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Removes the leftover permits so page 2 is held at the gate again.
        gate.drainPermits();
        rows.scrollToPosition(9);
        pumpUntil(() -> pages.contains("2"));
        // while page 2 is on its way, scrolling asks for no further page
        rows.scrollToPosition(0);
        pump(100);
        // pump(2500) is 50 sleeps of 5 ms, about 250 ms of real time, well inside the gate's 5 s,
        // so page 2 is still pending while this second scroll reaches the end.
        rows.scrollToPosition(9);
        pump(2500);
        // Releasing lets page 2 and anything queued behind it answer; any request for page 3 would
        // then be recorded in pages.
        gate.release(10);
        pump(2000);
        assertTrue(!pages.contains("3"));
    }

    @Test
    public void closedTicketTakesNoAnswer() {
        // Ticket 3 opened as closed: no answer button, the notice shown, and the floating button
        // hidden or still animating out, which isOrWillBeHidden also accepts.
        activity_show_tiket show = openConversation("3", "F");
        RecyclerView rows = show.findViewById(R.id.Recycler_ActShowTikets);
        loaded(rows, 2);
        assertEquals(View.GONE, show.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).getVisibility());
        assertEquals(View.VISIBLE, show.findViewById(R.id.TxtMsgCloseTiket_ActShowTiket).getVisibility());
        assertTrue(((FloatingActionButton) show.findViewById(R.id.FloatSendTiket_ActShowTiket)).isOrWillBeHidden());
    }

    @Test
    public void signedOutConversationGoesToLogin() {
        // With no user name the screen starts login and finishes itself instead of loading the
        // conversation.
        AppConfig.userName = "";
        activity_show_tiket show = openConversation("1", "T");
        assertEquals(activity_login.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertTrue(show.isFinishing());
    }

    @Test
    public void learnPageShowsGivenTextWithoutRequest() {
        // The Learn referrer takes title and HTML from the extras; the news details block and the
        // picture stay hidden, and nothing is awaited since nothing is fetched.
        activity_show_news news = Robolectric.buildActivity(activity_show_news.class, new Intent()
                .putExtra("Refrens", "Learn").putExtra("title", "VPN").putExtra("des", "<b>Turn it off</b>")).setup().get();
        assertEquals("VPN", StartTest.text(news, R.id.TxtTitle_ActShowNews));
        assertTrue(pageHtml(news).contains("<b>Turn it off</b>"));
        assertEquals(View.GONE, news.findViewById(R.id.RelNewsDetials_ActShowNews).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.Img_ActShowNews).getVisibility());
    }

    @Test
    public void referrerListShowsItsMessage() {
        activity_show_news news = Robolectric.buildActivity(activity_show_news.class, new Intent()
                .putExtra("Refrens", "about")).setup().get();
        // The about page comes from the server, so the test waits for its title before checking
        // toolbar and HTML.
        pumpUntil(() -> StartTest.text(news, R.id.TxtTitle_ActShowNews).equals("درباره ما"));
        assertEquals("درباره ما", StartTest.text(news, R.id.TxtTitleToolbar_ActShowNews));
        assertTrue(pageHtml(news).contains("<b>دوبله</b>"));

        // An unknown referrer ends in the app's ErrorMsg toast.
        activity_show_news unknown = Robolectric.buildActivity(activity_show_news.class, new Intent()
                .putExtra("Refrens", "nothing")).setup().get();
        pumpUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.ErrorMsg)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newsItemLoadsByIdThroughApacheClient() throws Exception {
        // The page loads id "2" but is compared with index 1 of the server's news array, so that
        // entry must carry id 2.
        JSONObject item = server.data.getJSONArray("news").getJSONObject(1);
        activity_show_news news = Robolectric.buildActivity(activity_show_news.class, new Intent()
                .putExtra("Refrens", "news").putExtra("id", "2")).setup().get();
        // optString inside the lambda because a BooleanSupplier cannot throw JSONException; the
        // getString calls outside it can.
        pumpUntil(() -> StartTest.text(news, R.id.TxtTitle_ActShowNews).equals(item.optString("title")));
        assertEquals(item.getString("title"), StartTest.text(news, R.id.TxtTitleToolbar_ActShowNews));
        assertEquals(item.getString("source"), StartTest.text(news, R.id.TxtResource_ActShowNews));
        assertEquals("۲۰۲۴-۰۲-۲۰", StartTest.text(news, R.id.TxtTime_ActShowNews));
        assertTrue(pageHtml(news).contains(item.getString("body")));
        // the item's picture and its source's picture come from the server through Picasso
        pumpUntil(() -> loaded(news, R.id.Img_ActShowNews) && loaded(news, R.id.ImgResorce_ActShowNews));
    }

    private static boolean loaded(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Compared by simple class name, so no Picasso type is referenced; an empty view or any
        // other drawable gives false.
        return drawable != null && drawable.getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static activity_send_tiket openSend() {
        // Action "New" opens the form with its title field, unlike "Answer".
        return Robolectric.buildActivity(activity_send_tiket.class, new Intent().putExtra("action", "New")).setup().get();
    }

    private static activity_show_tiket openConversation(String id, String state) {
        return Robolectric.buildActivity(activity_show_tiket.class,
                new Intent().putExtra("id", id).putExtra("stateopen", state)).setup().get();
    }

    /** Posts one request to the server's tiket endpoint, as the signed-in account. */
    private void post(String action, String form) throws Exception {
        // panelUrl is set by startServer to the server's ticket URL, followed by apiPath and the
        // action; setDoOutput(true) makes the request a POST.
        HttpURLConnection http = (HttpURLConnection) new URL(activity_main.panelUrl + AppConfig.apiPath + action).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // Credentials come first; form is appended as given, so callers pass it already
            // URL-encoded, as "Ticket+1" is.
            out.write(("user_name=" + USER + "&token=" + URLEncoder.encode(TOKEN, "UTF-8") + "&" + form)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; anything but 200 fails the test.
        assertEquals(200, http.getResponseCode());
    }

    /** Waits for the first page and the load-more that follows it (2 s) to settle into n rows. */
    private static void loaded(RecyclerView rows, int n) {
        // Waits for any row, then 2.5 s of fake time for the load-more after the first page, then
        // for exactly n items that are all ticket rows; with n = 10 and a loading row still shown
        // there are 11 items, so it keeps waiting.
        pumpUntil(() -> rows.getAdapter().getItemCount() > 0);
        pump(2500);
        pumpUntil(() -> rows.getAdapter().getItemCount() == n && ticketRows(rows) == n);
        pump(100);
    }

    private static int ticketRows(RecyclerView rows) {
        int count = 0;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // View type 1 marks a ticket row; any other type, such as the loading row, adds
            // nothing.
            count += rows.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        return count;
    }

    /** The row shown on screen at this position. */
    private static View row(RecyclerView rows, int position) {
        // Only laid-out rows are found, so an off-screen position fails with its number instead of
        // returning null.
        View row = rows.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        return row;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String pageHtml(activity_show_news news) {
        // Reads the data of the last loadDataWithBaseURL call on the page's WebView.
        return shadowOf((WebView) news.findViewById(R.id.Wv_ActShowNews)).getLastLoadDataWithBaseURL().data;
    }

    private static PopupWindow popup() {
        // Takes the latest popup created anywhere in the application and requires it to be
        // showing, not just created.
        pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupText(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }
}
