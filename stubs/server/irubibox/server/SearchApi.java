package irubibox.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's title search (video-v1 search), cast search and cast list (video-v1
 * search_cast), a cast member's titles (video-v1 show_movie_cast) and the advanced filters
 * (video-v1 filter). Every reply is computed from the data file; pages hold CatalogApi.PAGE_SIZE
 * titles or people.
 */
public final class SearchApi {
    private final StandInServer server;

    SearchApi(StandInServer server) {
        this.server = server;
        server.route("video-v1", "search", this::search);
        server.route("video-v1", "search_cast", this::searchCast);
        server.route("video-v1", "show_movie_cast", this::castTitles);
        server.route("video-v1", "filter", this::filter);
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** Whether the title's list (genres, countries, casts) holds this id. */
    private static boolean has(JSONObject title, String list, String id) {
        JSONArray ids = title.optJSONArray(list);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Page pageno (from 1) of these titles as cards. */
    private JSONArray page(StandInServer.Call call, List<JSONObject> titles) throws JSONException {
        int page = Math.max(1, call.intParam("pageno", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * CatalogApi.PAGE_SIZE; i < titles.size() && i < page * CatalogApi.PAGE_SIZE; i++) {
            out.put(server.catalog.card(titles.get(i), call.param("langueg")));
        }
        return out;
    }

    /** video-v1 search&pageno=N: titles whose name (either language) holds q; '+' counts as a space. */
    private JSONObject search(StandInServer.Call call) throws JSONException {
        String q = call.param("q").replace('+', ' ').trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject title : server.catalog.titles()) {
            if (contains(title.optString("title"), q) || contains(title.optString("title_en"), q)) {
                found.add(title);
            }
        }
        return new JSONObject().put("all", page(call, found));
    }

    /** The data file's people of this cast type ("cast" is everyone) whose name holds q. */
    private List<JSONObject> people(String q, String castType) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray casts = server.data.optJSONArray("casts");
        for (int i = 0; casts != null && i < casts.length(); i++) {
            JSONObject cast = casts.optJSONObject(i);
            if ((castType.equals("cast") || cast.optString("type").equals(castType))
                    && contains(cast.optString("name"), q.trim())) {
                out.add(cast);
            }
        }
        return out;
    }

    /** video-v1 search_cast&pageno=N: one page of people matching q (all of them for an empty q). */
    private JSONObject searchCast(StandInServer.Call call) throws JSONException {
        List<JSONObject> found = people(call.param("q"), call.param("cast_type"));
        int page = Math.max(1, call.intParam("pageno", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * CatalogApi.PAGE_SIZE; i < found.size() && i < page * CatalogApi.PAGE_SIZE; i++) {
            JSONObject cast = found.get(i);
            out.put(new JSONObject().put("id", cast.optString("id")).put("name", cast.optString("name"))
                    .put("pic_url", server.catalog.picture(cast.optString("picture"))));
        }
        return new JSONObject().put("movie_list", out);
    }

    /** video-v1 show_movie_cast&pageno=N: one page of cast_id's titles, with the person's name, picture and bio. */
    private JSONObject castTitles(StandInServer.Call call) throws JSONException {
        String id = call.param("cast_id");
        JSONObject person = new JSONObject();
        for (JSONObject cast : people("", "cast")) {
            if (cast.optString("id").equals(id)) {
                person = cast;
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject title : server.catalog.titles()) {
            if (has(title, "casts", id)) {
                found.add(title);
            }
        }
        return new JSONObject().put("movie_list", page(call, found))
                .put("name", person.optString("name"))
                .put("pic_url", server.catalog.picture(person.optString("picture")))
                .put("bio", person.optString("bio"));
    }

    /** "" and "all" leave a filter off. */
    private static boolean off(String value) {
        return value.isEmpty() || value.equals("all");
    }

    /**
     * video-v1 filter&pageno=N: titles of type (movie, serie), from year to yearto, of genre,
     * country and dub (dub, sub), rated at least imdb, sorted by sortby (NewMovie and YearNew:
     * year, ImdbLager: rating, else latest update); with the genre and country names the
     * dropdowns list.
     */
    private JSONObject filter(StandInServer.Call call) throws JSONException {
        String type = call.param("type");
        String genre = call.param("genre");
        String country = call.param("country");
        String dub = call.param("dub");
        String year = call.param("year");
        String yearTo = call.param("yearto");
        double imdb = off(call.param("imdb")) ? 0 : Double.parseDouble(call.param("imdb"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject title : server.catalog.titles()) {
            String titleYear = title.optString("year");
            if ((off(type) || title.optString("type").equals(type))
                    && (off(genre) || has(title, "genres", genre))
                    && (off(country) || has(title, "countries", country))
                    && (off(dub) || title.optString("dub").equals(dub))
                    && (year.isEmpty() || titleYear.compareTo(year) >= 0)
                    && (yearTo.isEmpty() || titleYear.compareTo(yearTo) <= 0)
                    && title.optDouble("imdb", 0) >= imdb) {
                found.add(title);
            }
        }
        String sort = call.param("sortby");
        found.sort(sort.equals("ImdbLager")
                ? Comparator.comparingDouble((JSONObject title) -> title.optDouble("imdb", 0)).reversed()
                : Comparator.comparing((JSONObject title) -> title.optString(
                        sort.equals("NewMovie") || sort.equals("YearNew") ? "year" : "updated")).reversed());
        JSONArray genres = new JSONArray();
        JSONArray countries = new JSONArray();
        JSONArray allGenres = server.data.optJSONArray("genres");
        for (int i = 0; allGenres != null && i < allGenres.length(); i++) {
            genres.put(new JSONObject().put("genre_id", allGenres.getJSONObject(i).optString("id"))
                    .put("name", allGenres.getJSONObject(i).optString("title")));
        }
        JSONArray allCountries = server.data.optJSONArray("countries");
        for (int i = 0; allCountries != null && i < allCountries.length(); i++) {
            countries.put(new JSONObject().put("country_id", allCountries.getJSONObject(i).optString("id"))
                    .put("name", allCountries.getJSONObject(i).optString("title")));
        }
        return new JSONObject().put("all", page(call, found)).put("genre", genres).put("country", countries);
    }
}
