/*
 * Starts a download by recording it as downloading, then copies the URL's body to a local file on
 * a new thread. When the copy ends, it posts the outcome back to the main thread, which updates
 * the record's state and size. The record is written before the thread starts and changed once
 * after it ends, so a list reading DownloadProvider sees downloading, then done or failed.
 */
package download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import data.DownloadEntry;

/**
 * Downloads a file in the background into the app's files (files/downloads/) and records it in
 * DownloadProvider under its URL, so the downloads list (ListActivity) shows it and its state.
 */
public class DownloadManager {
    private final Context context;
    private final DownloadProvider provider;
    /**
     * Result updates go through this main-looper handler, so the final setState runs on the main
     * thread and not on the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.provider = new DownloadProvider(this.context);
    }

    /** Records url (with its token path) as downloading, then fetches it on a background thread. */
    public void addDownload(String tokenPath, final String url) {
        File dir = new File(context.getFilesDir(), "downloads");
        DownloadEntry entry = new DownloadEntry();
        entry.setKey(url);
        entry.setTokenPath(tokenPath);
        // The name is the URL's hash in hex, an underscore and its last path segment: a URL whose
        // hashCode is -1 and that ends in /v/clip.mp4?s=2 becomes ffffffff_clip.mp4.
        final File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + new DownloadItem(entry).getName());
        entry.setFile(file.getPath());
        entry.setState(DownloadEntry.STATE_DOWNLOADING);
        provider.save(entry);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Failure is the default, so any exception below leaves state failed and size 0.
                String state = DownloadEntry.STATE_FAILED;
                long size = 0;
                try {
                    size = fetch(url, file);
                    state = DownloadEntry.STATE_DONE;
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                final String finalState = state;
                final long finalSize = size;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        provider.setState(url, finalState, finalSize);
                    }
                });
            }
        }, "download").start();
    }

    /** Copies the URL's body into file (through a .part file of its own); returns its size. */
    private static long fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each limit is 15 seconds, one for connecting and one for any single read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        File part = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Response code " + connection.getResponseCode() + " for " + url);
            }
            file.getParentFile().mkdirs();
            // The part file sits beside the target so the rename stays within one directory, and
            // its generated name keeps two runs for the same URL from sharing it.
            part = File.createTempFile(file.getName(), ".part", file.getParentFile());
            long size = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    size += read;
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("Can't keep " + file);
            }
            return size;
        } finally {
            // After a successful rename the part name no longer exists, so this only clears what a
            // failed copy left behind.
            if (part != null) {
                part.delete();
            }
            connection.disconnect();
        }
    }
}
