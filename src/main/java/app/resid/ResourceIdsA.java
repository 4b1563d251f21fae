/*
 * Two compile-time int constants, copied into callers when they compile.
 */
package app.resid;

@SuppressWarnings("all")
public final class ResourceIdsA {

public static final int resIdA = 2131361795;

public static final int resIdB = 2131361815;
}
