/*
 * Pages MovieItem entries into a RecyclerView and opens activity_detials_video for the tapped
 * item. It combines FilmAdapter's row and click handling (marquee title, Picasso poster, detail
 * intent) with scroll-driven paging. The constructor's scroll listener calls onLoadMore when the
 * end nears, sets loading, and stays quiet until setLoading(false). Null list entries become
 * news_loading rows.
 */
package app.adapters;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import imagesize.ImageSize;
import app.config.AppConfig;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SeryalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caller-owned list; a null at a position marks a loading row.
     */
    List<MovieItem> items;
    Context context;
    /**
     * Set true when a load is triggered, whether or not a listener is attached. Only setLoading
     * clears it.
     */
    boolean loading = false;
    /**
     * Fixed at construction from AppConfig. Loading starts when fewer than this many items follow
     * the last visible one.
     */
    private int preloadThreshold = AppConfig.PRELOAD_THRESHOLD;
    private LoadMoreListener loadMoreListener;

    public SeryalAdapter(List<MovieItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The cast requires a LinearLayoutManager already on recyclerView. It is captured once, so
        // the listener keeps using this instance.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case with a threshold of 3: 10 items and last visible index 7 give 10 <=
                // 10, so a load starts. Last visible 6 gives 10 <= 9, so none does.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Ask for the next page once the end of the list comes close
                if (!loading && totalItemCount <= (lastVisibleItem + preloadThreshold)) {
                    // Runs synchronously inside onScrolled.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set after the call, so a listener that calls setLoading(false) straight away
                    // is overridden and the flag stays true.
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is an item row; 2 is a loading row for a null entry.
        return items.get(position) != null ? 1 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_seryal_home, parent, false);
            return new SeryalViewHolder(view);
        } else if (viewType == 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SeryalViewHolder) {
            SeryalViewHolder viewHolder = (SeryalViewHolder) holder;
            final MovieItem item = items.get(position);

            viewHolder.title.setText(item.getTitle());
            viewHolder.imdb.setText(item.getImdb());
            viewHolder.year.setText(item.getYear());
            // Rebound each time, so the click always uses the item now held by this holder.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same extras as FilmAdapter, plus des with the description.
                    Intent intent = new Intent(context, activity_detials_video.class);
                    intent.putExtra("videoid", item.getId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("des", item.getDescription());
                    intent.putExtra("poster", item.getPoster());
                    intent.putExtra("what", item.getType());
                    context.startActivity(intent);
                }
            });


            RequestCreator imageRequest;
            // An empty string loads the local placeholder. Otherwise the URL is loaded with the
            // ImageSize transform, a placeholder and an error image.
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

            // A new request on the same ImageView supersedes one still running for a recycled row.
            imageRequest.into(viewHolder.image);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Optional and replaceable at any time, because the scroll listener reads this field on each
     * trigger.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Reset to false once the requested page is in place; otherwise paging stops.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Shares the item_seryal_home layout with NewsViewHolder but also sets up a marquee title.
     */
    public class SeryalViewHolder extends RecyclerView.ViewHolder {
        public TextView title, year, imdb;
        public ImageView image;
        public RelativeLayout container;

        public SeryalViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.TxtTitle_ItemSeryalHome);
            imdb = (TextView) itemView.findViewById(R.id.TxtImdb_ItemSeryalHome);
            year = (TextView) itemView.findViewById(R.id.TxtYear_ItemSeryalHome);
            image = (ImageView) itemView.findViewById(R.id.Img_ItemSeryalHome);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemSeryalHome);

            // A marquee needs single-line text and a selected view to scroll, and -1 loops it
            // without end.
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setSingleLine(true);
            title.setMarqueeRepeatLimit(-1);
            title.setSelected(true);
        }
    }

    /**
     * Loading-row holder with nothing to bind.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }
}
