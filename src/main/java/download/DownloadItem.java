package download;

import data.DownloadEntry;

/** One row of the downloads list: a copy of the entry's key and token path, taken when it is made. */
public class DownloadItem {
    private final String key;
    private final String tokenPath;

    public DownloadItem(DownloadEntry entry) {
        this.key = entry.getKey();
        this.tokenPath = entry.getTokenPath();
    }

    public String getKey() { return key; }
    public String getTokenPath() { return tokenPath; }

    /** The file name: the key's last path segment. */
    public String getName() {
        String path = key.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
