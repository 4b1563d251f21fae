/*
 * Handles a tap on an entry in one of the filter dropdowns of activity_filters. The tapped
 * TextView's text becomes the label of the matching button, and its tag becomes the matching
 * filter value; the activity then reapplies all filters. The dropdown is identified by the
 * activity's selectedDropDownIndex, so the activity must set that index before it shows a popup.
 * Values 1 to 6 map to dub, genre, country, rating, type and sort, in both the label chain and the
 * filter chain.
 */
package app.config;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldetia.irubibox.Activitys.activity_filters;

public class FilterItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view's context is cast to activity_filters, so this listener works only for lists
        // shown inside that activity.
        activity_filters activity = (activity_filters) view.getContext();
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        // Shortens the fade-in to 10 ms, so the tap feedback is almost instant.
        animation.setDuration(10);
        view.startAnimation(animation);

        String label;

        if (activity.selectedDropDownIndex == 1) {
            activity.dubPopup.dismiss();
            label = ((TextView) view).getText().toString();
            activity.dubButton.setText(label);
        }else if (activity.selectedDropDownIndex == 2) {
            activity.genrePopup.dismiss();
            label = ((TextView) view).getText().toString();
            activity.genreButton.setText(label);
        }else if (activity.selectedDropDownIndex == 3) {
            activity.countryPopup.dismiss();
            label = ((TextView) view).getText().toString();
            activity.countryButton.setText(label);
        }else if (activity.selectedDropDownIndex == 4) {
            activity.ratingPopup.dismiss();
            label = ((TextView) view).getText().toString();
            activity.ratingButton.setText(label);
        }else if (activity.selectedDropDownIndex == 5) {
            activity.typePopup.dismiss();
            label = ((TextView) view).getText().toString();
            activity.typeButton.setText(label);
        }else if (activity.selectedDropDownIndex == 6) {
            activity.sortPopup.dismiss();
            label = ((TextView) view).getText().toString();
            activity.sortButton.setText(label);
        }
        // The tag is read for every index, so each list item must carry a non-null tag. The tag
        // holds the filter value and the text holds only the visible label.
        String tag = ((TextView) view).getTag().toString();
        if (activity.selectedDropDownIndex == 1) {
            activity.dubFilter = tag;
        }else if (activity.selectedDropDownIndex == 2) {
            activity.genreFilter = tag;
        }else if (activity.selectedDropDownIndex == 3) {
            activity.countryFilter = tag;
        }else if (activity.selectedDropDownIndex == 4) {
            // Rating choices are stored in imdbFilter.
            activity.imdbFilter =tag;
        }else if (activity.selectedDropDownIndex == 5) {
            activity.typeFilter = tag;
        }else if (activity.selectedDropDownIndex == 6) {
            activity.sortByFilter = tag;
        }
        // Runs even when the index is outside 1 to 6; in that case no label or filter changes
        // before the refresh.
        activity.applyFilters();
    }
}
