/*
 * Click handler for the cast screen's more button; it shows the biography text from the server
 * reply in a web message popup anchored to that button.
 */
package com.raldetia.irubibox.Activitys;

import android.view.View;

import app.config.UiHelper;

class BioClickListener implements View.OnClickListener {
    private final CastResponseListener listener;
    private final String bio;

    BioClickListener(CastResponseListener listener, String bio) {
        this.listener = listener;
        this.bio = bio;
    }

    @Override
    public void onClick(View v) {
        UiHelper.showWebMessagePopup(listener.context, listener.activity.RelBtnMore_ActGenre, bio);

    }
}
