/*
 * Feeds a Volley JSON array of news items to activity_show_news. Each element's "tit", "msg" and
 * "img" strings go to a NewsUiUpdater that is posted to the activity's UI thread, and that updater
 * reads this listener's fields to reach the views and resources.
 */
package com.raldetia.irubibox.Activitys;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

class NewsListListener implements Response.Listener<JSONArray> {
    final activity_show_news newsActivity;
    final Context context;

    NewsListListener(activity_show_news newsActivity, Context context) {
        this.newsActivity = newsActivity;
        this.context = context;
    }

    @Override
    public void onResponse(JSONArray response) {
        try {
            JSONObject jsonobject;
            int len = response.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    jsonobject = response.getJSONObject(i);
                    // A missing key makes getString throw here, which skips only this element
                    // while the loop continues.
                    try {
                        final String title = jsonobject.getString("tit");
                        final String body = jsonobject.getString("msg");
                        final String imageUrl = jsonobject.getString("img");
                        // Every element writes to the same views, so the last element that has all
                        // three keys is the one left on screen.
                        newsActivity.runOnUiThread(new NewsUiUpdater(NewsListListener.this, title, body, imageUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
