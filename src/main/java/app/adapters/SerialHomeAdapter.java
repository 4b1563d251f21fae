/*
 * Paged adapter for MovieItem entries. Non-null items become rows with a scrolling title, IMDb
 * text, year and poster, and null items become the shared loading row. A scroll listener on the
 * given RecyclerView calls the load-more listener once the last visible position is within
 * AppConfig.PRELOAD_THRESHOLD of the item count. It then stays quiet until setLoading(false) is
 * called. A row click opens activity_detials_video with the item's id, title, description and
 * poster, plus a "movie" or "seryal" tag derived from its type.
 */
package app.adapters;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.raldetia.irubibox.Activitys.activity_detials_video;
import com.raldetia.irubibox.R;

import java.util.List;

import app.models.MovieItem;

public class SerialHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raised once a load-more fires and cleared only through setLoading, so the check fires once
     * per approach to the end.
     */
    boolean loading;
    private LoadMoreListener listener;
    /**
     * Copied from AppConfig when the adapter is constructed. Changing that value later does not
     * affect an existing adapter.
     */
    private int threshold;
    Context context;
    List<MovieItem> items;

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SerialViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView imageView;
        public TextView imdbView;
        public TextView titleView;
        public TextView yearView;

        public SerialViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.TxtTitle_ItemSeryalHome);
            this.imdbView = itemView.findViewById(R.id.TxtImdb_ItemSeryalHome);
            this.yearView = itemView.findViewById(R.id.TxtYear_ItemSeryalHome);
            this.imageView = itemView.findViewById(R.id.Img_ItemSeryalHome);
            this.container = itemView.findViewById(R.id.RelMain_ItemSeryalHome);

            // A marquee only scrolls on a single-line view that is selected, so these calls work
            // together. A repeat limit of -1 makes it repeat indefinitely.
            this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.titleView.setSingleLine(true);
            this.titleView.setMarqueeRepeatLimit(-1);
            this.titleView.setSelected(true);
        }
    }

    public SerialHomeAdapter(List<MovieItem> items, Context context, RecyclerView recyclerView) {
        this.loading = false;
        this.threshold = AppConfig.PRELOAD_THRESHOLD;
        this.items = items;
        this.context = context;
        // The RecyclerView must already use a LinearLayoutManager, or this cast throws
        // ClassCastException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // The check fires when totalItemCount <= lastVisibleItem + threshold. For example,
                // if the threshold were 5, 40 items would fire once position 35 is visible.
                if (!SerialHomeAdapter.this.loading && totalItemCount <= lastVisibleItem + SerialHomeAdapter.this.threshold) {
                    if (SerialHomeAdapter.this.listener != null) {
                        SerialHomeAdapter.this.listener.onLoadMore();
                    }
                    SerialHomeAdapter.this.loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position) != null) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SerialViewHolder) {
            SerialViewHolder seryalViewHolder = (SerialViewHolder) holder;

            final MovieItem movieModel = this.items.get(position);
            seryalViewHolder.titleView.setText(movieModel.getTitle());
            seryalViewHolder.imdbView.setText(movieModel.getImdb());
            seryalViewHolder.yearView.setText(movieModel.getYear());

            seryalViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SerialHomeAdapter.this.context, activity_detials_video.class);
                    intent.putExtra("videoid", movieModel.getId());
                    intent.putExtra("title", movieModel.getTitle());
                    intent.putExtra("des", movieModel.getDescription());
                    intent.putExtra("poster", movieModel.getPoster());
                    // Type "0" maps to "movie", and every other value maps to "seryal". getType
                    // must not return null, because equals is called on it.
                    intent.putExtra("what", movieModel.getType().equals("0") ? "movie" : "seryal");
                    SerialHomeAdapter.this.context.startActivity(intent);
                }
            });

            RequestCreator homeImageRequest;
            // An empty poster loads the placeholder resource. Otherwise, the placeholder covers
            // the pending load and the error drawable covers a failed one, and the image passes
            // through imagesize.ImageSize.
            if (movieModel.getPoster().length() == 0) {
                homeImageRequest = Picasso.with(this.context).load(R.drawable.placeholder);
            }
            else {
                imagesize.ImageSize homeImageSize = new imagesize.ImageSize(20, 0);
                homeImageRequest = Picasso.with(this.context).load(movieModel.getPoster()).transform(homeImageSize).placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            }
            // One into() call serves both branches and replaces any request still pending on a
            // recycled image view.
            homeImageRequest.into(seryalViewHolder.imageView);
        }
        else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates item_seryal_home and type 2 the shared news_loading layout, matching
        // getItemViewType.
        if (viewType == 1) {
            return new SerialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seryal_home, parent, false));
        }
        if (viewType == 2) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false));
        }

         return null;
    }

    /**
     * Passing false re-arms the scroll check, and passing true suppresses it.
     */
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * The listener may be null. The scroll listener checks for null and still raises the loading
     * flag.
     */
    public void setListener(LoadMoreListener loadMoreListener) {
        this.listener = loadMoreListener;
    }
}
