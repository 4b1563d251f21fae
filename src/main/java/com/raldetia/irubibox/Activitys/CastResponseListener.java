/*
 * Handles each page of the cast screen's movie list returned by the server. It parses the reply's
 * `bio` text and `movie_list` array and writes into the fields of the `activity_casts` instance it
 * was given: `items`, `endReached` and the adapter's loading flag. It also removes the loading
 * placeholder row that `onLoadMore` added. Any failure in decoding or parsing the reply goes to
 * the outer catch, which clears the spinner and placeholder so another load can start.
 */
package com.raldetia.irubibox.Activitys;

import android.content.Context;
import android.view.View;

import app.config.UiHelper;
import app.models.MovieItem;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

class CastResponseListener implements Response.Listener<String> {
    /**
     * Package-private so that `BioClickListener` can reach the activity's views and context.
     */
    final activity_casts activity;
    final Context context;

    CastResponseListener(activity_casts activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        // Hidden before any parsing, so the bottom loading bar goes away even when the reply
        // fails.
        activity.RelLoadingMore_ActCast.setVisibility(View.GONE);

        try {
            // Re-decode the response body as UTF-8
            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            // The popup is shown, but parsing still goes on; new JSONObject on an empty string
            // throws, and the outer catch stops the loading state.
            if (response.equals("")) UiHelper.showDisconnectPopup(context, activity.RelClosAds);
            JSONObject reply = new JSONObject(response);

            // The array is read as text here and parsed at the `JSONArray` step.
            String movie_list = reply.getString("movie_list");

            String bio = reply.getString("bio");

            String videos_id = "";
            String title = "";
            String pic_url = "";
            String year = "";
            String imdb = "";

            JSONArray jsonArray = new JSONArray(movie_list);
            int length = jsonArray.length();

            // An empty page marks the end of the list; `loadProduct` then stops asking for more
            // pages.
            if (length == 0) {
                activity.endReached = true;

            } else {
                activity.endReached = false;
            }
            // Short biographies hide the more button: a 10-character bio hides it, a 16-character
            // one shows it.
            if (bio.length() > 15) {
                activity.RelBtnMore_ActGenre.setVisibility(View.VISIBLE);
                activity.RelBtnMore_ActGenre.setOnClickListener(new BioClickListener(this, bio));

            } else {
                activity.RelBtnMore_ActGenre.setVisibility(View.GONE);

            }

                try {
                    // `loadingIndex` is an int, so this removes by position the null placeholder
                    // that `onLoadMore` appended. A value of 0 is taken as no placeholder.
                    if (activity.loadingIndex != 0) {
                        activity.items.remove(activity.loadingIndex);
                        activity.adapter.notifyItemRemoved(activity.loadingIndex);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            if (length > 0) {

                // An entry that fails to parse is skipped.
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        videos_id = jsonObject.getString("videos_id");
                        title = jsonObject.getString("title");
                        pic_url = jsonObject.getString("thumbnail_url");
                        year = jsonObject.getString("year");
                        imdb = jsonObject.getString("imdb");

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    // Empty strings fill the fields this reply does not carry, and
                    // `activity.category` is the value `loadProduct` set before the request.
                    activity.items.add(new MovieItem(videos_id, title, "", "", pic_url
                            , "", activity.category, year, imdb));
                    activity.adapter.notifyDataSetChanged();

                }
            }
            activity.Swipe_ActGenre.setRefreshing(false);
            activity.adapter.setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
            activity.Swipe_ActGenre.setRefreshing(false);
            // Removes the first null placeholder by value, since the index may no longer be valid
            // after a partial failure.
            activity.items.remove(null);
            activity.adapter.notifyDataSetChanged();
            activity.adapter.setLoading(false);
        }

    }
}
