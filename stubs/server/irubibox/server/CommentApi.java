package irubibox.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's comments (BASE/app/video-v1?action=select_comment | my_comments |
 * send_comment | delete-comment), the video file and the other files under data/media/ (BASE/media/NAME),
 * which the player plays and the downloads fetch.
 */
public final class CommentApi {
    static final int PAGE_SIZE = 10;
    private final StandInServer server;
    /** The comments, newest first: loaded from the data file's "comments", changed by requests. */
    final List<JSONObject> comments = new ArrayList<>();
    private int nextId = 1;

    CommentApi(StandInServer server) {
        this.server = server;
        JSONArray list = server.data.optJSONArray("comments");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject comment = list.optJSONObject(i);
            nextId = Math.max(nextId, Integer.parseInt(comment.optString("id")) + 1);
            comments.add(comment);
        }
        comments.sort((a, b) -> Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id")));
        server.route("video-v1", "select_comment", this::videoComments);
        server.route("video-v1", "my_comments", this::myComments);
        server.route("video-v1", "send_comment", this::send);
        server.route("video-v1", "delete-comment", this::delete);
        File[] media = new File(StandInServer.DATA_DIR, "media").listFiles();
        for (int i = 0; media != null && i < media.length; i++) {
            final String name = media[i].getName();
            server.routePath("/media/" + name, call -> StandInServer.file("media/" + name,
                    name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream"));
        }
    }

    /** One page of a video's comments: {"comments": [...], "counts": "n"}. */
    private Object videoComments(StandInServer.Call call) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.getString("video_id").equals(call.param("video_id"))) {
                found.add(comment);
            }
        }
        return page(found, call, false);
    }

    /** One page of the signed-in account's comments, each with its video's title. */
    private Object myComments(StandInServer.Call call) throws JSONException {
        JSONObject account = server.accounts.byToken(call.param("user_name"), call.param("token"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (account != null && comment.getString("user_name").equals(account.getString("user_name"))) {
                found.add(comment);
            }
        }
        return page(found, call, true);
    }

    private JSONObject page(List<JSONObject> found, StandInServer.Call call, boolean withTitles)
            throws JSONException {
        int from = (Math.max(1, call.intParam("pageno", 1)) - 1) * PAGE_SIZE;
        JSONArray items = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + PAGE_SIZE); i++) {
            JSONObject comment = found.get(i);
            JSONObject item = new JSONObject();
            for (String key : new String[]{"id", "name", "des", "des_admin", "sal"}) {
                item.put(key, comment.getString(key));
            }
            if (withTitles) {
                JSONObject title = title(comment.getString("video_id"));
                item.put("video_title", title == null ? "" : title.optString("title"));
            }
            items.put(item);
        }
        return new JSONObject().put("comments", items).put("counts", String.valueOf(found.size()));
    }

    /** Stores a comment of the signed-in account on an existing video; it is listed first. */
    private Object send(StandInServer.Call call) throws JSONException {
        JSONObject account = server.accounts.byToken(call.param("user_name"), call.param("token"));
        String text = call.param("comment_des").trim();
        if (account == null) {
            return answer("برای ارسال نظر وارد حساب خود شوید", "F");
        }
        if (title(call.param("video_id")) == null) {
            return answer("این ویدیو پیدا نشد", "F");
        }
        if (text.length() < 2) {
            return answer("متن نظر کوتاه است", "F");
        }
        String name = call.param("name_user").isEmpty() ? account.optString("name") : call.param("name_user");
        JSONObject comment = new JSONObject()
                .put("id", String.valueOf(nextId++))
                .put("video_id", call.param("video_id"))
                .put("user_name", account.getString("user_name"))
                .put("name", name)
                .put("des", text)
                .put("des_admin", "")
                .put("sal", new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date()));
        comments.add(0, comment);
        JSONArray reply = answer("نظر شما ثبت شد", "T");
        reply.getJSONObject(0).put("id", comment.getString("id")).put("sal", comment.getString("sal"))
                .put("name_user", name);
        return reply;
    }

    /** Removes one of the signed-in account's comments; its id comes as video_id. */
    private Object delete(StandInServer.Call call) throws JSONException {
        JSONObject account = server.accounts.byToken(call.param("user_name"), call.param("token"));
        for (JSONObject comment : comments) {
            if (account != null && comment.getString("id").equals(call.param("video_id"))
                    && comment.getString("user_name").equals(account.getString("user_name"))) {
                comments.remove(comment);
                return answer("نظر حذف شد", "T");
            }
        }
        return answer("این نظر پیدا نشد", "F");
    }

    private JSONObject title(String id) {
        JSONArray titles = server.data.optJSONArray("titles");
        for (int i = 0; titles != null && i < titles.length(); i++) {
            if (titles.optJSONObject(i).optString("id").equals(id)) {
                return titles.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray answer(String msg, String state) throws JSONException {
        return new JSONArray().put(new JSONObject().put("msg", msg).put("state", state));
    }
}
