/* Stand-in for ExoPlayer 2's PlayerControlView (not served here): a plain controller scrim that
 * tells its visibility listener each time it is shown or hidden. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private VisibilityListener visibilityListener;

    public PlayerControlView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(96, 0, 0, 0));
        setVisibility(View.GONE);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setShown(View.VISIBLE);
    }

    public void hide() {
        setShown(View.GONE);
    }

    private void setShown(int visibility) {
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visibility);
            }
        }
    }
}
