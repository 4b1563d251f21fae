/*
 * Binds each DownloadItem's name and looks up its DownloadEntry by key in a DownloadProvider,
 * choosing the state text from that entry. A tap first tells the registered listener. When the
 * entry was finished at bind time, it then opens activity_video_player with the file's URI.
 */
package com.raldetia.irubibox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import com.raldetia.irubibox.Activitys.activity_video_player;

import data.DownloadEntry;
import download.DownloadItem;
import download.DownloadProvider;
import download.ItemClickListener;

/**
 * Rows of the downloads list: each file's name and its download state from DownloadProvider. A tap
 * tells the listener and plays a finished file in the player.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
    private final Context context;
    private final List<DownloadItem> items;
    private final int layout;
    private final DownloadProvider provider;
    private ItemClickListener<DownloadItem> itemClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.TxtName_DlItem);
            state = itemView.findViewById(R.id.TxtState_DlItem);
        }
    }

    public DownloadListAdapter(Context context, RecyclerView recyclerView, List<DownloadItem> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
        // Each adapter creates its own provider from the given context.
        this.provider = new DownloadProvider(context);
    }

    public void setItemClickListener(ItemClickListener<DownloadItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DownloadItem item = items.get(position);
        // The entry is looked up again at every bind, so a state change shows only after the row
        // is rebound, e.g. after a notify call.
        final DownloadEntry entry = provider.find(item.getKey());
        holder.name.setText(item.getName());
        // A missing entry shows the same text as a failed one; a finished entry shows its size in
        // short file-size form; any other state counts as downloading.
        if (entry == null || DownloadEntry.STATE_FAILED.equals(entry.getState())) {
            holder.state.setText(R.string.DlStateFailed);
        } else if (DownloadEntry.STATE_DONE.equals(entry.getState())) {
            holder.state.setText(context.getString(R.string.DlStateDone, Formatter.formatShortFileSize(context, entry.getSize())));
        } else {
            holder.state.setText(R.string.DlStateDownloading);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
                // Checks the entry captured at bind time, not a fresh lookup, so a file that
                // finished after the last bind does not open until the row is rebound.
                if (entry != null && DownloadEntry.STATE_DONE.equals(entry.getState())) {
                    Intent intent = new Intent(context, activity_video_player.class);
                    // The stored file path becomes a file URI string for the player, with the
                    // stream extra "film" and an empty subtitle.
                    intent.putExtra("url", Uri.fromFile(new File(entry.getFile())).toString());
                    intent.putExtra("stream", "film");
                    intent.putExtra("title", item.getName());
                    intent.putExtra("sub_title", "");
                    context.startActivity(intent);
                }
            }
        });
    }
}
