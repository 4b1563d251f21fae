/*
 * Lists MovieItem entries as news rows using the item_seryal_home layout and opens
 * activity_show_news with the tapped item's title and description. The constructor installs a
 * scroll listener that calls onLoadMore near the end of the list, sets loading, and waits for
 * setLoading(false) before it can fire again. Null entries render as news_loading rows. Poster
 * images load through Picasso with a placeholder fallback.
 */
package app.adapters;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import imagesize.ImageSize;
import app.config.AppConfig;
import com.raldetia.irubibox.Activitys.activity_show_news;
import com.raldetia.irubibox.R;
import app.models.MovieItem;

import android.content.Context;
import android.content.Intent;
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

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not copied. Null entries are loading rows, and binding reads items by position.
     */
    List<MovieItem> items;
    Context context;
    /**
     * True from a triggered load until the caller calls setLoading(false), which blocks repeated
     * onLoadMore calls while scrolling.
     */
    boolean loading = false;
    /**
     * Read from AppConfig once, at construction.
     */
    private int preloadThreshold = AppConfig.PRELOAD_THRESHOLD;
    private LoadMoreListener loadMoreListener;

    public NewsAdapter(List<MovieItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // Requires a LinearLayoutManager already set on recyclerView. Nothing in this class
        // removes the listener added below.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The count includes a null loading row when one is in the list, so that row takes
                // part in the threshold check.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Ask for the next page once the end of the list comes close
                if (!loading && totalItemCount <= (lastVisibleItem + preloadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even with no listener, so further scrolling stays quiet until
                    // setLoading(false).
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for a real item, 2 for a null placeholder.
        return items.get(position) != null ? 1 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Rows reuse the item_seryal_home layout, which is why NewsViewHolder looks up the
            // _ItemSeryalHome ids.
            View view = inflater.inflate(R.layout.item_seryal_home, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NewsViewHolder) {
            NewsViewHolder viewHolder = (NewsViewHolder) holder;
            final MovieItem item = items.get(position);

            viewHolder.title.setText(item.getTitle());
            viewHolder.imdb.setText(item.getImdb());
            viewHolder.year.setText(item.getYear());
            // Replaced on each bind, so a recycled row opens its current item.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, activity_show_news.class);
                    // Refrens always carries the fixed value Learn, and only title and des come
                    // from the item. The video adapters pass id and poster instead.
                    intent.putExtra("Refrens", "Learn");
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("des", item.getDescription());
                    context.startActivity(intent);
                }
            });


            RequestCreator imageRequest;
            // An empty poster loads the placeholder resource directly. Otherwise the URL is
            // fetched through the ImageSize transform, with placeholder and error images.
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
            // A fresh into() on this ImageView replaces any load still pending from the holder's
            // previous item.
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
     * Can be set after construction. Without a listener, the loading flag still turns true on
     * reaching the end.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Pass false once the new page is in items, so the next approach to the end can trigger again.
     */
    public void setLoading(boolean loading){
        this.loading=loading;
    }

    /**
     * Views of one item_seryal_home row, found once per inflation.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView title, year, imdb;
        public ImageView image;
        public RelativeLayout container;

        public NewsViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.TxtTitle_ItemSeryalHome);
            imdb = (TextView) itemView.findViewById(R.id.TxtImdb_ItemSeryalHome);
            year = (TextView) itemView.findViewById(R.id.TxtYear_ItemSeryalHome);
            image = (ImageView) itemView.findViewById(R.id.Img_ItemSeryalHome);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemSeryalHome);
        }
    }

    /**
     * Empty holder for the news_loading row.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }
}
