/*
 * Stores the nine strings of one title, set once in the constructor and never changed, since every
 * field is final. Seven getters read them back for display.
 */
package app.models;

/** A movie or series card: the fields of one title in a list reply. */
public class MovieItem {
    private final String id;
    private final String title;
    private final String description;
    private final String price;
    private final String poster;
    private final String cost;
    private final String type;
    private final String year;
    private final String imdb;

    /**
     * Every parameter is a String in the order id, title, description, price, poster, cost, type,
     * year, imdb; a swap still compiles but shows the wrong field. Callers may pass "" for the
     * parts a reply lacks.
     */
    public MovieItem(String id, String title, String description, String price, String poster,
                     String cost, String type, String year, String imdb) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.poster = poster;
        this.cost = cost;
        this.type = type;
        this.year = year;
        this.imdb = imdb;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getPoster() { return poster; }
    public String getType() { return type; }
    public String getYear() { return year; }
    public String getImdb() { return imdb; }
}
