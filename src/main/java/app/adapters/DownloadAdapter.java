/*
 * Lists DownloadItem entries as rows with the title and size in Persian digits, with no paging or
 * loading rows. Each row swaps its background drawable when it gains or loses focus. A click
 * passes the item's link and a "video name - title" label to
 * activity_detials_video.showPlayOptions.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.PersianDigits;

import com.raldetia.irubibox.Activitys.activity_detials_video;
import com.raldetia.irubibox.R;

import java.util.List;

import app.models.DownloadItem;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    Context context;
    List<DownloadItem> items;

    public DownloadAdapter(List<DownloadItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, int position) {
        // The item is final so the anonymous focus and click listeners can capture the item bound
        // to this holder. They are set again on every bind, so a recycled row never keeps an older
        // item.
        final DownloadItem downloadModel = this.items.get(position);
        holder.titleView.setText(PersianDigits.toPersianDigits(downloadModel.getTitle()));
        holder.sizeView.setText(PersianDigits.toPersianDigits(downloadModel.getSize()));
        holder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                RelativeLayout relativeLayout = holder.container;
                Resources resources;
                int background;
                // Uses the focus variant of the rounded background while focused and the plain one
                // otherwise.
                if (hasFocus) {
                    resources = DownloadAdapter.this.context.getResources();
                    background = R.drawable.radius_bg_item_play_download_focus;
                }
                else {
                    resources = DownloadAdapter.this.context.getResources();
                    background = R.drawable.radius_bg_item_play_download;
                }
                relativeLayout.setBackground(resources.getDrawable(background));
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label joins the video name and the item title with " - ". For example, video
                // name "A" and title "720p" give "A - 720p".
                activity_detials_video.showPlayOptions(downloadModel.getLink(), downloadModel.getVideoName() + " - " + downloadModel.getTitle());
            }
        });
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row uses item_play_download.
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_download, parent, false));
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView sizeView;
        public TextView titleView;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.TxtTitle_IPD);
            this.sizeView = itemView.findViewById(R.id.TxtSize_IPD);
            this.container = itemView.findViewById(R.id.RelMain_IPD);
            RelativeLayout playView = itemView.findViewById(R.id.RelPlay_IPD);
        }
    }
}
