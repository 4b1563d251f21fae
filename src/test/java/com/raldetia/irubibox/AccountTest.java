/*
 * Drives the account activities under Robolectric against a local StandInServer. Each test types
 * into fields, clicks buttons and waits with TestUtil.idleUntil for the toast, popup, dialog or
 * finish that each step leads to. Results are read from the screens, from the server's account
 * records, and from the static AppConfig fields and AccountStore that the app writes to. setUp
 * clears AppConfig and starts a server, and tearDown stops it, so each test starts with AppConfig
 * signed out; every wait lasts at most 10 seconds.
 */
package com.raldetia.irubibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.raldetia.irubibox.Activitys.activity_account_list;
import com.raldetia.irubibox.Activitys.activity_encode;
import com.raldetia.irubibox.Activitys.activity_forgetpass;
import com.raldetia.irubibox.Activitys.activity_login;
import com.raldetia.irubibox.Activitys.activity_signup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.config.AccountStore;
import app.config.AppConfig;
import irubibox.server.StandInServer;

/**
 * The account screens against the server stand-in: login, sign-up, activation, password reset
 * and the subscription plans, opened with the intents the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The tests rely on USER signing in with its known password and on INACTIVE being refused
     * until it is activated; WRONG_LOGIN is the popup text for a failed sign-in.
     */
    static final String USER = "09120000001";
    static final String INACTIVE = "09120000002";
    static final String WRONG_LOGIN = "شماره موبایل یا رمز ورود اشتباه است";
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AppConfig fields are static and outlive each test, so they are blanked first; the plans
        // test, for one, sets them directly.
        AppConfig.userName = "";
        AppConfig.authToken = "";
        AppConfig.fullName = "";
        AppConfig.loginState = "";
        AppConfig.accountState = "";
        AppConfig.subscriptionDate = "";
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginChecksTheFieldsAndSignsInWithTheRightPassword() throws Exception {
        activity_login login = open(activity_login.class, new Intent().putExtra("refrens", "home"));
        // The back control's first child carries the arrow label, and the user image must have a
        // drawable.
        assertEquals("←", ((TextView) ((android.view.ViewGroup) login.findViewById(R.id.RelBackActLogin)).getChildAt(0)).getText().toString());
        assertNotNull(((android.widget.ImageView) login.findViewById(R.id.imguser_ActLogin)).getDrawable());
        // A seven-digit number is refused with a toast before the password is looked at, and a
        // full number with no password gets a second toast.
        type(login, R.id.EditTxtUser_ActLogin, "0912000");
        assertEquals("شماره موبایل خود را صحیح وارد نمایید", clickForToast(login, R.id.BtnLogin_ActLogin));
        type(login, R.id.EditTxtUser_ActLogin, USER);
        assertEquals("لطفا تمام بخش را وارد نمایید", clickForToast(login, R.id.BtnLogin_ActLogin));

        type(login, R.id.EditTxtPass_ActLogin, "secret2");
        // A wrong password comes back as a popup, which leaves loginState empty and the screen
        // open.
        assertEquals(WRONG_LOGIN, clickForPopup(login, R.id.BtnLogin_ActLogin));
        assertEquals("", AppConfig.loginState);
        assertFalse(login.isFinishing());

        type(login, R.id.EditTxtPass_ActLogin, "secret1");
        click(login, R.id.BtnLogin_ActLogin);
        TestUtil.idleUntil(login::isFinishing, 10_000);
        // AccountStore keeps the token the server issued on sign-in beside the number, and joining
        // them with / lets one assert compare both.
        String token = server.accounts.find(USER).getString("token");
        assertFalse(token.isEmpty());
        assertEquals(USER + "/" + token, String.join("/", AccountStore.loadAccount(context)));
        assertEquals("T", AppConfig.loginState);
        assertEquals("Sara Ahmadi", AppConfig.fullName);
        // A fresh sign-in leaves the account marked unpaid.
        assertEquals("F", AppConfig.accountState);
    }

    @Test
    public void signUpCreatesAnInactiveAccountAndOpensActivation() throws Exception {
        activity_signup signup = open(activity_signup.class, new Intent().putExtra("refrens", "home"));
        type(signup, R.id.EditTxtName_ActSignup, "Ali Rezaei");
        type(signup, R.id.EditTxtUser_ActSignup, "0912111");
        type(signup, R.id.EditTxtPass_ActSignup, "pw1234");
        // The short number is caught on the phone before any confirmation dialog appears.
        assertEquals("شماره موبایل خود را صحیح وارد نمایید", clickForToast(signup, R.id.BtnLogin_ActSignup));

        // a number already registered is refused, and the form can be corrected and sent again
        type(signup, R.id.EditTxtUser_ActSignup, USER);
        click(signup, R.id.BtnLogin_ActSignup);
        // The popup seen before the click is kept, so the wait below ends only when a new one
        // shows.
        PopupWindow before = latestPopup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idleUntil(() -> latestPopup() != before, 10_000);
        assertEquals("این شماره موبایل قبلا ثبت نام شده است",
                ((TextView) latestPopup().getContentView().findViewById(R.id.PopupShowMsg_TxtTitle)).getText().toString());
        // The refused send re-enables the button so the form can be sent again.
        assertTrue(signup.findViewById(R.id.BtnLogin_ActSignup).isEnabled());

        type(signup, R.id.EditTxtUser_ActSignup, "09121112233");
        click(signup, R.id.BtnLogin_ActSignup);
        // The confirmation dialog shows the number, and the account does not exist until the
        // dialog is accepted.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("09121112233"));
        assertNull(server.accounts.find("09121112233"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idleUntil(signup::isFinishing, 10_000);

        JSONObject account = server.accounts.find("09121112233");
        assertFalse(account.getBoolean("active"));
        assertEquals("Ali Rezaei", account.getString("name"));
        // A new account is inactive, so sign-up hands over to activation with the number in
        // AppConfig.userName while loginState stays empty.
        assertEquals(activity_encode.class.getName(), started(signup).getComponent().getClassName());
        assertEquals("09121112233", AppConfig.userName);
        assertEquals("", AppConfig.loginState);

        // an unreadable reply leaves the button ready to send the form again
        server.route("users", "new", call -> "<html>");
        activity_signup again = open(activity_signup.class, new Intent().putExtra("refrens", "home"));
        type(again, R.id.EditTxtName_ActSignup, "Ali Rezaei");
        type(again, R.id.EditTxtUser_ActSignup, "09121112244");
        type(again, R.id.EditTxtPass_ActSignup, "pw1234");
        click(again, R.id.BtnLogin_ActSignup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ending with the button enabled is the whole check: the bad reply must not leave the form
        // stuck.
        TestUtil.idleUntil(() -> again.findViewById(R.id.BtnLogin_ActSignup).isEnabled(), 10_000);
    }

    @Test
    public void inactiveAccountActivatesWithTheCodeSentAfterResend() throws Exception {
        activity_login login = open(activity_login.class, new Intent().putExtra("refrens", "home"));
        type(login, R.id.EditTxtUser_ActLogin, INACTIVE);
        type(login, R.id.EditTxtPass_ActLogin, "secret2");
        // An inactive account gets a yes/no popup in place of a sign-in, and its OK button opens
        // activation.
        assertTrue(clickForPopup(login, R.id.BtnLogin_ActLogin).contains("فعال نشده"));
        assertEquals("", AppConfig.loginState);
        latestPopup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();

        // activation opened from the popup asks for a new code at once, and stays open for it
        Intent intent = started(login);
        // Setting the resend extra to T makes activation request a new code as soon as it opens,
        // and the wait below sees the message about it.
        assertEquals("T", intent.getStringExtra("resend"));
        activity_encode encode = open(activity_encode.class, intent);
        TestUtil.idleUntil(() -> text(encode, R.id.TxtMsg_FrEncode).contains("جدید"), 10_000);
        assertFalse(encode.isFinishing());
        // The code the server sent last is kept to show that it stops working after a resend.
        String firstCode = server.accounts.lastCode();

        type(encode, R.id.EditTxtUser_FrEncode, "1");
        // A wrong code shows both a popup and a toast, and by then the progress dialog is closed.
        assertEquals("کد فعال سازی اشتباه است", clickForPopup(encode, R.id.BtnLogin_FrEncode));
        assertEquals("کد فعال سازی اشتباه است", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the countdown ends in the resend link, which sends a new code
        View resend = encode.findViewById(R.id.TxtTimer2_FrEncode);
        // The resend link stays hidden while the countdown runs; idling the main looper for 121
        // seconds runs the countdown out.
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        TestUtil.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10_000);
        assertFalse(encode.isFinishing());
        // Resending issues a different code, and the first code is then refused.
        assertNotEquals(firstCode, server.accounts.lastCode());
        type(encode, R.id.EditTxtUser_FrEncode, firstCode);
        assertEquals("کد فعال سازی اشتباه است", clickForPopup(encode, R.id.BtnLogin_FrEncode));

        // The latest code activates the account, signs it in and stores its number and token.
        type(encode, R.id.EditTxtUser_FrEncode, server.accounts.lastCode());
        click(encode, R.id.BtnLogin_FrEncode);
        TestUtil.idleUntil(encode::isFinishing, 10_000);
        JSONObject account = server.accounts.find(INACTIVE);
        assertTrue(account.getBoolean("active"));
        assertEquals("T", AppConfig.loginState);
        assertEquals(INACTIVE + "/" + account.getString("token"), String.join("/", AccountStore.loadAccount(context)));
    }

    @Test
    public void passwordResetSetsANewPasswordThatReplacesTheOldOne() throws Exception {
        activity_forgetpass reset = open(activity_forgetpass.class, new Intent());
        type(reset, R.id.EditTxtUser_ActForgetPassword, "09129999999");
        // An unknown number gets a toast and leaves the button usable.
        assertEquals("این شماره موبایل ثبت نشده است", clickForToast(reset, R.id.BtnLogin_ActForgetPassword));
        assertTrue(reset.findViewById(R.id.BtnLogin_ActForgetPassword).isEnabled());

        type(reset, R.id.EditTxtUser_ActForgetPassword, USER);
        click(reset, R.id.BtnLogin_ActForgetPassword);
        // Each step reveals the next section: the code field after the number, and the password
        // field after a right code.
        TestUtil.idleUntil(() -> visible(reset, R.id.LinCode_ActForgetPassword), 10_000);
        type(reset, R.id.EditTxtCode_ActForgetPassword, "1");
        assertEquals("کد تایید اشتباه است", clickForToast(reset, R.id.BtnLogin_ActForgetPassword));
        type(reset, R.id.EditTxtCode_ActForgetPassword, server.accounts.lastCode());
        click(reset, R.id.BtnLogin_ActForgetPassword);
        TestUtil.idleUntil(() -> visible(reset, R.id.LinPass_ActForgetPassword), 10_000);
        // the code countdown ending on the password step brings back no resend button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(131));
        assertFalse(visible(reset, R.id.BtnNoGetSms_ActForgetPassword));

        type(reset, R.id.EditTxtPass_ActForgetPassword, "12345");
        // Five characters are refused, since the new password needs at least six.
        assertEquals("رمز ورود جدید باید حداقل 6 رقم باشد", clickForToast(reset, R.id.BtnLogin_ActForgetPassword));
        type(reset, R.id.EditTxtPass_ActForgetPassword, "newpass1");
        click(reset, R.id.BtnLogin_ActForgetPassword);
        TestUtil.idleUntil(reset::isFinishing, 10_000);

        // back on login, the old password no longer works and the new one does
        activity_login login = open(activity_login.class, started(reset));
        type(login, R.id.EditTxtUser_ActLogin, USER);
        type(login, R.id.EditTxtPass_ActLogin, "secret1");
        // The old password now fails and the new one signs in, which shows the reset reached the
        // server.
        assertEquals(WRONG_LOGIN, clickForPopup(login, R.id.BtnLogin_ActLogin));
        type(login, R.id.EditTxtPass_ActLogin, "newpass1");
        click(login, R.id.BtnLogin_ActLogin);
        TestUtil.idleUntil(login::isFinishing, 10_000);
        assertEquals("T", AppConfig.loginState);
    }

    @Test
    public void plansShowPricesAndOnlyATestCanMakeTheAccountPaid() throws Exception {
        activity_account_list plans = open(activity_account_list.class, new Intent());
        // Txt2 filling in means the plan prices have arrived.
        TestUtil.idleUntil(() -> !text(plans, R.id.Txt2_ActAccountList).isEmpty(), 10_000);
        // Prices show with Persian digits and thousands separators; Txt3 is not checked.
        assertEquals("خرید اشتراک یک ماه (۵۰,۰۰۰) تومان", text(plans, R.id.Txt1_ActAccountList));
        assertEquals("خرید اشتراک سه ماه (۱۳۵,۰۰۰) تومان", text(plans, R.id.Txt2_ActAccountList));
        assertEquals("خرید اشتراک یک سال (۴۵۰,۰۰۰) تومان", text(plans, R.id.Txt4_ActAccountList));
        // The description comes straight from the server's plans object.
        assertEquals(server.data.getJSONObject("plans").getString("des"), text(plans, R.id.TxtDes_ActAccountList));

        // signed out, a plan only asks to log in
        assertEquals("جهت خرید اشتراک ابتدا باید وارد شوید", clickForToast(plans, R.id.Rel1_ActAccountList));
        // No activity is started while signed out.
        assertNull(shadowOf(plans).getNextStartedActivity());

        // signed in, it opens the payment page for that plan in the browser
        server.accounts.find(USER).put("token", "tok-plans");
        AppConfig.userName = USER;
        AppConfig.authToken = "tok-plans";
        AppConfig.loginState = "T";
        click(plans, R.id.Rel3_ActAccountList);
        Intent browser = started(plans);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Plan 3 maps to post=3 on the server's request.php, with the number as id.
        String page = server.base() + "/request.php?id=" + USER + "&post=3";
        assertEquals(page, browser.getDataString());

        // the billing stand-in takes no payment: back asks the server and the account stays unpaid
        try (InputStream in = new URL(page).openStream()) {
            // The page is read over HTTP here because the browser intent opens nothing in the
            // test.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Payment is not available"));
        }
        // Back makes the screen ask the server for the account state, which stays unpaid and
        // carries the server's subscription date.
        plans.onBackPressed();
        TestUtil.idleUntil(() -> AppConfig.accountState.equals("F"), 10_000);
        assertEquals("1404/12/29", AppConfig.subscriptionDate);

        // Once the server marks the account paid, back on a new plans screen turns accountState to
        // T and brings the new date.
        server.accounts.markPaid(USER, "1405/06/31");
        open(activity_account_list.class, new Intent()).onBackPressed();
        TestUtil.idleUntil(() -> AppConfig.accountState.equals("T"), 10_000);
        assertEquals("1405/06/31", AppConfig.subscriptionDate);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible, so its
        // views can be used at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent started(Activity activity) {
        // Takes the next started intent from the shadow and fails the test if there is none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks, then waits for the next toast and returns its text. */
    private static String clickForToast(Activity activity, int id) {
        // Counting toasts first keeps an older toast from ending the wait.
        int before = ShadowToast.shownToastCount();
        click(activity, id);
        TestUtil.idleUntil(() -> ShadowToast.shownToastCount() > before, 10_000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks, then waits for the next popup (message or yes/no) and returns its message. */
    private static String clickForPopup(Activity activity, int id) {
        PopupWindow before = latestPopup();
        click(activity, id);
        TestUtil.idleUntil(() -> latestPopup() != before, 10_000);
        View content = latestPopup().getContentView();
        TextView message = content.findViewById(R.id.PopupShowMsg_TxtTitle);
        // Message popups hold PopupShowMsg_TxtTitle, while yes/no popups hold PopupBuyAcc_TxtMsg,
        // so whichever one exists is read.
        return (message != null ? message : (TextView) content.findViewById(R.id.PopupBuyAcc_TxtMsg)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        // Returns the latest popup of the whole application, whichever activity showed it.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
