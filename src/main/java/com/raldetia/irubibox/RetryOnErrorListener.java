package com.raldetia.irubibox;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RetryOnErrorListener implements Response.ErrorListener {
    final SplashActivity splashActivity;
    final Context context;

    RetryOnErrorListener(SplashActivity splashActivity, Context context) {
        this.splashActivity = splashActivity;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The Handler is created on the thread that delivers the error.
        Handler handler = new Handler();
        // Each error schedules one fetchSettings call 2000 ms later. The loadCount check in
        // fetchSettings limits how often this leads to another login.
        handler.postDelayed(new RetryRunnable(this), 2000);
    }
}
