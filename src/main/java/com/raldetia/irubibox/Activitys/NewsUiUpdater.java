/*
 * Shows one news item from the JSON list in activity_show_news on the UI thread. The title goes to
 * both title views, the body goes to the WebView as an HTML page, and the image goes into the
 * image view.
 */
package com.raldetia.irubibox.Activitys;

import com.squareup.picasso.Picasso;

import com.raldetia.irubibox.R;

import app.config.PersianDigits;
import app.config.UiHelper;

class NewsUiUpdater implements Runnable {
    final NewsListListener listener;
    final String title;
    final String body;
    final String imageUrl;

    NewsUiUpdater(NewsListListener listener, String title, String body, String imageUrl) {
        this.listener = listener;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        listener.newsActivity.toolbarTitleText.setText(PersianDigits.toPersianDigits(title));
        listener.newsActivity.titleText.setText(PersianDigits.toPersianDigits(title));

        // The asset base URL lets the HTML page refer to bundled assets by relative path.
        listener.newsActivity.webView.loadDataWithBaseURL("file:///android_asset/", UiHelper.toHtmlPage(body), "text/html; charset=UTF-8", null, "about:blank");

        // A URL of ten characters or fewer, such as "", gets the placeholder drawable instead of a
        // Picasso load.
        if (imageUrl.length() > 10) {

            Picasso.with(listener.context).load(imageUrl).into(listener.newsActivity.imageView);


        } else {
            listener.newsActivity.imageView.setImageDrawable(listener.context.getResources().getDrawable(R.drawable.placeholder));
        }
    }
}
