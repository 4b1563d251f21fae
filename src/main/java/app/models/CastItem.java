package app.models;

/** A cast member card: id, name, picture URL and cast type ("cast"). */
public class CastItem {
    private final String id;
    private final String title;
    private final String picUrl;
    private final String castType;

    public CastItem(String id, String title, String picUrl, String castType) {
        this.id = id;
        this.title = title;
        this.picUrl = picUrl;
        this.castType = castType;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getPicUrl() { return picUrl; }
    public String getCastType() { return castType; }
}
