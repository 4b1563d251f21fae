package irubibox.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's video details (BASE/app/video-v1?action=detials) and favourites
 * new/del (BASE/app/favs?action=new|del), which change the account's set that CatalogApi keeps.
 * Each link points at its own file in the data folder (BASE/media/NAME, served by CommentApi).
 */
public final class VideoApi {
    private final StandInServer server;

    VideoApi(StandInServer server) {
        this.server = server;
        server.route("video-v1", "detials", this::details);
        server.route("favs", "new", call -> favorite(call, true));
        server.route("favs", "del", call -> favorite(call, false));
    }

    private JSONObject title(String id) {
        for (JSONObject title : server.catalog.titles()) {
            if (title.optString("id").equals(id)) {
                return title;
            }
        }
        return null;
    }

    /** The favourite ids of the account these user_name and token sign in, or null when they don't. */
    private java.util.Set<String> favorites(StandInServer.Call call) {
        String userName = call.param("user_name");
        return server.accounts.byToken(userName, call.param("token")) == null
                ? null : server.catalog.favorites(userName);
    }

    /** {"detiles": [the title with its links, seasons, related titles and this account's favourite state]}. */
    private Object details(StandInServer.Call call) throws JSONException {
        JSONObject title = title(call.param("id"));
        if (title == null) {
            return null;
        }
        boolean movie = title.optString("type").equals("movie");
        // Movies: [{name, link, subtitle, video_size}]; series: [{session_title, links: [...]}].
        JSONArray downloads = new JSONArray();
        List<JSONObject> allLinks = new ArrayList<>();
        if (movie) {
            downloads = links(title.optJSONArray("links"), allLinks);
        } else {
            JSONArray seasons = title.optJSONArray("seasons");
            for (int i = 0; seasons != null && i < seasons.length(); i++) {
                JSONObject season = seasons.getJSONObject(i);
                downloads.put(new JSONObject().put("session_title", season.optString("title"))
                        .put("links", links(season.optJSONArray("links"), allLinks)));
            }
        }
        // The app reads one state per option for the whole title: free ("TF") only when every link
        // of the title is free, else each option needs a signed-in account with a subscription.
        boolean free = !allLinks.isEmpty();
        for (JSONObject link : allLinks) {
            free &= link.optString("free").equals("TF");
        }
        String state = free ? "TF" : "TT";
        java.util.Set<String> favorites = favorites(call);
        String trailer = title.optString("trailer");
        JSONObject app = server.data.getJSONObject("app");
        JSONObject out = new JSONObject()
                .put("id", title.optString("id"))
                .put("title", title.optString("title"))
                .put("titleEn", title.optString("title_en"))
                .put("year", title.optString("year"))
                .put("description", title.optString("description"))
                .put("thumbnail_url", server.catalog.picture(title.optString("poster")))
                .put("imdb_rating", title.optString("imdb"))
                .put("trailer_url", trailer.isEmpty() ? "" : server.base() + "/" + trailer)
                .put("genre", names("genres", title.optJSONArray("genres")))
                .put("country", names("countries", title.optJSONArray("countries")))
                .put("fav", favorites != null && favorites.contains(title.optString("id")) ? "T" : "F")
                .put("related_movie", related(title, call.param("langueg")).toString())
                .put("is_movie", movie ? "1" : "0")
                .put("StateDownload", app.optString("StateDownload"))
                .put("StatePlay", app.optString("StatePlay"))
                .put("is_duble", title.optString("dub").equals("dub") ? "1" : "0")
                .put("state_serie", "")
                .put("subtitles", "")
                .put("download_link", downloads.toString());
        for (String key : new String[]{"StPlay", "StPlayVlc", "StPlayMx", "StDownloader", "StDownloaderAdm",
                "StDownloaderOther"}) {
            out.put(key, state);
        }
        // Values the app keeps but no screen shows.
        for (String key : new String[]{"search_mp", "size_mp", "sub_mp", "dl_mp", "movie_time", "tikets_mp",
                "UsePlayOnline"}) {
            out.put(key, "");
        }
        return new JSONObject().put("detiles", new JSONArray().put(out));
    }

    /** The data file's links as the app reads them, each pointing at the file it names. */
    private JSONArray links(JSONArray list, List<JSONObject> all) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject link = list.getJSONObject(i);
            all.add(link);
            out.put(new JSONObject().put("name", link.optString("title"))
                    .put("link", server.base() + "/" + link.optString("file"))
                    .put("subtitle", "")
                    .put("video_size", link.optString("size")));
        }
        return out;
    }

    /** The titles of the ids in this data-file list (genres or countries), joined with commas. */
    private String names(String list, JSONArray ids) throws JSONException {
        List<String> out = new ArrayList<>();
        JSONArray all = server.data.optJSONArray(list);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (int j = 0; all != null && j < all.length(); j++) {
                if (all.getJSONObject(j).optString("id").equals(ids.optString(i))) {
                    out.add(all.getJSONObject(j).optString("title"));
                }
            }
        }
        return String.join(", ", out);
    }

    /** Other titles of the same type that share a genre with this one, as cards. */
    private JSONArray related(JSONObject title, String langueg) throws JSONException {
        JSONArray out = new JSONArray();
        List<String> genres = new ArrayList<>();
        for (int i = 0; i < title.optJSONArray("genres").length(); i++) {
            genres.add(title.optJSONArray("genres").optString(i));
        }
        for (JSONObject other : server.catalog.titles()) {
            if (out.length() >= CatalogApi.ROW_SIZE || other == title
                    || !other.optString("type").equals(title.optString("type"))) {
                continue;
            }
            JSONArray otherGenres = other.optJSONArray("genres");
            for (int i = 0; otherGenres != null && i < otherGenres.length(); i++) {
                if (genres.contains(otherGenres.optString(i))) {
                    out.put(server.catalog.card(other, langueg));
                    break;
                }
            }
        }
        return out;
    }

    /** favs new/del: adds or removes the title from the signed-in account's favourites. */
    private Object favorite(StandInServer.Call call, boolean add) throws JSONException {
        java.util.Set<String> favorites = favorites(call);
        String id = call.param("id");
        String msg;
        String state;
        if (favorites == null) {
            msg = "ابتدا وارد حساب کاربری خود شوید";
            state = "F";
        } else if (title(id) == null) {
            msg = "این ویدیو پیدا نشد";
            state = "F";
        } else if (add) {
            favorites.add(id);
            msg = "به نشان ها اضافه شد";
            state = "T";
        } else {
            favorites.remove(id);
            msg = "از نشان ها حذف شد";
            state = "Del";
        }
        return new JSONArray().put(new JSONObject().put("msg", msg).put("state", state));
    }
}
