/*
 * One compile-time int constant that javac inlines at each use.
 */
package app.resid;

@SuppressWarnings("all")
public final class LayoutIds {

public static final int layoutId = 2131689472;
}
