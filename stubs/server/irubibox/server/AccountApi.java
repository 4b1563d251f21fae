package irubibox.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's accounts: sign-in, sign-up, activation, password reset and plans.
 * Activation and reset codes would go by SMS on the real server; here they are sent nowhere and
 * kept for tests to read (lastCode). The payment page is a billing stand-in: it never marks an
 * account paid, so every account stays unpaid ("stete_account" "F") unless a test marks it paid.
 */
public final class AccountApi {
    private final StandInServer server;
    /** The accounts, loaded from the data file's "accounts" and changed by requests. */
    final List<JSONObject> accounts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** Activation codes of accounts not yet active, and password-reset codes, by user name. */
    private final Map<String, String> activationCodes = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    /** User names whose reset code was confirmed (step 2), so step 3 may set a new password. */
    private final Set<String> resetConfirmed = new HashSet<>();
    private String lastCode = "";

    AccountApi(StandInServer server) {
        this.server = server;
        JSONArray list = server.data.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            accounts.add(list.optJSONObject(i));
        }
        server.route("users", "login", this::login);
        server.route("users", "new", this::signUp);
        server.route("users", "enable", this::enable);
        server.route("users", "resend_encode", this::resendCode);
        server.route("users", "change_pass", this::changePass);
        server.route("users", "ReGetUserInfo", this::userInfo);
        server.route("msgs", "accountprice", this::prices);
        server.routePath("/request.php", this::paymentPage);
    }

    /** The account with this user name, or null. */
    public JSONObject find(String userName) {
        for (JSONObject account : accounts) {
            if (account.optString("user_name").equals(userName)) {
                return account;
            }
        }
        return null;
    }

    /** The signed-in account that this user name and token name, or null. */
    public JSONObject byToken(String userName, String token) {
        JSONObject account = find(userName);
        if (account == null || token.isEmpty() || !token.equals(account.optString("token"))) {
            return null;
        }
        return account;
    }

    /** The last activation or reset code the server "sent" (for tests: nothing is sent anywhere). */
    public String lastCode() {
        return lastCode;
    }

    /** Test code only: records a paid subscription, which no request of the app can do. */
    public void markPaid(String userName, String until) throws Exception {
        find(userName).put("stete_account", "T").put("tosal", until);
    }

    /** users/login: the splash sends user_name + token, the login screen user_name + pass. */
    private Object login(StandInServer.Call call) throws Exception {
        String userName = call.param("user_name");
        if (!call.form.containsKey("pass")) {
            JSONObject account = byToken(userName, call.param("token"));
            if (account == null || !account.optBoolean("active")) {
                return reply(startFields().put("login", "F").put("msg", ""));
            }
            return reply(signedIn(account, ""));
        }
        JSONObject account = find(userName);
        if (account == null || !account.optString("pass").equals(call.param("pass"))) {
            return reply(startFields().put("login", "F").put("msg", "شماره موبایل یا رمز ورود اشتباه است"));
        }
        if (!account.optBoolean("active")) {
            return reply(startFields().put("login", "E").put("user_name", userName)
                    .put("msg", "حساب کاربری شما هنوز فعال نشده است. برای دریافت کد فعال سازی دکمه فعال سازی را بزنید"));
        }
        account.put("token", newToken());
        return reply(signedIn(account, ""));
    }

    /** users/new: a new account, not active until its activation code comes back through enable. */
    private Object signUp(StandInServer.Call call) throws Exception {
        String userName = call.param("user_name");
        String name = call.param("name");
        String pass = call.param("pass");
        JSONObject out = new JSONObject().put("user_name", userName).put("token", "");
        if (userName.length() != 11 || name.isEmpty() || pass.isEmpty()) {
            return reply(out.put("login", "F").put("msg", "لطفا تمام بخش را وارد نمایید"));
        }
        JSONObject account = find(userName);
        if (account != null && account.optBoolean("active")) {
            return reply(out.put("login", "F").put("msg", "این شماره موبایل قبلا ثبت نام شده است"));
        }
        if (account == null) {
            account = new JSONObject().put("user_name", userName).put("active", false).put("token", "")
                    .put("stete_account", "F").put("tosal", "")
                    .put("uptime", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
            accounts.add(account);
        }
        account.put("name", name).put("pass", pass);
        activationCodes.put(userName, newCode(activationCodes.get(userName)));
        return reply(out.put("login", "E").put("msg", "کد فعال سازی به شماره " + userName + " ارسال گردید"));
    }

    /** users/enable: the right activation code activates the account and signs it in. */
    private Object enable(StandInServer.Call call) throws Exception {
        String userName = call.param("user_name");
        String code = activationCodes.get(userName);
        JSONObject account = find(userName);
        if (account == null || code == null || !code.equals(call.param("encode").trim())) {
            return reply(new JSONObject().put("login", "F").put("msg", "کد فعال سازی اشتباه است"));
        }
        activationCodes.remove(userName);
        account.put("active", true).put("token", newToken());
        return reply(signedIn(account, "حساب کاربری شما با موفقیت فعال شد"));
    }

    /** users/resend_encode: a new activation code for an account not yet active. */
    private Object resendCode(StandInServer.Call call) throws Exception {
        String userName = call.param("user_name");
        JSONObject account = find(userName);
        if (account == null || account.optBoolean("active")) {
            return reply(new JSONObject().put("state", "F").put("msg", "حساب کاربری برای فعال سازی یافت نشد"));
        }
        activationCodes.put(userName, newCode(activationCodes.get(userName)));
        return reply(new JSONObject().put("state", "T").put("msg", "کد فعال سازی جدید به شماره " + userName + " ارسال گردید"));
    }

    /** users/change_pass: step 1 sends a code, step 2 checks it, step 3 sets the new password. Plain "T" or a message. */
    private Object changePass(StandInServer.Call call) throws Exception {
        String userName = call.param("user_name");
        JSONObject account = find(userName);
        String step = call.param("step");
        String answer;
        if (account == null) {
            answer = "این شماره موبایل ثبت نشده است";
        } else if (step.equals("1")) {
            resetCodes.put(userName, newCode(resetCodes.get(userName)));
            resetConfirmed.remove(userName);
            answer = "T";
        } else if (step.equals("2")) {
            boolean right = call.param("code_forget").trim().equals(resetCodes.get(userName));
            if (right) {
                resetConfirmed.add(userName);
            }
            answer = right ? "T" : "کد تایید اشتباه است";
        } else if (step.equals("3") && resetConfirmed.contains(userName)) {
            if (call.param("new_pass").length() < 6) {
                answer = "رمز ورود جدید باید حداقل 6 رقم باشد";
            } else {
                account.put("pass", call.param("new_pass"));
                resetConfirmed.remove(userName);
                resetCodes.remove(userName);
                answer = "T";
            }
        } else {
            answer = "ابتدا کد تایید را وارد نمایید";
        }
        // This screen shows the body as it comes, so the charset is declared here.
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** users/ReGetUserInfo: the signed-in account's subscription date and state. */
    private Object userInfo(StandInServer.Call call) throws Exception {
        JSONObject account = byToken(call.param("user_name"), call.param("token"));
        if (account == null) {
            return reply(new JSONObject().put("check", "F"));
        }
        return reply(new JSONObject().put("check", "T").put("tosal", account.optString("tosal"))
                .put("stete_account", account.optString("stete_account")));
    }

    /** msgs/accountprice: the four plan prices, their description and the payment site. */
    private Object prices(StandInServer.Call call) throws Exception {
        JSONObject plans = server.data.getJSONObject("plans");
        JSONObject out = new JSONObject();
        for (String key : new String[]{"price1", "price3", "price6", "price12", "des"}) {
            out.put(key, plans.getString(key));
        }
        return reply(out.put("url", server.base() + "/"));
    }

    /** request.php?id=USER&post=PLAN: the billing stand-in. It takes no payment and marks nothing paid. */
    private Object paymentPage(StandInServer.Call call) {
        String[] plans = {"1 month", "3 months", "6 months", "12 months"};
        int plan = call.intParam("post", 0);
        String what = find(call.param("id")) == null ? "Unknown account."
                : plan >= 1 && plan <= 4 ? "Plan: " + plans[plan - 1] + "." : "Unknown plan.";
        String page = "<html><body><h3>Payment is not available</h3><p>" + what
                + " This server takes no payments; the account stays without a subscription.</p></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The fields the splash reads from every login reply. */
    private JSONObject startFields() throws Exception {
        JSONObject out = new JSONObject();
        JSONObject app = server.data.optJSONObject("app");
        for (java.util.Iterator<String> keys = app.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, app.getString(key));
        }
        return out.put("auth", UUID.randomUUID().toString());
    }

    /** A "T" reply: the start fields and the account's own. */
    private JSONObject signedIn(JSONObject account, String msg) throws Exception {
        return startFields().put("login", "T").put("msg", msg)
                .put("user_name", account.optString("user_name"))
                .put("name", account.optString("name"))
                .put("token", account.optString("token"))
                .put("tosal", account.optString("tosal"))
                .put("stete_account", account.optString("stete_account"))
                .put("sal", account.optString("sal"))
                .put("state_user", account.optBoolean("active") ? "T" : "F")
                .put("uptime", account.optString("uptime"))
                .put("langueg_title_movies", account.optString("langueg_title_movies"));
    }

    private static JSONArray reply(JSONObject first) {
        return new JSONArray().put(first);
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A five-digit code other than the one it replaces, kept as the last one sent. */
    private String newCode(String previous) {
        do {
            lastCode = String.valueOf(10000 + random.nextInt(90000));
        } while (lastCode.equals(previous));
        return lastCode;
    }
}
