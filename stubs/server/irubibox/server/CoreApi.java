package irubibox.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's no-connection screen (its base address and help list), the update check
 * and the account's movie-title language.
 */
public final class CoreApi {
    private final StandInServer server;
    /** The newest app version the server offers; tests may change it. */
    public int version;

    CoreApi(StandInServer server) {
        this.server = server;
        version = server.data.optInt("app_version", 1);
        // BASE/app/v-no-connection?: the base the no-connection screen joins "v-no-connection.php" to
        server.route("v-no-connection", "", call -> server.base() + "/");
        server.routePath("/v-no-connection.php", call -> helpList());
        server.route("msgs", "appupdate", call -> new JSONArray().put(new JSONObject()
                .put("version", String.valueOf(version))
                .put("msg", "<p>Version " + version + " is available.</p>")));
        server.route("users", "SetLanguegTitleMovies", this::setTitleLanguage);
    }

    private JSONObject helpList() throws JSONException {
        JSONArray all = new JSONArray();
        JSONArray help = server.data.optJSONArray("help");
        for (int i = 0; help != null && i < help.length(); i++) {
            JSONObject item = help.getJSONObject(i);
            all.put(new JSONObject()
                    .put("videos_id", item.optString("id"))
                    .put("title", item.optString("title"))
                    .put("description", item.optString("description"))
                    .put("thumbnail_url", server.base() + "/" + item.optString("picture"))
                    .put("year", item.optString("year")));
        }
        return new JSONObject().put("all", all);
    }

    /** Keeps "EN" or "" (Persian titles) as the account's langueg_title_movies, which login returns. */
    private JSONArray setTitleLanguage(StandInServer.Call call) throws JSONException {
        JSONObject account = server.accounts.byToken(call.param("user_name"), call.param("token"));
        JSONObject reply = new JSONObject();
        if (account == null) {
            reply.put("msg", "Please sign in first.").put("state", "F");
        } else {
            account.put("langueg_title_movies", call.param("langueg").equals("EN") ? "EN" : "");
            reply.put("msg", "").put("state", "T");
        }
        return new JSONArray().put(reply);
    }
}
