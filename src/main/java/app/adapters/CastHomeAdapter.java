/*
 * Binds a list of CastItem entries to a RecyclerView. A null entry is shown as a loading row, and
 * every other entry is shown as a row with a title in Persian digits, a circular image, and click
 * and focus handlers. The constructor attaches a scroll listener to the given RecyclerView. It
 * compares the layout manager's item count with the last visible position and, once the end is
 * within the threshold, calls the load-more listener if one is set and raises the loading flag.
 * Clicking a row opens activity_casts with the item's id, title, cast type and picture URL as
 * extras.
 */
package app.adapters;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.CircleBitmapTransform;
import app.config.PersianDigits;

import com.raldetia.irubibox.Activitys.activity_casts;
import com.raldetia.irubibox.R;

import java.util.List;

import app.models.CastItem;

public class CastHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raised by the scroll listener once a load-more has fired. While it is true, the scroll check
     * does nothing, so repeated scroll events near the end do not call the listener again.
     */
    boolean loading;
    private LoadMoreListener listener;
    /**
     * Number of positions before the end at which load-more fires. It is fixed at 4 here.
     */
    private int threshold;
    Context context;
    List<CastItem> items;

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CastViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView imageView;
        public TextView titleView ;

        public CastViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.TxtTitle_ItemCastHome);
            this.container = itemView.findViewById(R.id.RelMain_ItemCastHome);
            this.imageView = itemView.findViewById(R.id.Img_ItemCastHome);
        }
    }

    public CastHomeAdapter(List<CastItem> items, Context context, RecyclerView recyclerView) {
        this.loading = false;
        this.threshold = 4;
        this.items = items;
        this.context = context;
        // The cast requires the RecyclerView to already have a LinearLayoutManager when this
        // constructor runs. Any other layout manager throws ClassCastException here, and a missing
        // one leaves the listener to fail on its first scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // totalItemCount and lastVisibleItem are compared as total count and last visible position; with threshold 4
                // and 20 items, load-more fires once position 16 is visible.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Both the flag and the threshold test must pass. The flag is raised after the
                // call even when no listener is set, so the check fires at most once while loading
                // stays true.
                if (!CastHomeAdapter.this.loading && totalItemCount <= lastVisibleItem + CastHomeAdapter.this.threshold) {
                    if (CastHomeAdapter.this.listener != null) {
                        CastHomeAdapter.this.listener.onLoadMore();
                    }
                    CastHomeAdapter.this.loading = true;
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
        // A null element marks the loading row (type 2), and every non-null item is type 1.
        // onCreateViewHolder maps these same two numbers to their layouts, so both methods must
        // change together.
        if (this.items.get(position) != null) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CastViewHolder) {
            final CastViewHolder castViewHolder = (CastViewHolder) holder;
            final CastItem castItem = this.items.get(position);
            castViewHolder.titleView.setText(PersianDigits.toPersianDigits(castItem.getTitle()));

            // An empty picture URL shows the placeholder drawable directly instead of starting a
            // Picasso load.
            if (castItem.getPicUrl().length() == 0) {
                castViewHolder.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.placeholder));
            }
            else {
                // Picasso loads the URL asynchronously and runs CircleBitmapTransform on the
                // bitmap before setting it into the image view.
                Picasso.with(this.context).load(castItem.getPicUrl()).transform(new CircleBitmapTransform()).into(castViewHolder.imageView);
            }

            // The listeners are set again on each bind. The captured castItem is final, so a
            // recycled holder always opens the item it was last bound to.
            castViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CastHomeAdapter.this.context, activity_casts.class);
                    intent.putExtra("id", castItem.getId());
                    intent.putExtra("title", castItem.getTitle());
                    intent.putExtra("Cast_type", castItem.getCastType());
                    intent.putExtra("pic_url", castItem.getPicUrl());
                    CastHomeAdapter.this.context.startActivity(intent);
                }
            });
            // Switches the container background to the white color while it has focus and back to
            // BgAct when focus leaves.
            castViewHolder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    RelativeLayout relativeLayout = castViewHolder.container;
                    Resources resources;
                    int colorId;
                    if (hasFocus) {
                        resources = CastHomeAdapter.this.context.getResources();
                        colorId = R.color.white;
                    }
                    else {
                        resources = CastHomeAdapter.this.context.getResources();
                        colorId = R.color.BgAct;
                    }
                    relativeLayout.setBackgroundColor(resources.getColor(colorId));
                }
            });
        }
        else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates item_cast_home and type 2 the shared news_loading layout, matching
        // getItemViewType.
        if (viewType == 1) {
            return new CastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast_home, parent, false));
        }
        if (viewType == 2) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false));
        }

         return null;
    }
}
