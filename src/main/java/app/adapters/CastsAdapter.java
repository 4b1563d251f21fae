/*
 * Binds CastItem entries to item_casts rows and null entries to the shared news_loading row, with
 * the same paging pattern as CastHomeAdapter. Its scroll listener fires the load-more callback set
 * through setListener when the last visible position comes within four of the item count. It then
 * holds off until setLoading(false) is called. Row clicks open activity_casts with the item's id,
 * title, cast type and picture URL. Images load through Picasso, with a placeholder for empty
 * URLs, pending loads and failed loads.
 */
package app.adapters;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldetia.irubibox.Activitys.activity_casts;
import com.raldetia.irubibox.R;

import java.util.List;

import app.models.CastItem;

public class CastsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Blocks repeat load-more calls. The scroll listener sets it to true, and only setLoading
     * changes it back.
     */
    boolean loading;
    private LoadMoreListener listener;
    private int threshold;
    Context context;
    List<CastItem> items;

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CastViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public RelativeLayout container ;
        public TextView titleView;

        public CastViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.TxtTitle_ItemCasts);
            this.imageView = itemView.findViewById(R.id.Img_ItemCasts);
            this.container = itemView.findViewById(R.id.RelMain_ItemCasts);
        }
    }

    public CastsAdapter(List<CastItem> items, Context context, RecyclerView recyclerView) {
        this.loading = false;
        this.threshold = 4;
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

                // Example: with 30 items and position 26 last visible, 30 <= 26 + 4 holds, so the
                // check fires. With position 25 last visible, 30 <= 29 is false and nothing
                // happens.
                if (!CastsAdapter.this.loading && totalItemCount <= lastVisibleItem + CastsAdapter.this.threshold) {
                    if (CastsAdapter.this.listener != null) {
                        CastsAdapter.this.listener.onLoadMore();
                    }
                    CastsAdapter.this.loading = true;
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

        // Null entries produce a LoadingViewHolder, which needs no binding, so only cast rows are
        // filled in.
        if (holder instanceof CastViewHolder) {
            CastViewHolder castViewHolder = (CastViewHolder) holder;
            final CastItem castModel = this.items.get(position);
            castViewHolder.titleView.setText(castModel.getTitle());
            castViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CastsAdapter.this.context, activity_casts.class);
                    intent.putExtra("id", castModel.getId());
                    intent.putExtra("title", castModel.getTitle());
                    intent.putExtra("Cast_type", castModel.getCastType());
                    intent.putExtra("pic_url", castModel.getPicUrl());
                    CastsAdapter.this.context.startActivity(intent);
                }
            });

            RequestCreator homeImageRequest;

            // An empty URL loads the placeholder resource through Picasso itself. The single
            // into() call below then serves both branches and replaces any request still pending
            // on a recycled image view.
            if (castModel.getPicUrl().length() == 0) {
                homeImageRequest = Picasso.with(this.context).load(R.drawable.placeholder);
            }
            else {
                imagesize.ImageSize homeImageSize = new imagesize.ImageSize(0, 0);
                // The placeholder shows while loading and also replaces the image if the load
                // fails. The loaded image is passed through imagesize.ImageSize as a Picasso
                // transformation.
                homeImageRequest = Picasso.with(this.context).load(castModel.getPicUrl()).transform(homeImageSize).placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            }
            homeImageRequest.into(castViewHolder.imageView);
        }
        else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new CastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_casts, parent, false));
        }
        if (viewType == 2) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false));
        }
        else {
            return null;
        }
    }

    /**
     * Passing false re-arms the scroll check so the next approach to the end can fire. Passing
     * true suppresses it.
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
