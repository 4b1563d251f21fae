/*
 * Builds the home showcase screen. It inflates the layout and wires every tile and tab to an
 * activity launch, a bottom-tab switch or a grid reload, then sends one POST whose JSON reply
 * fills the ad banner, the section titles, three film rows, the cast row and the genre and country
 * grids. onCreateView must finish creating the lists and adapters before loadHome runs, because
 * the response listener appends to them. The reply's year and its raw genre and country JSON are
 * kept in fields, so the year-based tiles and the genre and country tabs reuse that data without
 * another request, and they do nothing before the reply arrives. Social values from the reply go
 * into static AppConfig fields, which the share tile reads back later.
 */
package app.media.ui;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CastHomeAdapter;
import app.adapters.FilmAdapter;
import app.adapters.GenreAdapter;
import app.config.AppConfig;
import app.config.UiHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.raldetia.irubibox.Activitys.activity_casts_list;
import com.raldetia.irubibox.Activitys.activity_filters;
import com.raldetia.irubibox.Activitys.activity_search_film;
import com.raldetia.irubibox.R;
import com.raldetia.irubibox.activity_main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.models.CastItem;
import app.models.FilterItem;
import app.models.MovieItem;

/**
 * Has no constructor arguments. All state is the view references, lists and adapters created in
 * onCreateView, plus the strings taken from the server reply in loadHome.
 */
public class VitrinFragment extends Fragment
{
    /**
     * Tile and tab layouts. Each gets a click listener that starts an activity, switches the
     * bottom tab or reloads a grid, and a focus listener that restyles it through one of the two
     * helpers at the end of the class.
     */
    private RelativeLayout newMovieLayout, newSerieLayout, dubMovieLayout, dubSerieLayout, updatedSerieLayout, moreCastLayout, subMovieLayout, subSerieLayout;
    private RelativeLayout shareLayout, genreAllLayout, genreMovieLayout, genreSerieLayout, countryAllLayout, countryMovieLayout, countrySerieLayout;
    private RelativeLayout allMoviesLayout, allSeriesLayout;

    /**
     * One adapter per row. Each list below is passed to its adapter at creation, then appended to
     * by the response listener, with the adapter notified afterwards.
     */
    private FilmAdapter newSerieAdapter, newMovieAdapter;
    private GenreAdapter genreAdapter,countryAdapter;
    /**
     * Kept as fields, unlike the cast recycler, because loadGenres and loadCountries clear their
     * views and set their height long after onCreateView has returned.
     */
    RecyclerView genreRecycler,countryRecycler;

    private RecyclerView newMovieRecycler, newSerieRecycler;
    private List<MovieItem> newSerieList, newMovieList;
    private List<FilterItem> genreList,countryList;

    private CastHomeAdapter castAdapter;
    private List<CastItem> castList;

    private ImageView adImage;
    private TextView adText;
    private RelativeLayout adLayout;
    /**
     * year stays null until the reply sets it, and it gates the new-movie, new-serie and
     * updated-serie tiles. genresJson and countriesJson hold raw JSON arrays that every tab click
     * parses again, so switching tabs sends no request.
     */
    private String year,genresJson,countriesJson;
    private TextView newMovieTitle, newMovieTitle2, newSerieTitle, newSerieTitle2;
    private FilmAdapter updatedSerieAdapter;
    private List<MovieItem> updatedSerieList;
    private RecyclerView updatedSerieRecycler;
    /**
     * Created on the first loadHome call and reused by any later call.
     */
    private RequestQueue queue;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fr_vitrin, container, false);


        RelativeLayout toolBarMenu = v.findViewById(R.id.RelIcMenu_ToolBar_FrVitrin);
        RelativeLayout toolBarSearch = v.findViewById(R.id.RelSearch_FrVitrin);

        genreRecycler = v.findViewById(R.id.RecyclerGenre_Vitrin);
        countryRecycler = v.findViewById(R.id.RecyclerCountry_Vitrin);

        newMovieRecycler = v.findViewById(R.id.Recycler_NewMovie_Frg3);
        newSerieRecycler = v.findViewById(R.id.Recycler_NewSerie_Frg3);
        updatedSerieRecycler = v.findViewById(R.id.Recycler_UpdatedSerie_Frg3);
        RecyclerView castRecycler = v.findViewById(R.id.RecyclerCast_Frg3);

        newMovieTitle = v.findViewById(R.id.TxtTitleNewMovie_Vitrin);
        newMovieTitle2 = v.findViewById(R.id.TxtTitleNewMovie2_Vitrin);
        newSerieTitle = v.findViewById(R.id.TxtTitleNewSerie_Vitrin);
        newSerieTitle2 = v.findViewById(R.id.TxtTitleNewSerie2_Vitrin);


        allMoviesLayout=v.findViewById(R.id.RelAllMovie_Vit);
        allSeriesLayout=v.findViewById(R.id.RelAllSerie_Vit);
        newMovieLayout=v.findViewById(R.id.RelMovieNew_Vit);
        newSerieLayout=v.findViewById(R.id.RelSerieNew_Vit);
        dubMovieLayout=v.findViewById(R.id.RelMovieDub_Vit);
        dubSerieLayout=v.findViewById(R.id.RelSerieDub_Vit);
        updatedSerieLayout=v.findViewById(R.id.RelMovieUpdatedSerie_Vit);
        moreCastLayout=v.findViewById(R.id.RelMoreCast_Vit);
        subMovieLayout=v.findViewById(R.id.RelMovieZir_Vit);
        subSerieLayout=v.findViewById(R.id.RelSerieZir_Vit);
        genreAllLayout = v.findViewById(R.id.RelGenreAll_Vit);
        genreMovieLayout = v.findViewById(R.id.RelGenreMovie_Vit);
        genreSerieLayout = v.findViewById(R.id.RelGenreSerie_Vit);
        countryAllLayout = v.findViewById(R.id.RelCountryAll_Vit);
        countryMovieLayout = v.findViewById(R.id.RelCountryMovie_Vit);
        countrySerieLayout = v.findViewById(R.id.RelCountrySerie_Vit);
        shareLayout=v.findViewById(R.id.RelShare_Vit);

        adImage = v.findViewById(R.id.Img_AdsFrg3);
        adText = v.findViewById(R.id.Txt_AdsFrg3);
        adLayout = v.findViewById(R.id.RelMain_AdsFrg3);

        //////// ------------------------------- [ MESSAGE BOX ]
        final LinearLayout mainMsgBox = v.findViewById(R.id.LinMsg_Frg3);
        TextView msgBox = v.findViewById(R.id.TxtMsg_Frg3);

        // The box is shown only when the configured HTML is non-empty. A failure while rendering
        // is caught after the box is already visible, so the box stays shown.
        if(!AppConfig.messageHtml.equals(""))
        {
            mainMsgBox.setVisibility(View.VISIBLE);

            try{
                msgBox.setText(Html.fromHtml(AppConfig.messageHtml));
                // LinkMovementMethod makes the links in the rendered HTML respond to taps.
                msgBox.setMovementMethod(LinkMovementMethod.getInstance());
            }
            catch (Exception e){e.printStackTrace();}
        }
        else
            mainMsgBox.setVisibility(View.GONE);

        toolBarMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Static call on the main activity, since the fragment keeps no reference to its
                // host.
                activity_main.openDrawer();
            }
        });

        toolBarSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), activity_search_film.class));
            }
        });

        genreList = new ArrayList<>();
        // Two-column grid. The adapter also receives the recycler itself.
        genreRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        genreAdapter = new GenreAdapter(genreList, getContext(), genreRecycler);
        genreRecycler.setAdapter(genreAdapter);
        genreAdapter.notifyDataSetChanged();

        countryList = new ArrayList<>();
        countryRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        countryAdapter = new GenreAdapter(countryList, getContext(), countryRecycler);
        countryRecycler.setAdapter(countryAdapter);
        countryAdapter.notifyDataSetChanged();

// --------------------------- [ NEW MOVIE ]

        newMovieList = new ArrayList<>();
        // reverseLayout true puts item 0 at the far end of the horizontal row (the right edge in a
        // left-to-right layout), and later items extend away from it. The other film rows and the
        // cast row use the same setting.
        newMovieRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        newMovieAdapter = new FilmAdapter(newMovieList, getContext());
        newMovieRecycler.setAdapter(newMovieAdapter);

        // --------------------------- [ NEW SERIE ]
        newSerieList = new ArrayList<>();
        newSerieRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        newSerieAdapter = new FilmAdapter(newSerieList, getContext());
        newSerieRecycler.setAdapter(newSerieAdapter);

        // --------------------------- [ UPDATED SERIE ]
        updatedSerieList = new ArrayList<>();
        updatedSerieRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        updatedSerieAdapter = new FilmAdapter(updatedSerieList, getContext());
        updatedSerieRecycler.setAdapter(updatedSerieAdapter);
        // --------------------------- [ CAST ]
        castList = new ArrayList<>();
        castRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        castAdapter = new CastHomeAdapter(castList, getContext(), castRecycler);
        castRecycler.setAdapter(castAdapter);


       allMoviesLayout.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View v)
           {
               // Selects the frag2 item of the main activity's static bottom navigation instead of
               // starting a new activity. The all-series tile below does the same with frag3.
               activity_main.bottomNav.setSelectedItemId(R.id.frag2);
           }
       });
        // Moving focus with keys or directional input swaps the tile's drawable. The same pattern
        // repeats for every tile below.
        allMoviesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(allMoviesLayout,hasFocus);
            }
        });

        allSeriesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity_main.bottomNav.setSelectedItemId(R.id.frag3);
            }
        });
        allSeriesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(allSeriesLayout,hasFocus);
            }
        });

//--------------------------- [ NEW MOVIE ]
        newMovieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // year is null until loadHome's reply arrives. Turning null into an empty string
                // lets the equals check run without throwing, and the click then does nothing
                // until a year has been received.
                if(year==null)
                    year="";

                if(!year.equals(""))
                {
                    String title = getResources().getString(R.string.Txt305) + " " + year;
                    Intent startNewMovie = new Intent(getContext(), activity_filters.class);
                    // year and yearto carry the same value, so the launched filter covers exactly
                    // one year. The toolbar title is the Txt305 string, a space and that year.
                    startNewMovie.putExtra("toolbar_title", title);
                    startNewMovie.putExtra("type", "movie");
                    startNewMovie.putExtra("year", year);
                    startNewMovie.putExtra("yearto", year);
                    startNewMovie.putExtra("sort", "NewMovie");
                    startActivity(startNewMovie);
                }
            }
        });
        newMovieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(newMovieLayout,hasFocus);
            }
        });
        newSerieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(year==null)
                    year="";

                if(!year.equals("")) {
                    // Same extras as the new-movie tile except type serie and the Txt306 title.
                    // sort is still NewMovie.
                    String title = getResources().getString(R.string.Txt306) + " " + year;
                    Intent startNewSerie = new Intent(getContext(), activity_filters.class);
                    startNewSerie.putExtra("toolbar_title", title);
                    startNewSerie.putExtra("type", "serie");
                    startNewSerie.putExtra("year", year);
                    startNewSerie.putExtra("yearto", year);
                    startNewSerie.putExtra("sort", "NewMovie");
                    startActivity(startNewSerie);
                }
            }
        });
        newSerieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(newSerieLayout,hasFocus);
            }
        });
        updatedSerieLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(year==null)
                    year="";

                // Opens only after the reply has set year. The launched filter gets no year range,
                // only type serie and sort LastUpdatedSerie.
                if(!year.equals("")) {
                    String title = getContext().getResources().getString(R.string.Txt310);
                    Intent startUpdatedSerie = new Intent(getContext(), activity_filters.class);
                    startUpdatedSerie.putExtra("toolbar_title", title);
                    startUpdatedSerie.putExtra("type", "serie");
                    startUpdatedSerie.putExtra("sort", "LastUpdatedSerie");
                    startActivity(startUpdatedSerie);
                }
            }
        });
        updatedSerieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(updatedSerieLayout,hasFocus);
            }
        });
        moreCastLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getContext(), activity_casts_list.class);
                // The title is passed as a literal string here, while the other tiles take their
                // titles from string resources.
                i.putExtra("title", "لیست بازیگران و هنرپیشگان");
                i.putExtra("Cast_type", "cast");
                startActivity(i);
            }
        });
        moreCastLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(moreCastLayout,hasFocus);
            }
        });
        dubMovieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent startDubMovie = new Intent(getContext(), activity_filters.class);
                startDubMovie.putExtra("toolbar_title", getContext().getResources().getString(R.string.Txt307));
                startDubMovie.putExtra("type", "movie");
                // The dub extra tells these tiles apart from the two sub tiles below, which send
                // the same keys with value sub. No year is passed, so these four tiles work before
                // the reply arrives.
                startDubMovie.putExtra("dub", "dub");
                startDubMovie.putExtra("sort", "NewMovie");
                startActivity(startDubMovie);
            }
        });
        dubMovieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(dubMovieLayout,hasFocus);
            }
        });
        dubSerieLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent startDubSerie = new Intent(getContext(), activity_filters.class);
                startDubSerie.putExtra("toolbar_title", getContext().getResources().getString(R.string.Txt308));
                startDubSerie.putExtra("type", "serie");
                startDubSerie.putExtra("dub", "dub");
                startDubSerie.putExtra("sort", "NewMovie");
                startActivity(startDubSerie);
            }
        });
        dubSerieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(dubSerieLayout,hasFocus);
            }
        });
        subMovieLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getContext(), activity_filters.class);
                i.putExtra("toolbar_title", getContext().getResources().getString(R.string.Txt312));
                i.putExtra("type", "movie");
                i.putExtra("dub", "sub");
                i.putExtra("sort", "NewMovie");
                startActivity(i);
            }
        });
        subMovieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(subMovieLayout,hasFocus);
            }
        });
        subSerieLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i= new Intent(getContext(), activity_filters.class);
                i.putExtra("toolbar_title", getContext().getResources().getString(R.string.Txt313));
                i.putExtra("type", "serie");
                i.putExtra("dub", "sub");
                i.putExtra("sort", "NewMovie");
                startActivity(i);
            }
        });
        subSerieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(subSerieLayout,hasFocus);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String shareLink = AppConfig.shareText;
                // shareText is written by loadHome's reply. While it is null or empty the tap does
                // nothing, and any exception while starting the chooser is swallowed.
                if(shareLink!=null&&!shareLink.equals(""))
                {
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.TitleMsg24));
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppConfig.shareText);
                        // createChooser asks the user to pick a target app each time instead of
                        // reusing a default.
                        startActivity(Intent.createChooser(shareIntent, "choose one"));
                    }catch (Exception e){}
                }
            }
        });
        shareLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusBackground(shareLayout,hasFocus);
            }
        });
        genreAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each genre tab paints itself BgItemSelectVitrin2 and the other two
                // BgItemSelectVitrin. It then rebuilds the grid from the stored genresJson with
                // its own type: all, movie or serie.
                genreAllLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin2));
                genreMovieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                genreSerieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                loadGenres("all");
            }
        });
        genreAllLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tabs use the solid-colour helper, while the tiles above use the drawable helper.
                setLayoutFocusColor(genreAllLayout,hasFocus);
            }
        });
        genreMovieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genreAllLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                genreMovieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin2));
                genreSerieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                loadGenres("movie");
            }
        });
        genreMovieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusColor(genreMovieLayout,hasFocus);
            }
        });
        genreSerieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genreAllLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                genreMovieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                genreSerieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin2));
                loadGenres("serie");
            }
        });
        genreSerieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusColor(genreSerieLayout,hasFocus);
            }
        });
        // Country tabs mirror the genre tabs, with the same colour swap and a loadCountries call
        // using the matching type.
        countryAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryAllLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin2));
                countryMovieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                countrySerieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                loadCountries("all");
            }
        });
        countryAllLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusColor(countryAllLayout,hasFocus);
            }
        });
        countryMovieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryAllLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                countryMovieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin2));
                countrySerieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                loadCountries("movie");
            }
        });
        countryMovieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusColor(countryMovieLayout,hasFocus);
            }
        });
        countrySerieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryAllLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                countryMovieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
                countrySerieLayout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin2));
                loadCountries("serie");
            }
        });
        countrySerieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setLayoutFocusColor(countrySerieLayout,hasFocus);
            }
        });
        // Called last, after every list and adapter exists, because the response listener appends
        // to them.
        loadHome(getContext());

        return v;
    }
    /**
     * Rebuilds the country grid from countriesJson and tags every item with the given type. Before
     * the reply arrives countriesJson is null, so the equals call throws and the outer catch turns
     * the whole call into a no-op.
     */
    private void loadCountries(String type)
    {
      try {
        if (!countriesJson.equals("")) {
            // Emptying the list and notifying first keeps a tab switch from appending to the
            // previous tab's items.
            countryList.clear();
            countryRecycler.removeAllViews();
            countryAdapter.notifyDataSetChanged();

            JSONArray jsonArray = new JSONArray(countriesJson);
            final int jsonSize = jsonArray.length();
            for (int i = 0; i < jsonSize; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                try {
                    // An entry missing country_id or name is logged and skipped, and the remaining
                    // entries are still added.
                    final String id = jsonObject.getString("country_id");
                    final String title = jsonObject.getString("name");

                    countryList.add(new FilterItem(id, title, "", "country", "", type));
                    countryAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The height is set in raw pixels from the number of JSON entries, not from the grid's
            // row count, and skipped entries are counted too. For example, 12 entries give 480
            // pixels. Nested scrolling is then turned off for the recycler.
            countryRecycler.getLayoutParams().height = jsonSize * 40;
            countryRecycler.setNestedScrollingEnabled(false);
        }
      }catch (Exception e){}
    }

    /**
     * Genre counterpart of loadCountries. It reads genre_id and name, tags items as genre, and
     * follows the same rules for null, empty and malformed input.
     */
    private void loadGenres(String type)
    {
       try {
        if (!genresJson.equals("")) {
            genreList.clear();
            genreRecycler.removeAllViews();
            genreAdapter.notifyDataSetChanged();

            JSONArray jsonArray = new JSONArray(genresJson);
            final int jsonSize = jsonArray.length();
            for (int i = 0; i < jsonSize; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                try {
                    final String id = jsonObject.getString("genre_id");
                    final String title = jsonObject.getString("name");

                    genreList.add(new FilterItem(id, title, "", "genre", "", type));
                    genreAdapter.notifyDataSetChanged();
                    Log.d("fkdjkjk",title);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ddskjfkdd","Error: " + e.getMessage());
                }
            }
            // As with countries, every JSON entry adds 40 pixels whether or not it parsed. For
            // example, 10 entries give 400 pixels.
            genreRecycler.getLayoutParams().height = jsonSize * 40;
            genreRecycler.setNestedScrollingEnabled(false);
        }
       }catch (Exception e){}
    }

    /**
     * Posts one form request to the "vitrin" endpoint and fills every home section from the reply.
     * The fragment's RequestQueue is created on the first call. Network errors are only logged, so
     * the sections stay empty.
     */
    private void loadHome(final Context context)
    {
        try
        {
            // The URL is the main activity's static mediaUrl, then AppConfig.apiPath, then the
            // literal vitrin.
            final String url = activity_main.mediaUrl + AppConfig.apiPath + "vitrin";

            if (queue == null) queue = Volley.newRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                // the body arrives decoded as Latin-1; re-decode it as UTF-8
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                // Each getString throws if its key is missing. The outer catch
                                // then abandons every step after the failing key, although fields
                                // already assigned keep their new values.
                                final JSONObject json = new JSONObject(response);
                                countriesJson=(json.getString("country"));
                                genresJson=(json.getString("genre"));
                                String ads = json.getString("ads");
                                String casts = json.getString("casts");
                                String socialIds = json.getString("sosial_ids");
                                String newMovie = json.getString("NewMovie");
                                String newSerie = json.getString("NewSerie");
                                String updatedSerie = json.getString("updated_serie");
                                 // This assigns the field, so the year-gated tiles start working
                                 // from this point on.
                                 year= json.getString("NewMovieAndSerieYear");

                                JSONArray adsArray = new JSONArray(ads);
                                // Only the first ad is used. An empty ads array throws here, so
                                // the titles, rows, grids and social values below are not
                                // processed.
                                JSONObject firstAd = adsArray.getJSONObject(0);
                                final String adState = firstAd.getString("state");
                                final String img = firstAd.getString("pic_url");
                                final String link = firstAd.getString("link_url");
                                String text = firstAd.getString("text");

                                // The banner shows only when state is T. The image and the text
                                // each hide themselves when empty, so a T ad with both empty shows
                                // an empty banner.
                                if(adState.equals("T"))
                                {
                                    if(img.equals(""))
                                        adImage.setVisibility(View.GONE);
                                    else
                                        Picasso.with(context).load(img).placeholder(R.drawable.placeholder).into(adImage);

                                    if(text.equals(""))
                                        adText.setVisibility(View.GONE);
                                    else
                                        adText.setText(text);

                                    // Click and focus listeners are attached only for a non-empty
                                    // link, so a banner without a link has no click action.
                                    if(!link.equals(""))
                                    {
                                        adLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UiHelper.openUrlInBrowser(context,link);
                                            }
                                        });

                                        adLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View v, boolean hasFocus)
                                            {
                                                // The banner turns white while focused and BgAct
                                                // otherwise.
                                                if(hasFocus)
                                                    adLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                                else
                                                    adLayout.setBackgroundColor(getResources().getColor(R.color.BgAct));
                                            }
                                        });
                                    }

                                    adLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                    adLayout.setVisibility(View.GONE);
                                // Both title views of a section get the same text: the resource
                                // prefix, a space and year. The tiles build the same string for
                                // their toolbar titles.
                                if(year!=null)
                                {
                                    String movieTitlePrefix= context.getResources().getString(R.string.Txt305);
                                    String serieTitlePrefix= context.getResources().getString(R.string.Txt306);
                                    String txtMovie=movieTitlePrefix+" "+year;
                                    String txtSerie=serieTitlePrefix+" "+year;
                                    newMovieTitle.setText(txtMovie);
                                    newMovieTitle2.setText(txtMovie);

                                    newSerieTitle.setText(txtSerie);
                                    newSerieTitle2.setText(txtSerie);

                                }

                                //====================================== NEW MOVIE ======================================
                                final int newMovieCount = new JSONArray(newMovie).length();
                                if (newMovieCount > 0) {
                                    for (int i = 0; i < newMovieCount; i++) {
                                        try {
                                            JSONObject jo = new JSONArray(newMovie).getJSONObject(i);

                                            final String Id = jo.getString("videos_id");
                                            final String title = jo.getString("title");
                                            final String src = jo.getString("thumbnail_url");
                                            // This local year shadows the field, so an item's year
                                            // never overwrites the section year that the tiles and
                                            // titles use.
                                            final String year = jo.getString("year");
                                            final String imdb = jo.getString("imdb");

                                            newMovieList.add(new MovieItem(Id, title, "", "", src, "", "movie", year, imdb));

                                            newMovieAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                //====================================== NEW SERIE ======================================
                                int newSerieCount = new JSONArray(newSerie).length();
                                if (newSerieCount > 0) {
                                    for (int i = 0; i < newSerieCount; i++) {
                                        try {
                                            JSONObject jo = new JSONArray(newSerie).getJSONObject(i);

                                            final String Id = jo.getString("videos_id");
                                            final String title = jo.getString("title");
                                            final String src = jo.getString("thumbnail_url");
                                            final String year = jo.getString("year");
                                            final String imdb = jo.getString("imdb");

                                            newSerieList.add(new MovieItem(Id, title, "", "", src, "", "serie", year, imdb));

                                            newSerieAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                //====================================== UPDATED SERIE
                                int updatedSerieCount = new JSONArray(updatedSerie).length();
                                if (updatedSerieCount > 0) {
                                    for (int i = 0; i < updatedSerieCount; i++) {
                                        try {
                                            JSONObject jo = new JSONArray(updatedSerie).getJSONObject(i);

                                            final String Id = jo.getString("videos_id");
                                            final String title = jo.getString("title");
                                            final String src = jo.getString("thumbnail_url");
                                            final String year = jo.getString("year");
                                            final String imdb = jo.getString("imdb");

                                            updatedSerieList.add(new MovieItem(Id, title, "", "", src, "", "serie", year, imdb));

                                            updatedSerieAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                //====================================== NEW CAST ======================================
                                int castCount = new JSONArray(casts).length();

                                // Unlike the film rows, the cast adapter is notified once after
                                // the loop. Every item gets the fixed type cast.
                                if (castCount > 0) {
                                    // An entry that fails to parse is skipped, so it adds no item.
                                    String Id = "";
                                    String title = "";
                                    String src = "";

                                    for (int i = 0; i < castCount; i++) {
                                        try {
                                            JSONObject jo = new JSONArray(casts).getJSONObject(i);

                                            Id = jo.getString("id");
                                            title = jo.getString("name");
                                            src = jo.getString("pic_url");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }

                                        castList.add(new CastItem(Id, title, src, "cast"));
                                    }

                                    castAdapter.notifyDataSetChanged();
                                }

                                //========================= [ GENRES & COUNTRIES ] =================================================
                                        try {
                                            // Both grids start out filled with the all type, and
                                            // the tab backgrounds are not changed here. Each call
                                            // has its own catch, so a failure in one grid does not
                                            // stop the other grid or the social values.
                                            if (genresJson == null)
                                                genresJson = "";
                                            loadGenres("all");
                                        } catch (Exception e) {
                                        }

                                        try {
                                            if (countriesJson == null)
                                                countriesJson = "";
                                            loadCountries("all");
                                        } catch (Exception e) {
                                        }

                                        //====================================== SOCIAL IDS ======================================
                                        JSONObject socialJson = new JSONArray(socialIds).getJSONObject(0);
                                        AppConfig.telegramUrl = socialJson.getString("tlg_id");
                                        AppConfig.instaUrl = socialJson.getString("insta_id");
                                        AppConfig.shareText = socialJson.getString("share_link");

                                        Log.d("fdsljkfkldsj", "insta : " + AppConfig.instaUrl);

                                        activity_main.setupSocialButtons(context);
                                    }
                            catch (Exception e){e.printStackTrace();}

                        }
                    }
                    ,new Response.ErrorListener()
            {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Failures, including timeouts, are only logged, so the sections keep
                            // whatever they already hold.
                            Log.d("kfdjfkls",""+error);
                        }
                    })
            {   // POST form parameters of the request
                @Override
                protected Map<String, String> getParams()
                {
                    // Volley calls this when it builds the POST body and form-encodes the map. The
                    // values are read from the static AppConfig fields at that moment, not when
                    // the request object was created.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppConfig.userName);
                    params.put("token", AppConfig.authToken);
                    params.put("body", AppConfig.body);
                    params.put("langueg", AppConfig.languageTitle);
                    return params;
                }
            };

            queue.add(stringRequest);
            // 35000 ms initial timeout, combined with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(35000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Focus styling for the tiles: the selected rounded drawable while focused, the normal one
     * otherwise.
     */
    private void setLayoutFocusBackground(RelativeLayout layout, boolean hasFocus)
    {
        if(hasFocus)
            layout.setBackground(getResources().getDrawable(R.drawable.radius_btn_genre_selected));
        else
            layout.setBackground(getResources().getDrawable(R.drawable.radius_btn_vitrin));
    }
    /**
     * Focus colouring for the genre and country tabs. Losing focus always sets BgItemSelectVitrin,
     * the colour the click handlers give unselected tabs, so a selected tab no longer shows
     * BgItemSelectVitrin2 once focus leaves it.
     */
    private void setLayoutFocusColor(RelativeLayout layout,boolean hasFocus)
    {
        if(hasFocus)
            layout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrinFocused));
        else
            layout.setBackgroundColor(getResources().getColor(R.color.BgItemSelectVitrin));
    }
}
