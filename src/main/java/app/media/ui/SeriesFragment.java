package app.media.ui;

import android.content.Context;

/**
 * The series tab: CinemaFragment's paged grid, refresh and genre and sort dropdowns (screen
 * "FrSerie"), asking the same list for series (is_movie "0").
 */
public class SeriesFragment extends CinemaFragment {

    public SeriesFragment() {
        isMovie = "0";
        what = "serie";
        screen = "FrSerie";
    }

    public static void setFilter(Context context, int filter, String value)
    {
        tabs.get("FrSerie").applyFilter(context, filter, value);
    }
}
