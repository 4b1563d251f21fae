package app.adapters;

/** Told by a paged list's adapter when the user nears the end of what is loaded. */
public interface LoadMoreListener {
    void onLoadMore();
}
