package irubibox.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The stand-in server's support tickets, the information message lists and news items.
 * Tickets (BASE/app/tiket?action=all | select_tiket | new | answer) are kept per account: a ticket
 * has an empty child_id, each message of its conversation has child_id = the ticket's id and
 * state "User" or "Admin" (who wrote it). A closed ticket (StateOpen "F") takes no answers.
 * Information pages: BASE/app/msgs?action=REFERRER lists the data file's "info" messages of that
 * referrer ({tit, msg, img}); BASE/app/msgs?action=news&id=N gives the news item N as XML.
 */
public final class TicketApi {
    static final int PAGE_SIZE = 10;
    private final StandInServer server;
    /** Tickets and their messages, in id order: loaded from the data file's "tickets", changed by requests. */
    public final List<JSONObject> tickets = new ArrayList<>();
    private int nextId = 1;

    TicketApi(StandInServer server) {
        this.server = server;
        JSONArray list = server.data.optJSONArray("tickets");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject ticket = list.optJSONObject(i);
            nextId = Math.max(nextId, Integer.parseInt(ticket.optString("id")) + 1);
            tickets.add(ticket);
        }
        server.route("tiket", "all", this::all);
        server.route("tiket", "select_tiket", this::conversation);
        server.route("tiket", "new", this::create);
        server.route("tiket", "answer", this::answer);
        Set<String> referrers = new LinkedHashSet<>();
        JSONArray info = server.data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            referrers.add(info.optJSONObject(i).optString("referrer"));
        }
        referrers.add("news");
        for (String referrer : referrers) {
            server.route("msgs", referrer, this::messages);
        }
    }

    /** One page of the account's tickets, newest first (the app sends no token here). */
    private synchronized Object all(StandInServer.Call call) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject ticket : tickets) {
            if (ticket.getString("child_id").isEmpty()
                    && ticket.getString("user_name").equals(call.param("user_name"))) {
                found.add(0, ticket);
            }
        }
        return page(found, call);
    }

    /** One page of a ticket's conversation, oldest first: the ticket itself, then its messages. */
    private synchronized Object conversation(StandInServer.Call call) throws JSONException {
        JSONObject ticket = ownTicket(call);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : tickets) {
            if (ticket != null && (message == ticket || message.getString("child_id").equals(ticket.getString("id")))) {
                found.add(message);
            }
        }
        return page(found, call);
    }

    /** Stores a new open ticket of the signed-in account. */
    private synchronized Object create(StandInServer.Call call) throws JSONException {
        JSONObject account = server.accounts.byToken(call.param("user_name"), call.param("token"));
        if (account == null) {
            return text("برای ارسال پیام وارد حساب خود شوید");
        }
        if (call.param("tit").trim().isEmpty() || call.param("des").trim().isEmpty()) {
            return text("عنوان و متن پیام را وارد کنید");
        }
        tickets.add(message(account, call.param("tit"), call.param("des"), ""));
        return text("پیام شما ثبت شد");
    }

    /** Stores the account's answer under one of its open tickets, which then waits for support. */
    private synchronized Object answer(StandInServer.Call call) throws JSONException {
        JSONObject account = server.accounts.byToken(call.param("user_name"), call.param("token"));
        JSONObject ticket = null;
        for (JSONObject t : tickets) {
            if (account != null && t.getString("id").equals(call.param("child_id")) && t.getString("child_id").isEmpty()
                    && t.getString("user_name").equals(account.getString("user_name"))) {
                ticket = t;
            }
        }
        if (ticket == null) {
            return text("این پیام پیدا نشد");
        }
        if (ticket.getString("StateOpen").equals("F")) {
            return text("این پیام بسته شده است");
        }
        if (call.param("des").trim().isEmpty()) {
            return text("متن پیام را وارد کنید");
        }
        ticket.put("StateOpen", "T")
                .put("StateAnswer", "F");
        tickets.add(message(account, "", call.param("des"), ticket.getString("id")));
        return text("پاسخ شما ثبت شد");
    }

    /** The "info" messages of the referrer in the action word, or the news item with the id given. */
    private Object messages(StandInServer.Call call) throws JSONException {
        String referrer = call.param("action");
        if (referrer.equals("news") && !call.param("id").isEmpty()) {
            return newsItem(call.param("id"));
        }
        JSONArray out = new JSONArray();
        JSONArray info = server.data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.getJSONObject(i);
            if (item.getString("referrer").equals(referrer)) {
                out.put(new JSONObject().put("tit", item.getString("tit")).put("msg", item.getString("msg"))
                        .put("img", picture(item.optString("img"))));
            }
        }
        return out;
    }

    /** The news item as XML: <news><item>id, title, body, PublishTime, thumb_url1, resource, resTitle, StreamUrl</item></news>. */
    private Object newsItem(String id) throws JSONException {
        JSONArray news = server.data.optJSONArray("news");
        for (int i = 0; news != null && i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (item.getString("id").equals(id)) {
                String xml = "<news><item>" + tag("id", item.getString("id")) + tag("title", item.getString("title"))
                        + "<body><![CDATA[" + item.getString("body").replace("]]>", "]]]]><![CDATA[>") + "]]></body>"
                        + tag("PublishTime", item.optString("time")) + tag("thumb_url1", picture(item.optString("picture")))
                        + tag("resource", picture(item.optString("source_picture"))) + tag("resTitle", item.optString("source"))
                        + tag("StreamUrl", "") + "</item></news>";
                return new StandInServer.Reply(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    /** The account's ticket whose id the request names (select_tiket sends user_name, token and id). */
    private JSONObject ownTicket(StandInServer.Call call) throws JSONException {
        JSONObject account = server.accounts.byToken(call.param("user_name"), call.param("token"));
        for (JSONObject ticket : tickets) {
            if (account != null && ticket.getString("id").equals(call.param("id")) && ticket.getString("child_id").isEmpty()
                    && ticket.getString("user_name").equals(account.getString("user_name"))) {
                return ticket;
            }
        }
        return null;
    }

    private JSONObject message(JSONObject account, String title, String text, String childId) throws JSONException {
        return new JSONObject()
                .put("id", String.valueOf(nextId++))
                .put("user_name", account.getString("user_name"))
                .put("tit", title)
                .put("des", text)
                .put("sal", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ROOT).format(new Date()))
                .put("state", "User")
                .put("child_id", childId)
                .put("StateOpen", "T")
                .put("StateAnswer", "F");
    }

    private static JSONArray page(List<JSONObject> found, StandInServer.Call call) throws JSONException {
        int from = (Math.max(1, call.intParam("pageno", 1)) - 1) * PAGE_SIZE;
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + PAGE_SIZE); i++) {
            items.put(new JSONObject(found.get(i).toString()));
        }
        return items;
    }

    /** The app shows the reply text as it is (no re-decoding), so its charset is named. */
    private static StandInServer.Reply text(String message) {
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private String picture(String path) {
        return path.isEmpty() ? "" : server.base() + "/" + path;
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }
}
