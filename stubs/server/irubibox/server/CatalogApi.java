package irubibox.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's home screen (video-v1 vitrin), the movies and series tabs' list
 * (video-v1 movie_list), each account's favourites (favs show; VideoApi's new/del change them)
 * and the poster images (/img/NAME.png from the data folder).
 */
public final class CatalogApi {
    /** Titles per movie_list page: small, so the data file's few titles fill more than one page. */
    public static final int PAGE_SIZE = 4;
    /** How many cards each home row and the casts row show. */
    static final int ROW_SIZE = 10;

    private final StandInServer server;
    private final Map<String, Set<String>> favorites = new HashMap<>();

    CatalogApi(StandInServer server) {
        this.server = server;
        server.route("video-v1", "vitrin", this::home);
        server.route("video-v1", "movie_list", this::list);
        server.route("favs", "show", this::showFavorites);
        File[] images = new File(StandInServer.DATA_DIR, "img").listFiles();
        for (int i = 0; images != null && i < images.length; i++) {
            String name = "img/" + images[i].getName();
            server.routePath("/" + name, call -> StandInServer.file(name, "image/png"));
        }
    }

    /** The ids of the titles this account keeps as favourites, newest last; callers may change it. */
    public synchronized Set<String> favorites(String userName) {
        return favorites.computeIfAbsent(userName, key -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** The data file's titles. */
    List<JSONObject> titles() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = server.data.optJSONArray("titles");
        for (int i = 0; all != null && i < all.length(); i++) {
            out.add(all.optJSONObject(i));
        }
        return out;
    }

    /** A picture path of the data file as the absolute address the app loads. */
    String picture(String path) {
        return path.isEmpty() ? "" : server.base() + "/" + path;
    }

    /** One title as the app's lists read it; langueg "EN" asks for the English title. */
    JSONObject card(JSONObject title, String langueg) throws JSONException {
        return new JSONObject()
                .put("videos_id", title.optString("id"))
                .put("title", langueg.equals("EN") ? title.optString("title_en") : title.optString("title"))
                .put("thumbnail_url", picture(title.optString("poster")))
                .put("year", title.optString("year"))
                .put("imdb", title.optString("imdb"));
    }

    /** The data file's genres or countries as [{KIND_id, name}]. */
    private JSONArray names(String list, String idKey) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = server.data.optJSONArray(list);
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            out.put(new JSONObject().put(idKey, item.optString("id")).put("name", item.optString("title")));
        }
        return out;
    }

    /** The first ROW_SIZE titles of this type in this order, as cards. */
    private JSONArray row(String type, Comparator<JSONObject> order, String langueg) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject title : titles()) {
            if (title.optString("type").equals(type)) {
                list.add(title);
            }
        }
        list.sort(order);
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size() && i < ROW_SIZE; i++) {
            out.put(card(list.get(i), langueg));
        }
        return out;
    }

    private static Comparator<JSONObject> newestFirst(String key) {
        return Comparator.comparing((JSONObject title) -> title.optString(key)).reversed();
    }

    /** video-v1 vitrin: the home screen's rows, grids, ad and social links. */
    private JSONObject home(StandInServer.Call call) throws JSONException {
        String langueg = call.param("langueg");
        JSONObject home = server.data.getJSONObject("home");
        JSONObject ad = home.getJSONObject("ad");
        String year = "";
        for (JSONObject title : titles()) {
            if (title.optString("year").compareTo(year) > 0) {
                year = title.optString("year");
            }
        }
        JSONArray casts = new JSONArray();
        JSONArray allCasts = server.data.optJSONArray("casts");
        for (int i = 0; allCasts != null && i < allCasts.length() && i < ROW_SIZE; i++) {
            JSONObject cast = allCasts.getJSONObject(i);
            casts.put(new JSONObject().put("id", cast.optString("id")).put("name", cast.optString("name"))
                    .put("pic_url", picture(cast.optString("picture"))));
        }
        return new JSONObject()
                .put("country", names("countries", "country_id"))
                .put("genre", names("genres", "genre_id"))
                .put("ads", new JSONArray().put(new JSONObject().put("state", ad.optString("state"))
                        .put("pic_url", picture(ad.optString("picture")))
                        .put("link_url", ad.optString("link"))
                        .put("text", ad.optString("text"))))
                .put("casts", casts)
                .put("sosial_ids", new JSONArray().put(new JSONObject().put("tlg_id", home.optString("telegram"))
                        .put("insta_id", home.optString("insta"))
                        .put("share_link", home.optString("share"))))
                .put("NewMovie", row("movie", newestFirst("year"), langueg))
                .put("NewSerie", row("serie", newestFirst("year"), langueg))
                .put("updated_serie", row("serie", newestFirst("updated"), langueg))
                .put("NewMovieAndSerieYear", year);
    }

    /**
     * video-v1 movie_list&pageno=N: one page of movies (is_movie "1") or series ("0"), of one genre
     * or "all", sorted by "all" (latest update), "ImdbLager" (rating) or "YearNew" (year).
     */
    private JSONObject list(StandInServer.Call call) throws JSONException {
        String type = call.param("is_movie").equals("0") ? "serie" : "movie";
        String genre = call.param("genre");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject title : titles()) {
            JSONArray genres = title.optJSONArray("genres");
            boolean inGenre = genre.isEmpty() || genre.equals("all");
            for (int i = 0; !inGenre && genres != null && i < genres.length(); i++) {
                inGenre = genres.optString(i).equals(genre);
            }
            if (title.optString("type").equals(type) && inGenre) {
                list.add(title);
            }
        }
        String sort = call.param("sortby");
        list.sort(sort.equals("ImdbLager")
                ? Comparator.comparingDouble((JSONObject title) -> title.optDouble("imdb", 0)).reversed()
                : newestFirst(sort.equals("YearNew") ? "year" : "updated"));
        int page = Math.max(1, call.intParam("pageno", 1));
        JSONArray all = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
            all.put(card(list.get(i), call.param("langueg")));
        }
        return new JSONObject().put("all", all)
                .put("country", names("countries", "country_id"))
                .put("genre", names("genres", "genre_id"));
    }

    /** favs show: the signed-in account's favourites, newest first; [] for a bad token. */
    private JSONArray showFavorites(StandInServer.Call call) throws JSONException {
        JSONArray out = new JSONArray();
        String userName = call.param("user_name");
        if (server.accounts.byToken(userName, call.param("token")) == null) {
            return out;
        }
        List<String> ids;
        Set<String> kept = favorites(userName);
        synchronized (kept) {
            ids = new ArrayList<>(kept);
        }
        Collections.reverse(ids);
        for (String id : ids) {
            for (JSONObject title : titles()) {
                if (title.optString("id").equals(id)) {
                    out.put(card(title, call.param("langueg"))
                            .put("is_movie", title.optString("type").equals("movie") ? "1" : "0"));
                }
            }
        }
        return out;
    }
}
