package com.raldetia.irubibox;

import android.content.Context;
import android.os.Handler;

import y0.p_2;
import y0.u_2;

class RetryOnErrorListener implements p_2.a_2 {
    final SplashActivity splashActivity;
    final Context context;

    RetryOnErrorListener(SplashActivity splashActivity, Context context) {
        this.splashActivity = splashActivity;
        this.context = context;
    }

    @Override
    public void a(u_2 error) {
        // The Handler is created on the thread that delivers the error.
        Handler handler = new Handler();
        // Each error schedules one fetchSettings call 2000 ms later. The loadCount check in
        // fetchSettings limits how often this leads to another login.
        handler.postDelayed(new RetryRunnable(this), 2000);
    }
}
