/*
 * Binds a fixed list of MovieItem rows into a RecyclerView, one inflated item_film_home row per
 * item, and opens activity_detials_video for the tapped row. onCreateViewHolder inflates a row and
 * FilmViewHolder looks up its views once. onBindViewHolder then fills the text, attaches the click
 * handler and starts a Picasso poster load for each position. Unlike the other adapters here, it
 * has no paging and no loading rows.
 */
package app.adapters;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import imagesize.ImageSize;
import com.raldetia.irubibox.Activitys.activity_detials_video;
import com.raldetia.irubibox.R;
import app.models.MovieItem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FilmAdapter extends RecyclerView.Adapter<FilmAdapter.FilmViewHolder> {
    /**
     * Caller's list, not copied, and read at every bind and count. Changes to it must be followed
     * by a notify call on this adapter.
     */
    List<MovieItem> items;
    /**
     * Used both for Picasso and to start the detail activity. startActivity from a non-Activity
     * context needs FLAG_ACTIVITY_NEW_TASK, which is not set here, so an Activity is expected.
     */
    Context context;

    public FilmAdapter(List<MovieItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public FilmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.item_film_home, parent, false);
        return new FilmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilmViewHolder holder, int position) {

        final MovieItem item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.imdb.setText(item.getImdb());
        holder.year.setText(item.getYear());

        // The listener is replaced on every bind, so a recycled holder always opens the item now
        // bound to it. That is why item is captured as final.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras sent are videoid, title, poster and what, which holds the item type.
                Intent intent = new Intent(context, activity_detials_video.class);
                intent.putExtra("videoid", item.getId());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("poster", item.getPoster());
                intent.putExtra("what", item.getType());
                context.startActivity(intent);
            }
        });

        RequestCreator imageRequest;
        // An empty poster string skips the network and loads the local placeholder. Otherwise the
        // URL goes through the ImageSize transform, with the placeholder shown while loading and
        // on error.
        if (item.getPoster().length() == 0) {
            imageRequest = Picasso.with(context).load(R.drawable.placeholder);
        } else {
            ImageSize size = new ImageSize(0, 0);
            imageRequest = Picasso.with(context)
                    .load(item.getPoster())
                    .transform(size)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder);
        }
        // A new into() on the same ImageView lets Picasso drop any load still pending for the
        // view's previous item.
        imageRequest.into(holder.image);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the row's views, found once per inflation so that binds skip findViewById.
     */
    public class FilmViewHolder extends RecyclerView.ViewHolder {

        public TextView title, year, imdb;
        public ImageView image;
        public RelativeLayout container;

        public FilmViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.TxtTitle_ItemFilmHome);
            imdb = (TextView) itemView.findViewById(R.id.TxtImdb_ItemFilmHome);
            year = (TextView) itemView.findViewById(R.id.TxtYear_ItemFilmHome);
            image = (ImageView) itemView.findViewById(R.id.Img_ItemFilmHome);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemFilmHome);

            // A marquee scrolls only while its view is selected, hence setSelected(true).
            // Single-line lets the text overflow sideways, and -1 repeats the scroll without end.
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setSingleLine(true);
            title.setMarqueeRepeatLimit(-1);
            title.setSelected(true);

        }
    }
}
