/*
 * Holds a zero flag constant and a one-element int array.
 */
package app.res;

@SuppressWarnings("all")
public final class DefaultResourceIds {

  public static final int DEFAULT_FLAG = 0;

  public static final int[] DEFAULT_IDS = new int[] {
    2130903926,
  };
}
