/*
 * Shows a paged list of genre and country filters; tapping one opens activity_filters with the
 * filter id and a built toolbar title. The constructor hooks a scroll listener onto the given
 * RecyclerView. That listener calls LoadMoreListener.onLoadMore as the end nears, then blocks
 * further calls through the loading flag until the caller calls setLoading(false). A null entry in
 * items is drawn as a news_loading row. Rows also swap background on focus, so they can be
 * navigated with a D-pad or keyboard.
 */
package app.adapters;

import app.config.AppConfig;
import app.config.PersianDigits;
import com.raldetia.irubibox.Activitys.activity_filters;
import com.raldetia.irubibox.R;
import app.models.FilterItem;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller, not copied. getItemViewType reads null entries here as loading rows.
     */
    List<FilterItem> items;
    Context context;
    /**
     * Gate for onLoadMore: false means a load may start. The scroll listener sets it to true, and
     * only setLoading resets it.
     */
    boolean loading = false;
    private LoadMoreListener loadMoreListener;
    /**
     * Taken from AppConfig.PRELOAD_THRESHOLD when the adapter is built. A load starts once fewer
     * than this many items lie past the last visible one.
     */
    private int preloadThreshold = AppConfig.PRELOAD_THRESHOLD;

    public GenreAdapter(List<FilterItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager, or a subclass, set before this
        // constructor runs, because the listener below uses it on each scroll. Setting another
        // manager later leaves this captured reference pointing at the old one.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case with a threshold of 4: 20 items and last visible index 16 give 20 <=
                // 20, so a load starts. Last visible 15 gives 20 <= 19, so it waits.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Ask for the next page once the end of the list comes close
                if (!loading && totalItemCount <= (lastVisibleItem + preloadThreshold)) {
                    if (loadMoreListener != null) {
                        // Called synchronously from inside onScrolled, whereas TicketAdapter posts
                        // the call instead.
                        loadMoreListener.onLoadMore();
                    }
                    // Stays true until setLoading(false).
                    loading = true;
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a real FilterItem and type 2 is a null placeholder; onCreateViewHolder maps
        // these two values to layouts.
        return items.get(position) != null ? 1 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_genre, parent, false);
            return new GenreViewHolder(view);
        } else if (viewType == 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof GenreViewHolder) {
            GenreViewHolder viewHolder = (GenreViewHolder) holder;


            final FilterItem item = items.get(position);

            // The name is passed through PersianDigits.toPersianDigits for display, while the
            // toolbar subtitle below uses the raw name.
            viewHolder.title.setText(PersianDigits.toPersianDigits(item.getName()));

            // The type decides both the icon and the resting background. The focus listener below
            // restores that same background when focus leaves.
            if (item.getType().equals("genre")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_genre));
                viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.radius_btn_genre));
            } else if (item.getType().equals("country")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_country));
                viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.radius_btn_country));
            }


            // Set on every bind, so a recycled holder always opens its current item.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, activity_filters.class);
                    // id is always sent. The genre or country extra below repeats the same id
                    // under the key that matches the filter's type.
                    intent.putExtra("id", item.getId());

                    // Toolbar title is built from the media type and the filter name
                    String toolbarTitle = "";
                    String toolbarSubTitle = "";
                    String type = "";
                    // The media type picks a fixed toolbar prefix and the type extra. An unknown
                    // media type leaves both as empty strings.
                    if (item.getMediaType().equals("all")) {
                        toolbarTitle = "فیلم و سریال های ";
                        type = "all";
                    } else if (item.getMediaType().equals("movie")) {
                        toolbarTitle = "فیلم های سینمایی ";
                        type = "movie";
                    } else if (item.getMediaType().equals("serie")) {
                        toolbarTitle = "سریال های ";
                        type = "serie";
                    }

                    // Example: media type movie, filter type genre and name X give extras id,
                    // genre (the same id) and type movie. toolbar_title is then the movie prefix
                    // followed by the genre label and X.
                    if (item.getType().equals("genre")) {
                        intent.putExtra("genre", item.getId());
                        toolbarSubTitle = "ژانر : " + item.getName();
                    } else if (item.getType().equals("country")) {
                        intent.putExtra("country", item.getId());
                        toolbarSubTitle = "کشور : " + item.getName();
                    }

                    intent.putExtra("toolbar_title", toolbarTitle + toolbarSubTitle);
                    intent.putExtra("type", type);

                    context.startActivity(intent);
                }
            });

            // Focus shows the selected background. Losing focus puts back the per-type background
            // set at bind, so D-pad and keyboard users can see which filter is current.
            viewHolder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (hasFocus) {
                        viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.radius_btn_genre_selected));
                    } else  {
                        if (item.getType().equals("genre")) {
                            viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.radius_btn_genre));
                        } else if (item.getType().equals("country")) {
                            viewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.radius_btn_country));
                        }
                    }
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * May be set after construction. Until then the scroll listener still flips loading to true
     * without calling anything.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call with false once a requested page has been added, or no further onLoadMore will fire.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Views looked up once per inflated item_genre row. Its constructor is private, and this
     * adapter builds it in onCreateViewHolder.
     */
    public class GenreViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RelativeLayout container;
        private ImageView icon;

        private GenreViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.TxtTitleCat_ItemGenre);
            container = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemGenre);
            icon = (ImageView) itemView.findViewById(R.id.ImgIcon_ItemGenre);
        }
    }

    /**
     * Holder for the news_loading row; it keeps no views because nothing is bound into it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
