/*
 * Shows tickets in a RecyclerView and drives paging from its own scroll listener. Scrolling near
 * the end calls the LoadMoreListener and sets the loading flag. The flag stays set until the owner
 * calls setLoading(false) once the page is in. The owner adds a null entry for the loading row,
 * which getItemViewType and onCreateViewHolder turn into a LoadingViewHolder that onBindViewHolder
 * leaves alone.
 */
package app.adapters;

import app.config.PersianDigits;
import app.models.Ticket;
import com.raldetia.irubibox.Activitys.activity_show_tiket;
import com.raldetia.irubibox.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The user's support tickets with paging; a null entry stands for the loading row. A row opens the
 * ticket's conversation with its id and open state.
 */
public class TicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held as given, not copied, so the owner adds and removes entries, including the
     * null loading row, and must notify the adapter itself.
     */
    List<Ticket> items;
    Context context;
    /**
     * Set true when a page is asked for and cleared only by setLoading(false); while it is true
     * the scroll listener asks for nothing.
     */
    boolean loading = false;
    /**
     * Rows left before the end that trigger a request: with 20 items and the last visible row at
     * 16, 20 <= 16 + 4 holds and a page is asked for; with the last visible row at 15 it does not.
     */
    private int preloadThreshold = 4;
    private LoadMoreListener loadMoreListener;

    public TicketListAdapter(List<Ticket> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // Needs a LinearLayoutManager set on the RecyclerView before this runs.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Ask for the next page once the end of the list comes close
                if (!loading && totalItemCount <= (lastVisibleItem + preloadThreshold)) {
                    if (loadMoreListener != null) {
                        // Posted: onScrolled also runs inside a layout pass, where the list must not change.
                        recyclerView.post(loadMoreListener::onLoadMore);
                    }
                    // Set at once rather than when the posted call runs, so further scroll events
                    // before then do not ask again.
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a ticket, type 2 the loading row for a null entry.
        return items.get(position) != null ? 1 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new TicketViewHolder(inflater.inflate(R.layout.item_tiket_list, parent, false));
        }
        return new LoadingViewHolder(inflater.inflate(R.layout.news_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TicketViewHolder) {
            TicketViewHolder viewHolder = (TicketViewHolder) holder;
            final Ticket item = items.get(position);

            viewHolder.title.setText(PersianDigits.toPersianDigits(item.getTitle()));
            viewHolder.time.setText(PersianDigits.toPersianDigits(item.getTime()));
            // StateOpen is checked first, so a closed ticket shows the closed text even when
            // answered; both states must be non-null, since equals is called on them.
            if (item.getStateOpen().equals("F")) {
                viewHolder.state.setText("بسته شده");
            } else if (item.getStateAnswer().equals("T")) {
                viewHolder.state.setText("پاسخ داده شده");
            } else {
                viewHolder.state.setText("در انتظار پاسخ");
            }

            // A new listener is set at every bind, so a recycled row opens the ticket it now
            // shows, with that ticket's id and StateOpen as the id and stateopen extras.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, activity_show_tiket.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("stateopen", item.getStateOpen());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The owner calls this with false after a page is added, which lets scrolling ask for the next
     * page again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to the adapter; it caches the
     * four views of item_tiket_list that binding writes to.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        public TextView title, time, state;
        public LinearLayout container;

        public TicketViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.LinTotal_ItemTiketList);
            title = (TextView) itemView.findViewById(R.id.TxtTitle_ItemTiketList);
            time = (TextView) itemView.findViewById(R.id.TxtTime_ItemTiketList);
            state = (TextView) itemView.findViewById(R.id.TxtState_ItemTiketList);
        }
    }

    /**
     * Holds the news_loading view and needs no fields, since loading rows are never bound.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
