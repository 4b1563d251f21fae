package com.raldetia.irubibox;

class RetryRunnable implements Runnable {
    final RetryOnErrorListener listener;

    RetryRunnable(RetryOnErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // This refetches the server base through the splash activity held by the listener, using
        // that listener's context.
        listener.splashActivity.fetchSettings(listener.context);
    }
}
