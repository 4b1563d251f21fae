/*
 * Decides whether a failed load should exclude a track from selection for a while, and does so
 * only for HTTP 404 or 410 responses. maybeBlacklistTrack applies a one-minute default, while
 * blacklistTrack takes the duration from its caller.
 */
package media.chunk;

import android.util.Log;

import com.google.android.exoplayer2.trackselection.TrackSelection;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class ChunkedTrackBlacklistUtil {
  /**
   * 60 * 1000 ms, one minute.
   */
  private static final int DEFAULT_TRACK_BLACKLIST_MS = 60 * 1000;

  public static boolean maybeBlacklistTrack(TrackSelection selection, int index, Exception e) {
    return blacklistTrack(selection, index, e, DEFAULT_TRACK_BLACKLIST_MS);
  }

  public static boolean blacklistTrack(TrackSelection selection, int index, Exception e,
      long blacklistDurationMs) {
    // This check is what makes the cast below valid; any other exception type returns false before
    // the selection is touched.
    if (!isBlacklistableError(e)) {
      return false;
    }

    boolean blacklisted = selection.blacklist(index, blacklistDurationMs);
    int responseCode = ((HttpDataSource.InvalidResponseCodeException) e).responseCode;
    // A false result from selection.blacklist is logged and then returned to the caller unchanged.
    if (blacklisted) {
      Log.w("ChunkedTrackBlacklist", "Blacklisted: duration=" + blacklistDurationMs
          + ", responseCode=" + responseCode + ", format=" + selection.getFormat(index));
    } else {
      Log.w("ChunkedTrackBlacklist", "Blacklisting failed (cannot blacklist last enabled track): responseCode="
          + responseCode + ", format=" + selection.getFormat(index));
    }
    return blacklisted;
  }

  public static boolean isBlacklistableError(Exception e) {
    if (e instanceof HttpDataSource.InvalidResponseCodeException) {
      int responseCode = ((HttpDataSource.InvalidResponseCodeException) e).responseCode;
      // For example 404 or 410 gives true and 503 gives false.
      return responseCode == 404 || responseCode == 410;
    }
    return false;
  }
}
