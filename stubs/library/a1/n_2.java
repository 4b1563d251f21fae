/*
 * Stand-in for the track format of the media library (not served here) under the name the chunk
 * files use. They only pass it around and print it, so it carries just an id.
 */
package a1;

public final class n_2 {

  public final String a;

  public n_2(String id) {
    this.a = id;
  }

  @Override
  public String toString() {
    return "Format(" + a + ")";
  }
}
