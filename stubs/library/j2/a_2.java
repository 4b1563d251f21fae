/*
 * Stand-in for the assertions of the media library (not served here): check not null.
 */
package j2;

public final class a_2 {

  private a_2() {}

  public static <T> T e(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
