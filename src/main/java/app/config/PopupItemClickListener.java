/*
 * Handles a tap in a dropdown list built by UiHelper.createDropdownPopup. It copies the tapped
 * item's text into targetView, dismisses the popup that belongs to the calling screen and passes
 * the item's tag to that screen's handler. screen selects CinemaFragment, SeriesFragment or
 * activity_detials_video, and type says which dropdown was used. Both must match the values the
 * caller gave when building the popup.
 */
package app.config;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.ui.CinemaFragment;
import app.media.ui.SeriesFragment;

import com.raldetia.irubibox.Activitys.activity_detials_video;

public class PopupItemClickListener implements AdapterView.OnItemClickListener {
    private Context context;
    private int type;
    private TextView targetView;

    private String screen;

    /**
     * The popup argument is not stored; dismissal goes through the static popup fields of the
     * screen classes.
     */
    public PopupItemClickListener(Context context, int type, TextView targetView, PopupWindow popup, String screen) {
        this.context = context;
        this.type = type;
        this.targetView = targetView;
        this.screen=screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        animation.setDuration(10);
        view.startAnimation(animation);
        String label = ((TextView) view).getText().toString();
        targetView.setText(label);
        String tag = ((TextView) view).getTag().toString();
        // Any other screen value only updates targetView.
        if(screen.equals("FrCinema")) {
            // Only types 2 and 6 dismiss a popup here, but every type still reaches setFilter.
            if (type == 2) {
                CinemaFragment.genrePopup.dismiss();
            } else if (type == 6) {
                CinemaFragment.sortPopup.dismiss();
            }
            CinemaFragment.setFilter(context, type, tag);
        }else if (screen.equals("FrSerie")) {
            if (this.type == 2) {
                SeriesFragment.genrePopup.dismiss();
            } else if (this.type == 6) {
                SeriesFragment.sortPopup.dismiss();
            }
            SeriesFragment.setFilter(context, this.type, tag);
        }else if (screen.equals("ActDetiles")) {
            // Only type 200 dismisses sessionPopup; the tag reaches onSessionPicked for any type.
            if (this.type == 200) {
                activity_detials_video.sessionPopup.dismiss();
            }
            activity_detials_video.onSessionPicked(context, this.type, tag);
        }
    }
}
