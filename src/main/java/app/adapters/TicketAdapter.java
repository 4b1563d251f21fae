/*
 * Shows ticket messages in a RecyclerView, styling each as a support reply or a user message
 * according to its role, and loads more pages as the user scrolls. The constructor adds a scroll
 * listener that fires once the end is within preloadThreshold items. It then posts onLoadMore to
 * the RecyclerView and sets loading until setLoading(false). Message text is parsed as HTML with
 * tappable links, and null entries render as news_loading rows.
 */
package app.adapters;

import app.config.PersianDigits;
import com.raldetia.irubibox.R;
import app.models.Ticket;
import androidx.core.content.ContextCompat;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caller's list, not copied; a null entry is a loading row.
     */
    List<Ticket> items;
    Context context;
    /**
     * Blocks further load requests from the moment one is posted until the caller resets it.
     */
    boolean loading = false;
    /**
     * Fixed at 4 here. With 20 items, a load is posted once the last visible index reaches 16,
     * since 20 <= 16 + 4.
     */
    private int preloadThreshold = 4;
    private LoadMoreListener loadMoreListener;
    PersianDigits formatter;

    public TicketAdapter(List<Ticket> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager, or a subclass, when the
        // adapter is built.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Ask for the next page once the end of the list comes close
                if (!loading && totalItemCount <= (lastVisibleItem + preloadThreshold)) {
                    if (loadMoreListener != null) {
                        // Posted: onScrolled also runs inside a layout pass, where the list must not change.
                        recyclerView.post(loadMoreListener::onLoadMore);
                    }
                    // Set before the posted call runs, so scroll events in between cannot queue a
                    // second request. A listener that calls setLoading(false) from onLoadMore does
                    // take effect, because it runs afterwards.
                    loading = true;
                }


            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // 1 for a message, 2 for a null loading placeholder.
        return items.get(position) != null ? 1 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // item_tiket holds both avatars; binding shows one and hides the other.
            View view = inflater.inflate(R.layout.item_tiket, parent, false);
            return new TicketViewHolder(view);
        } else if (viewType == 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TicketViewHolder) {
            formatter = new PersianDigits();
            TicketViewHolder viewHolder = (TicketViewHolder) holder;

            final Ticket item = items.get(position);

            formatter = new PersianDigits();

            String userName = "";

            // Support replies and user messages get their own avatar and background
            if (item.getRole().equals("Admin")) {
                // Both branches set both avatars' visibility and the background, because a
                // recycled row may carry the other role's state. The role check is case-sensitive,
                // and any role other than Admin is shown as a user.
                viewHolder.userAvatar.setVisibility(View.GONE);
                viewHolder.adminAvatar.setVisibility(View.VISIBLE);
                viewHolder.descriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.BackTiketUser));
                // Fixed support label shown as the sender name.
                userName = "پشتیبان";
            } else {
                viewHolder.adminAvatar.setVisibility(View.GONE);
                viewHolder.userAvatar.setVisibility(View.VISIBLE);
                viewHolder.descriptionLayout.setBackground(ContextCompat.getDrawable(context, R.color.BgTiket));
                // Fixed user label for every non-admin message.
                userName = "کاربر";
            }

            viewHolder.userName.setText(userName);
            // The time string is passed through PersianDigits.toPersianDigits before display.
            viewHolder.time.setText(PersianDigits.toPersianDigits((item.getTime())));

            try {
                // The description goes through PersianDigits first, and the result is parsed by
                // Html.fromHtml. LinkMovementMethod makes any links in it tappable.
                viewHolder.description.setText(Html.fromHtml(PersianDigits.toPersianDigits(item.getDescription())));
                viewHolder.description.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * May be set after construction. The method reference posted on a trigger binds the listener
     * held at that moment, even if it is replaced before the post runs.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call with false once the new page has been added; until then no further load is posted.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Views of one item_tiket row; only the ones used in binding are kept as fields.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        public TextView time, userName, description;
        public LinearLayout descriptionLayout;
        public ImageView userAvatar, adminAvatar;


        public TicketViewHolder(View itemView) {
            super(itemView);

            time = (TextView) itemView.findViewById(R.id.TxtTime_ItemTiket);
            userName = (TextView) itemView.findViewById(R.id.TxtUserName_ItemTiket);
            description = (TextView) itemView.findViewById(R.id.TxtDes_ItemTiket);
            RelativeLayout container = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemTiket);
            LinearLayout avatarAdmin = (LinearLayout) itemView.findViewById(R.id.LinAvatarAdmin_ItemTiket);
            LinearLayout avatarUser = (LinearLayout) itemView.findViewById(R.id.LinAvatarUser_ItemTiket);
            LinearLayout linearContainerAll = (LinearLayout) itemView.findViewById(R.id.LinTotal_ItemTiket);
            descriptionLayout = (LinearLayout) itemView.findViewById(R.id.LinDescription_ItemTiket);
            userAvatar = (ImageView) itemView.findViewById(R.id.ImgAvatarUser_ItemTiket);
            adminAvatar = (ImageView) itemView.findViewById(R.id.ImgAvatarAdmin_ItemTiket);

        }
    }

    /**
     * Holder for the news_loading row; nothing is bound into it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

    }
}
