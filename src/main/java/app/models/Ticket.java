package app.models;

/**
 * One support ticket or one message of a ticket, as the tiket replies give it: id, user_name, tit,
 * des, sal (time), state (who wrote it: "Admin" for support), child_id (the ticket an answer
 * belongs to), StateOpen ("F" when closed) and StateAnswer.
 */
public class Ticket {
    private final String id;
    private final String userName;
    private final String title;
    private final String description;
    private final String time;
    private final String role;
    private final String childId;
    private final String stateOpen;
    private final String stateAnswer;

    public Ticket(String id, String userName, String title, String description, String time,
                  String role, String childId, String stateOpen, String stateAnswer) {
        this.id = id;
        this.userName = userName;
        this.title = title;
        this.description = description;
        this.time = time;
        this.role = role;
        this.childId = childId;
        this.stateOpen = stateOpen;
        this.stateAnswer = stateAnswer;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getTime() { return time; }
    public String getRole() { return role; }
    public String getStateOpen() { return stateOpen; }
    public String getStateAnswer() { return stateAnswer; }
}
