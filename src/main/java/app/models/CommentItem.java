package app.models;

/** One comment row: the fields of one comment in a comments reply (null in a list is the loading row). */
public class CommentItem {
    private final String id;
    private final String description;
    private final String time;
    private final String name;
    private final String picture;
    private final String videoId;
    private final String adminReply;
    private final String canManage;

    public CommentItem(String id, String description, String time, String name, String picture,
                       String videoId, String adminReply, String canManage) {
        this.id = id;
        this.description = description;
        this.time = time;
        this.name = name;
        this.picture = picture;
        this.videoId = videoId;
        this.adminReply = adminReply;
        this.canManage = canManage;
    }

    public String getId() { return id; }
    public String getDescription() { return description; }
    public String getTime() { return time; }
    public String getName() { return name; }
    public String getAdminReply() { return adminReply; }
    /** "Yes" when the row may be deleted (the account's own comments). */
    public String getCanManage() { return canManage; }
}
