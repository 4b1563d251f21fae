package com.raldetia.irubibox;

import android.text.TextUtils;

import java.util.List;

import data.DownloadEntry;
import download.DownloadProvider;

/** Reads the recorded downloads for the downloads list. */
public class ListDataFetcher {
    private ListDataFetcher() {
    }

    /**
     * Adds the newest recorded downloads (at most limit) to entries and their keys to keys, and
     * returns the keys joined by '*' (an absent key reads "null"), or null when none is recorded.
     */
    public static String fetchList(List<DownloadEntry> entries, List<String> keys, int limit, DownloadProvider provider) {
        entries.addAll(provider.list(limit));
        for (DownloadEntry entry : entries) {
            keys.add(entry.getKey());
        }
        return keys.isEmpty() ? null : TextUtils.join("*", keys);
    }
}
