package media.chunk;

import android.util.Log;

import g2.f_2;

import i2.r_2;

public final class ChunkedTrackBlacklistUtil {
  /**
   * 60 * 1000 ms is one minute.
   */
  private static final int DEFAULT_TRACK_BLACKLIST_MS = 60 * 1000;

  public static boolean maybeBlacklistTrack(f_2 selection, int index, Exception e) {
    return blacklistTrack(selection, index, e, DEFAULT_TRACK_BLACKLIST_MS);
  }

  /**
   * Returns false without touching the selection unless the error qualifies.
   */
  public static boolean blacklistTrack(f_2 selection, int index, Exception e,
      long blacklistDurationMs) {
    if (!isBlacklistableError(e)) {
      return false;
    }

    boolean blacklisted = selection.a(index, blacklistDurationMs);
    // This cast is valid only because isBlacklistableError has already checked the exception type.
    int responseCode = ((r_2.d_2) e).b;
    // A false result from selection.a is logged and then returned to the caller unchanged.
    if (blacklisted) {
      Log.w("ChunkedTrackBlacklist", "Blacklisted: duration=" + blacklistDurationMs
          + ", responseCode=" + responseCode + ", format=" + selection.h(index));
    } else {
      Log.w("ChunkedTrackBlacklist", "Blacklisting failed (cannot blacklist last enabled track): responseCode="
          + responseCode + ", format=" + selection.h(index));
    }
    return blacklisted;
  }

  /**
   * Only responses with code 404 or 410 qualify. Any other exception type returns false.
   */
  public static boolean isBlacklistableError(Exception e) {
    if (e instanceof r_2.d_2) {
      int responseCode = ((r_2.d_2) e).b;
      return responseCode == 404 || responseCode == 410;
    }
    return false;
  }
}
