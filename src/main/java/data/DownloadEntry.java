/*
 * Carries one download's row as plain fields; DownloadManager fills one when a download starts,
 * and DownloadProvider writes it to and reads it from its table. The three state strings are the
 * values DownloadManager stores in the state column.
 */
package data;

/** One recorded download: its key (the URL), token path, local file, state and size in bytes. */
public class DownloadEntry {
    public static final String STATE_DOWNLOADING = "downloading";
    public static final String STATE_DONE = "done";
    public static final String STATE_FAILED = "failed";

    private String key;
    private String tokenPath;
    private String file;
    private String state;
    /**
     * Byte count, which stays 0 while downloading and after a failure.
     */
    private long size;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getTokenPath() { return tokenPath; }
    public void setTokenPath(String tokenPath) { this.tokenPath = tokenPath; }
    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
}
