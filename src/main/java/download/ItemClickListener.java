package download;

/** Hears taps on the rows of a list of T; a listener overrides only what it needs. */
public interface ItemClickListener<T> {
    default void onItemClick(T item) {
    }
}
