package app.models;

/** A genre or country tile: id, name, kind ("genre"/"country") and media type ("all"/"movie"/"serie"). */
public class FilterItem {
    private final String id;
    private final String name;
    private final String type;
    private final String mediaType;

    public FilterItem(String id, String name, String icon, String type, String extra, String mediaType) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.mediaType = mediaType;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getMediaType() { return mediaType; }
}
