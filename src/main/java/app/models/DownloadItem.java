/*
 * Stores nine strings, set once in the constructor and never changed, since every field is final.
 * Only the title, link, video name and size can be read back, through the four getters.
 */
package app.models;

/** One link row of the details screen: a playable/downloadable file of a movie or of a season. */
public class DownloadItem {
    private final String id;
    private final String title;
    private final String link;
    private final String action;
    private final String videoName;
    private final String subtitle;
    private final String poster;
    private final String size;
    private final String source;

    /**
     * Every parameter is a String, so callers must keep this order; a swapped argument still
     * compiles but lands in the wrong field.
     */
    public DownloadItem(String id, String title, String link, String action, String videoName,
                        String subtitle, String poster, String size, String source) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.action = action;
        this.videoName = videoName;
        this.subtitle = subtitle;
        this.poster = poster;
        this.size = size;
        this.source = source;
    }

    public String getTitle() { return title; }
    public String getLink() { return link; }
    public String getVideoName() { return videoName; }
    public String getSize() { return size; }
}
